/*
 * Manages two pickup slots indexed by type, where type 0 restores health and type 1 adds a reward,
 * plus one sliding indicator bar shared by both. spawn places an item and starts the bar sliding
 * in; update, run once per tick with the player, adds real elapsed time, expires items, detects
 * pickup by bounds overlap, applies the effect and steps the bar. paint draws the ring burst left
 * by a pickup and the item sprite, which blinks after 6 and 8 seconds; paintBar draws the bar. All
 * state is static.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class PickupEffect {
  private static Sprite dropSprite;
  public static Sprite barSprite;
  private static boolean[] pickedUp = new boolean[2];
  private static int[] spawnX = new int[2];
  private static int[] spawnY = new int[2];
  private static boolean[] active = new boolean[2];
  /**
   * Milliseconds since spawn, accumulated by update from the wall clock.
   */
  private static int[] elapsed = new int[2];
  private static int[] tickCount = new int[2];
  private static int[] frameTicks = new int[2];
  /**
   * Paints since the burst began; the burst ends once it passes 20.
   */
  private static int[] arcFrame = new int[2];
  private static boolean[] burstActive = new boolean[2];
  /**
   * Offset from the player's bounds to the last checked item; also sets blinkPeriod.
   */
  private static int deltaX;
  private static int deltaY;
  private static int rangeX;
  private static int rangeY;
  private static int healthAtPickup;
  private static boolean[] visible = new boolean[2];
  private static boolean[] pending = new boolean[2];
  private static boolean[] collectable = new boolean[2];
  private static int[] lifetime = new int[2];
  /**
   * Zero until the first update, so that call adds no time.
   */
  private static long lastTime = 0L;
  /**
   * The bar is in at most one of the expanding, retracting and holding phases; all false means it
   * is hidden.
   */
  private static boolean expanding = false;
  private static boolean retracting = false;
  public static boolean holding = false;
  public static int barX = 0;
  public static int barY = 0;
  private static boolean blink = false;
  private static int blinkPeriod = 0;
  private static int blinkTicks = 0;
  public static boolean ready = false;

  public static void initialize() {
    ready = true;
    dropSprite = AssetLoader.sprites[AssetLoader.spriteBonus];
    barSprite = AssetLoader.sprites[AssetLoader.spriteDiode];
    // Starts fully off-screen to the left.
    barX = -barSprite.getWidth();

    for (int i = 0; i < pickedUp.length; i++) {
      pickedUp[i] = false;
      pending[i] = false;
      elapsed[i] = 0;
      active[i] = false;
      visible[i] = false;
      tickCount[i] = 0;
      collectable[i] = false;
    }
  }

  /**
   * Ignored while the slot is still visible or pending. The lifetime is always set to 15000 ms,
   * whatever lifetimeMs holds.
   */
  public static final void spawn(int x, int y, int type, int lifetimeMs) {
    if (!pending[type] && !visible[type]) {
      // Pickup tolerance in pixels to the left of and above the player's bounds.
      rangeX = 13;
      rangeY = 19;
      spawnX[type] = x;
      spawnY[type] = y;
      active[type] = true;
      lifetime[type] = 15000;
      collectable[type] = true;
      visible[type] = true;
      expanding = true;
      retracting = false;
      holding = false;
    }
  }

  static final void update(Player player) {
    for (int i = 0; i < 2; i++) {
      if (active[i]) {
        if (lastTime != 0L) {
          // Wall-clock delta since the previous update, so item lifetime does not depend on frame
          // rate; the cast truncates to int.
          elapsed[i] = (int) (elapsed[i] + (System.currentTimeMillis() - lastTime));
        }

        // An expired item vanishes without a burst and sends the bar back out.
        if (elapsed[i] >= lifetime[i]) {
          pickedUp[i] = false;
          pending[i] = false;
          elapsed[i] = 0;
          active[i] = false;
          visible[i] = false;
          collectable[i] = false;
          expanding = false;
          retracting = true;
          holding = false;
        }
      }
    }

    for (int i = 0; i < 2; i++) {
      if (collectable[i]) {
        deltaX = spawnX[i] - player.getBoundsX();
        deltaY = spawnY[i] - player.getBoundsY();
        // The item's corner must lie less than the player's width and height to the right and
        // below, and less than rangeX and rangeY to the left and above. Example: player x 100;
        // item x 88 gives deltaX -12 > -13, a hit, while x 87 gives -13, a miss.
        if (deltaX < player.getBoundsWidth()
            && deltaX > -rangeX
            && deltaY < player.getBoundsHeight()
            && deltaY > -rangeY) {
          pickedUp[i] = true;
          healthAtPickup = player.getHealth();
          expanding = false;
          retracting = true;
          holding = false;
        }
      }

      // Detection and effect happen in the same pass; endEffect clears pickedUp so the effect
      // applies once.
      if (pickedUp[i]) {
        switch (i) {
          case 1:
            {
              HudPanel.addReward(0, 300);
              endEffect(i);
              break;
            }
          case 0:
            {
              // Below three quarters of max health this heals 350 capped at max; otherwise health
              // is set straight to max. Example: max 1000, health 600 < 750 gives min(950, 1000) =
              // 950, while health 800 goes to 1000.
              if (player.getHealth() < 3 * Player.getMaxHealth() >> 2) {
                player.setHealth(Math.min(healthAtPickup + 350, Player.getMaxHealth()));
                HudPanel.updateHealthBar(
                    player.getHealth(), Player.getMaxHealth());
              } else {
                player.setHealth(healthAtPickup + (Player.getMaxHealth() - healthAtPickup));
                HudPanel.updateHealthBar(
                    healthAtPickup
                        + (Player.getMaxHealth() - healthAtPickup),
                    Player.getMaxHealth());
              }

              // Builds the localized HEALTH text followed by " +350" and hands it to the HUD
              // message queue.
              HudPanel.textBuffer = new StringBuffer(TextWrapper.digitCount(350));
              HudPanel.textBuffer.insert(0, MainCanvas.texts.getString("HEALTH"));
              HudPanel.textBuffer.append(" +");
              HudPanel.textBuffer.append(350);

              HudPanel.pushMessage(HudPanel.textBuffer);
              endEffect(i);
            }
        }
      }
    }

    if (expanding || retracting || holding) {
      // Manhattan distance divided by 32 gives the ticks between bar blinks, so blinks come more
      // often as the player closes in; e.g. deltas 100 and 60 give 160 >> 5 = 5.
      blinkPeriod = (Math.abs(deltaX) + Math.abs(deltaY)) >> 5;
      if (expanding) {
        // Slides in 2 px per update; on reaching x 0 the bar switches to holding.
        if ((barX += 2) >= 0) {
          barX = 0;
          holding = true;
          expanding = false;
          retracting = false;
        }
      } else if (holding) {
        // blink is true for one tick each blinkPeriod ticks; a period of 0 or 1 makes it true
        // every tick.
        if (++blinkTicks >= blinkPeriod) {
          blink = true;
          blinkTicks = 0;
        } else {
          blink = false;
        }
      } else if (retracting
          && (barX -= 2) <= -barSprite.getWidth()) {
        barX = -barSprite.getWidth();
        holding = false;
        expanding = false;
        retracting = false;
      }
    }

    lastTime = System.currentTimeMillis();
  }

  /**
   * Starts the burst at the spawn point and frees the slot; the bar phases are left as they are.
   */
  private static final void endEffect(int type) {
    burstActive[type] = true;
    pickedUp[type] = false;
    elapsed[type] = 0;
    active[type] = false;
    visible[type] = false;
    collectable[type] = false;
  }

  public static final void paint(Graphics g, int offsetX, int offsetY) {
    int i;
    for (i = 0; i < 2; i++) {
      if (burstActive[i]) {
        arcFrame[i]++;
        switch (i) {
          case 0:
            g.setColor(15597568);
            break;
          case 1:
            g.setColor(65467);
        }

        // The outer ellipse grows 6 px per paint for frames 1 to 7, moved left and up by half its
        // growth; frames 4 to 7 add an inner one three steps behind. Nothing is drawn from frame 8
        // until the burst is cleared after frame 20.
        if (arcFrame[i] < 8) {
          g.drawArc(
              spawnX[i] + 6 + offsetX - (arcFrame[i] * 6 >> 1),
              spawnY[i] + 6 + offsetY - (arcFrame[i] * 6 >> 1),
              15 + arcFrame[i] * 6,
              arcFrame[i] * 6,
              0,
              360);
        }

        if (arcFrame[i] < 8 && arcFrame[i] > 3) {
          g.drawArc(
              spawnX[i] + 6 + offsetX - ((arcFrame[i] - 3) * 6 >> 1),
              spawnY[i] + 6 + offsetY - ((arcFrame[i] - 3) * 6 >> 1),
              15 + (arcFrame[i] - 3) * 6,
              (arcFrame[i] - 3) * 6,
              0,
              360);
        }

        if (arcFrame[i] > 20) {
          burstActive[i] = false;
          arcFrame[i] = 0;
        }
      }
    }

    for (i = 0; i < 2; i++) {
      if (visible[i]) {
        dropSprite.setFrame(i);
        frameTicks[i]++;
        // Strictly between 6 and 8 s the sprite is hidden on 9 of every 20 paints, strictly
        // between 8 and 10 s on 4 of every 10; at other ages it is always drawn.
        if ((elapsed[i] <= 6000 || elapsed[i] >= 8000 || frameTicks[i] % 20 <= 10)
            && (elapsed[i] <= 8000 || elapsed[i] >= 10000 || frameTicks[i] % 10 <= 5)) {
          dropSprite.setPosition(spawnX[i] + offsetX, spawnY[i] + offsetY);
          dropSprite.paint(g);
        }
      }
    }
  }

  /**
   * Frame 0 while sliding; while holding, frame 1 on ticks where update set blink.
   */
  public static final void paintBar(Graphics g) {
    if (expanding || retracting || holding) {
      if (expanding || retracting) {
        barSprite.setPosition(barX, barY);
        barSprite.setFrame(0);
        barSprite.paint(g);
      }

      if (holding) {
        barSprite.setPosition(barX, barY);
        if (!blink) {
          barSprite.setFrame(0);
        } else {
          barSprite.setFrame(1);
        }

        barSprite.paint(g);
      }
    }
  }
}
