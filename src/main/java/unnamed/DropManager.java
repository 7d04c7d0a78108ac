/*
 * Runs two timed pickup drops, where slot 0 restores player health and slot 1 hands a reward to
 * GameHud, plus a HUD icon that slides in from the left while a drop is out. spawnDrop fills a
 * slot. update, called once per tick with the player, ages the slots by wall-clock time, tests the
 * player's box against each collectable drop, applies the reward and steps the HUD slide state
 * machine. drawHud and drawFlashes then paint from the same static state. init must run first,
 * since it fetches the sprites that update and the draw methods use.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class DropManager {

    /**
     * The per-slot arrays below are indexed by drop type, 0 or 1; elapsed holds the milliseconds
     * the drop has been out, as measured by update.
     */
    private static int[] elapsed = new int[2];
    private static int[] lastHit = new int[2];
    private static int[] duration = new int[2];
    private static boolean[] pickedUp = new boolean[2];
    private static boolean[] spawned = new boolean[2];
    private static boolean[] visible = new boolean[2];
    private static boolean[] done = new boolean[2];
    private static boolean[] collectable = new boolean[2];

    /**
     * Drop position in world coordinates; drawFlashes adds the camera offset. It is still read
     * after pickup, so the flash ring appears where the drop was.
     */
    private static int[] xs = new int[2];
    private static int[] ys = new int[2];
    private static int[] frameTicks = new int[2];
    private static int[] flashFrames = new int[2];
    private static boolean[] flashing = new boolean[2];
    private static int healthAtPickup;
    private static Sprite dropSprite;
    public static Sprite hudSprite;
    public static boolean enabled = false;
    private static long lastTime = 0L;

    private static int distX;
    private static int distY;

    /**
     * HUD slide states: rising moves the icon in, holding keeps it on screen and blinking, and
     * falling moves it out. The shown transitions set at most one of them true; all false means
     * the icon is hidden.
     */
    private static boolean rising = false;
    private static boolean falling = false;
    public static boolean holding = false;
    public static int hudX = 0;
    public static int hudY = 0;
    private static boolean blink = false;
    private static int blinkPeriod = 0;
    private static int blinkTicks = 0;

    /**
     * Setting hudX to minus the sprite width parks the icon just off the left edge, so rising can
     * slide it in.
     */
    public static void init() {
        enabled = true;
        dropSprite = Resources.sprites[Resources.spriteBonus];
        hudSprite = Resources.sprites[Resources.spriteDiode];
        hudX = -hudSprite.getWidth();
        for (int i = 0; i < pickedUp.length; i++) {
            pickedUp[i] = false;
            done[i] = false;
            elapsed[i] = 0;
            spawned[i] = false;
            visible[i] = false;
            lastHit[i] = 0;
            collectable[i] = false;
        }
    }

    public static final void spawnDrop(int x, int y, int type, int lifetimeMs) {
        // A slot that is still visible is not respawned, so a second call for the same type keeps
        // the first drop's position and age.
        if (done[type] || visible[type]) {
            return;
        }
        xs[type] = x;
        ys[type] = y;
        spawned[type] = true;
        // A drop lives 15000 ms of accumulated update time before update removes it.
        duration[type] = 15000;
        collectable[type] = true;
        visible[type] = true;
        // Each spawn restarts the HUD slide-in, even when the icon is already on screen.
        rising = true;
        falling = false;
        holding = false;
    }

    static final void update(Player player) {
        // Despawn expired drops
        for (int i = 0; i < 2; i++) {
            if (spawned[i]) {
                // On the very first update lastTime is still 0, so no time is added. After that,
                // each call adds the wall-clock gap since the previous call, which update stores
                // at its end.
                if (lastTime != 0L) {
                    elapsed[i] += System.currentTimeMillis() - lastTime;
                }
                if (elapsed[i] >= duration[i]) {
                    pickedUp[i] = false;
                    done[i] = false;
                    elapsed[i] = 0;
                    spawned[i] = false;
                    visible[i] = false;
                    collectable[i] = false;
                    // An expired drop slides the HUD icon back out.
                    rising = false;
                    falling = true;
                    holding = false;
                }
            }
        }

        // Proximity collection check
        for (int i = 0; i < 2; i++) {
            if (collectable[i]) {
                // Compares the drop sprite's centre with the player's centre shifted by 2 px. The
                // result stays in distX and distY and also sets the blink rate below. For a drop
                // centred 10 px right of and 5 px above that point, distX is 10 and distY is 5,
                // and the drop is collected only if both are below the player's half extents.
                distX = Math.abs(xs[i] + dropSprite.getWidth() / 2 - (player.getCenterX() - 2));
                distY = Math.abs(ys[i] + dropSprite.getHeight() / 2 - (player.getCenterY() - 2));
                if (distX < player.getHalfWidth() && distY < player.getHalfHeight()) {
                    pickedUp[i] = true;
                    // Health before the reward, kept for the heal below.
                    healthAtPickup = player.getHealth();
                    rising = false;
                    falling = true;
                    holding = false;
                }
            }

            // Collect reward
            if (pickedUp[i]) {
                switch (i) {
                    case 0:
                        // Parsed as (3 * max) >> 2. With a max of 1000: below 750, health becomes
                        // the pickup value + 350, at most max. Otherwise it becomes max, because
                        // the two healthAtPickup terms cancel.
                        if (player.getHealth() < 3 * Player.getMaxHealth() >> 2) {
                            player.setHealth(Math.min(350 + healthAtPickup, Player.getMaxHealth()));
                            GameHud.updateHealthBar(player.getHealth(), Player.getMaxHealth());
                        } else {
                            player.setHealth(Player.getMaxHealth() - healthAtPickup + healthAtPickup);
                            GameHud.updateHealthBar(Player.getMaxHealth() - healthAtPickup + healthAtPickup, Player.getMaxHealth());
                        }
                        // Builds the HUD message: the buffer starts with room for the digits of
                        // 350, the localized "HEALTH" text goes in front, then " +350" is
                        // appended.
                        GameHud.textBuffer = new StringBuffer(TextWrapper.countDigits(350));
                        GameHud.textBuffer.insert(0, MainCanvas.texts.getString("HEALTH"));
                        GameHud.textBuffer.append(' ');
                        GameHud.textBuffer.append('+');
                        GameHud.textBuffer.append(350);
                        GameHud.pushMessage(GameHud.textBuffer);
                        // clearSlot empties the slot and starts its flash ring, so the reward is
                        // given once.
                        clearSlot(i);
                        break;
                    case 1:
                        GameHud.addReward(0, 300);
                        clearSlot(i);
                        break;
                }
            }
        }

        // HUD animation state machine
        if (rising || falling || holding) {
            // The blink period grows with the distance between the last tested drop and the
            // player, by one step per 32 px: distX 40 and distY 24 give 64 >> 5 = 2.
            blinkPeriod = (Math.abs(distX) + Math.abs(distY)) >> 5;
            if (rising) {
                // The icon moves 2 px per update, so an icon 20 px wide takes 10 updates to slide
                // in.
                hudX += 2;
                if (hudX >= 0) {
                    hudX = 0;
                    holding = true;
                    rising = false;
                    falling = false;
                }
            } else if (holding) {
                // blink is true for one update in every blinkPeriod updates: a period of 3 gives
                // false, false, true, and a period of 0 or 1 keeps it true on every update.
                blinkTicks++;
                if (blinkTicks >= blinkPeriod) {
                    blink = true;
                    blinkTicks = 0;
                } else {
                    blink = false;
                }
            } else if (falling) {
                hudX -= 2;
                if (hudX <= -hudSprite.getWidth()) {
                    // Parked off the left edge again, as init leaves it, for the next slide-in.
                    hudX = -hudSprite.getWidth();
                    holding = false;
                    rising = false;
                    falling = false;
                }
            }
        }

        lastTime = System.currentTimeMillis();
    }

    private static final void clearSlot(int idx) {
        // Setting flashing hands the slot to drawFlashes, which plays the ring animation at xs and
        // ys.
        flashing[idx] = true;
        pickedUp[idx] = false;
        elapsed[idx] = 0;
        spawned[idx] = false;
        visible[idx] = false;
        collectable[idx] = false;
    }

    public static final void drawHud(Graphics g) {
        // Nothing is drawn once all three slide flags are false.
        if (!rising && !falling && !holding) {
            return;
        }
        if (rising || falling) {
            hudSprite.setPosition(hudX, hudY);
            hudSprite.setFrame(0);
            hudSprite.paint(g);
        }
        if (holding) {
            hudSprite.setPosition(hudX, hudY);
            // Frame 1 shows on the updates where blink is set, and frame 0 otherwise.
            if (!blink) {
                hudSprite.setFrame(0);
            } else {
                hudSprite.setFrame(1);
            }
            hudSprite.paint(g);
        }
    }

    public static final void drawFlashes(Graphics g, int camX, int camY) {
        for (int i = 0; i < 2; i++) {
            if (flashing[i]) {
                // flashFrames advances once per call, so drawFlashes must run once per frame for
                // the ring timing to hold.
                flashFrames[i]++;
                switch (i) {
                    case 0:
                        // Each slot has its own fixed ring colour.
                        g.setColor(15597568);
                        break;
                    case 1:
                        g.setColor(65467);
                        break;
                }
                if (flashFrames[i] < 8) {
                    // The first ring grows during frames 1 to 7: width 15 + 6f, height 6f, shifted
                    // left and up by 3f so it spreads around a point 6 px inside the drop. At f =
                    // 4 it is 39 by 24 px, drawn at xs + 6 - 12.
                    g.drawArc(xs[i] + 6 + camX - (flashFrames[i] * 6 >> 1),
                            ys[i] + 6 + camY - (flashFrames[i] * 6 >> 1),
                            15 + flashFrames[i] * 6, flashFrames[i] * 6, 0, 360);
                }
                // A second ring repeats the same growth three frames behind, during frames 4 to 7.
                if (flashFrames[i] < 8 && flashFrames[i] > 3) {
                    g.drawArc(xs[i] + 6 + camX - ((flashFrames[i] - 3) * 6 >> 1),
                            ys[i] + 6 + camY - ((flashFrames[i] - 3) * 6 >> 1),
                            15 + (flashFrames[i] - 3) * 6, (flashFrames[i] - 3) * 6, 0, 360);
                }
                // The rings stop after frame 7, but flashing stays on until frame 21 and then
                // resets for the next pickup.
                if (flashFrames[i] > 20) {
                    flashing[i] = false;
                    flashFrames[i] = 0;
                }
            }
        }

        // Draw active pickup sprites with expiration blink
        for (int i = 0; i < 2; i++) {
            if (!visible[i]) {
                continue;
            }
            // Sprite frame i selects the image for each drop type.
            dropSprite.setFrame(i);
            frameTicks[i]++;
            // Warns of expiry by hiding the sprite: from 6 to 8 s it is skipped on 9 of every 20
            // frames, and from 8 to 10 s on 4 of every 10.
            if ((elapsed[i] > 6000 && elapsed[i] < 8000 && frameTicks[i] % 20 > 10)
                    || (elapsed[i] > 8000 && elapsed[i] < 10000 && frameTicks[i] % 10 > 5)) {
                continue;
            }
            dropSprite.setPosition(xs[i] + camX, ys[i] + camY);
            dropSprite.paint(g);
        }
    }
}
