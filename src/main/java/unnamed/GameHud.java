/*
 * Holds the HUD's score, money and multiplier in static fields and paints them with health, level
 * and ammo bars into a 40 px top strip and a 24 px bottom strip. Update methods turn raw values
 * into pixel widths, cell counts or cached strings, so painting only draws. initialize must run
 * before paintPanel or paintMessages, because they use the images and font it stores. addReward
 * and advanceMultiplier share the multiplier state: each reward raises the multiplier and shortens
 * its window, and advanceMultiplier counts through that window and drops back to 1 once it is used
 * up. Reward texts go onto a four-slot message stack that paintMessages shows for 100 calls.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static HUD state: a top frame with multiplier, health, level and ammo bars, a footer with the score and
 * money values, and a stack of reward messages. Drawing happens only while needsRedraw is set.
 */
public final class GameHud {
    /**
     * These defaults are the offsets for x = 0. multiplierDuration loses durationStep per reward,
     * so after three rewards it is 140 - 21 = 119, and baseMultiplierDuration restores it on each
     * reset.
     */
    private static int multiplierDuration = 140, baseMultiplierDuration = 140, durationStep = 7, multiplierBarX = 114, multiplierTextX = 214, healthBarX = 20,
            levelBarX = 27, scoreTextX = 68, moneyTextX = 214, ammoBarX = 60;
    public static int score = 0;
    /**
     * multiplierTimer counts advanceMultiplier calls since the last reward, and addReward sets it
     * back to 1.
     */
    private static int money = 0, multiplier = 1, multiplierTimer = 1, moneyMultiplier = 1;
    private static Image frameImage, footerImage, flashImage, segmentImage, tickImage, levelBarImage, multiplierIcon;
    private static BitmapFont font;
    private static int originX = 0, originY = 0, fillTileWidth = 0;
    private static boolean needsRedraw = true;
    private static int segmentWidth = 0, segmentHeight = 0;
    public static boolean initialized = false;
    /**
     * For current between 0 and max these hold 0..174 px, 0..14 cells, 0..68 px and 0..79 px, as
     * set by scaleToRange.
     */
    private static int levelBarWidth, ammoCount, multiplierBarShift, healthBarWidth;
    private static boolean flashing = false;
    private static int flashCounter = 0;
    private static boolean pulsing = false;
    private static int pulseSize = 0;
    /**
     * Shared scratch buffer that each formatting step replaces and then sets to null.
     */
    public static StringBuffer textBuffer;
    private static String scoreText = "0", moneyText = "0", multiplierText = "1.x";
    /**
     * Slot 0 holds the newest message, and higher slots are drawn higher above the footer.
     */
    private static StringBuffer[] messages = new StringBuffer[4];
    /**
     * Temporary copy of slots 0..2 that pushMessage uses while shifting.
     */
    private static StringBuffer[] savedMessages = new StringBuffer[3];
    /**
     * Counts paintMessages calls since the last pushMessage.
     */
    private static int messageTimer = 0;

    /**
     * The y and last font arguments are not read. This sets initialized and leaves the message
     * stack empty.
     */
    public static final void initialize(int x, int y, Image frame, Image footer, Image flash, Image segment, Image tick, Image fillTile, Image multiplierImage, BitmapFont fontRenderer, BitmapFont unused) {
        GameHud.initialized = true;
        GameHud.frameImage = frame;
        GameHud.footerImage = footer;
        GameHud.flashImage = flash;
        GameHud.segmentImage = segment;
        GameHud.tickImage = tick;
        GameHud.multiplierIcon = multiplierImage;
        // originY is always 0 here, whatever y is. The offsets below are relative to x, so x = 10
        // gives multiplierBarX 124 and ammoBarX 70.
        GameHud.originX = x;
        GameHud.originY = 0;

        multiplierBarX = x + 114;
        healthBarX = x + 20;
        levelBarX = x + 27;
        scoreTextX = x + 68;
        moneyTextX = x + 214;
        multiplierTextX = x + 214;
        ammoBarX = x + 60;

        segmentWidth = segment.getWidth();
        segmentHeight = segment.getHeight();
        font = fontRenderer;

        // Pre-render the level bar by tiling the source image across its width
        fillTileWidth = fillTile.getWidth();
        int barWidth = 174;
        // The bar is 174 px wide, the same range updateLevelBar scales to, so clipping to
        // levelBarWidth reveals it in proportion.
        levelBarImage = Image.createImage(barWidth, 5);
        Graphics g = levelBarImage.getGraphics();
        // Only whole tiles are drawn, so with a 10 px tile 17 tiles cover 170 px and the last 4 px
        // get no tile.
        for (int i = 0; i < barWidth / fillTileWidth; i++) {
            g.drawImage(fillTile, i * fillTileWidth, 0, Graphics.TOP | Graphics.LEFT);
        }

        System.gc();
        needsRedraw = true;
        clearMessages();
    }

    /**
     * Maps current/max onto 0..174 px, so 50 of 200 gives 50 * 174 / 200 = 43.
     */
    public static final void updateLevelBar(int current, int max) {
        needsRedraw = true;
        levelBarWidth = scaleToRange(174, current, max);
    }

    public static final void resetLevelBar() {
        levelBarWidth = 0;
        needsRedraw = true;
    }

    public static final void updateAmmoBar(int current, int max) {
        needsRedraw = true;
        // Maps to whole cells, so 5 of 20 gives 5 * 14 / 20 = 3 cells.
        ammoCount = scaleToRange(14, current, max);
    }

    public static final void resetAmmoBar() {
        ammoCount = 0;
        needsRedraw = true;
    }

    /**
     * The multiplication comes before the division, so the result truncates: 1 of 3 in range 14
     * gives 4. When current equals max it returns range exactly, even when both are 0. A max of 0
     * with any other current divides by zero.
     */
    private static final int scaleToRange(int range, int current, int max) {
        if (current != max) {
            return current * range / max;
        }
        return range;
    }

    public static final void updateHealthBar(int current, int max) {
        needsRedraw = true;
        // Maps to 0..79 px, so 30 of 100 gives 23.
        healthBarWidth = scaleToRange(79, current, max);
        // Below a quarter of the maximum the warning starts flashing
        if (current < max >> 2) {
            // With max 100, max >> 2 is 25, so current 24 sets both flags and 25 clears them.
            flashing = true;
            pulsing = true;
        } else {
            flashing = false;
            pulsing = false;
            // Clearing the size lets the pulse play again the next time the bar drops low.
            pulseSize = 0;
        }
    }

    public static final void advanceMultiplier() {
        // This runs only after addReward has raised multiplier above 1. Progress past multiplierDuration drops
        // the multiplier back to 1.
        if (multiplier > 1) {
            multiplierTimer++;
            needsRedraw = true;
            // After one reward the multiplier is 2 and the duration is 133, so the 133rd call
            // after that reward pushes the timer to 134 and resets the multiplier. Before that, at
            // timer 33 the shift is 33 * 68 / 133 = 16 px.
            if (multiplierTimer > multiplierDuration) {
                multiplierTimer = 0;
                multiplier = 1;
                multiplierDuration = baseMultiplierDuration;
                textBuffer = new StringBuffer(TextWrapper.countDigits(multiplier));
                textBuffer.append(multiplier);
                textBuffer.append(".x");
                multiplierText = textBuffer.toString();
                textBuffer = null;
            }
            // Scaled to 68 px; paintPanel moves multiplierIcon left by this width.
            multiplierBarShift = scaleToRange(68, multiplierTimer, multiplierDuration);
        }
    }

    public static final void addReward(int scoreGain, int moneyGain) {
        // This uses multiplier before it is incremented below, so at multiplier 3 a scoreGain of 10 adds 30.
        score += scoreGain * multiplier;
        money += moneyGain * moneyMultiplier;
        // addReward does not set needsRedraw, but the next advanceMultiplier call does, because
        // multiplier is then above 1.
        textBuffer = new StringBuffer(TextWrapper.countDigits(score));
        textBuffer.insert(0, score);
        scoreText = TextWrapper.formatThousands(textBuffer, 3);
        textBuffer = new StringBuffer(TextWrapper.countDigits(money));
        textBuffer.insert(0, money);
        moneyText = TextWrapper.formatThousands(textBuffer, 3);
        // The text is built before multiplier++, so it shows the multiplier this reward used.
        textBuffer = new StringBuffer(TextWrapper.countDigits(multiplier));
        textBuffer.append(multiplier);
        textBuffer.append(".x");
        multiplierText = textBuffer.toString();
        // A zero gain pushes no message. When both gains are nonzero the money text ends up in
        // slot 0 and the score text in slot 1.
        if (scoreGain != 0) {
            textBuffer = new StringBuffer(TextWrapper.countDigits(scoreGain));
            textBuffer.insert(0, MainCanvas.texts.getString("SCORE"));
            textBuffer.append(" +");
            textBuffer.append(scoreGain);
            pushMessage(textBuffer);
        }
        if (moneyGain != 0) {
            textBuffer = new StringBuffer(TextWrapper.countDigits(moneyGain));
            textBuffer.insert(0, MainCanvas.texts.getString("MONEY"));
            textBuffer.append(" +");
            textBuffer.append(moneyGain);
            pushMessage(textBuffer);
        }
        textBuffer = null;
        // Starting from a reset, the first reward gives multiplier 2 and duration 133, and the
        // second gives multiplier 3 and duration 126. After 20 rewards without a reset the
        // duration reaches 0, and the next advanceMultiplier call then resets.
        multiplier++;
        multiplierTimer = 1;
        multiplierDuration -= durationStep;
        System.gc();
    }

    /**
     * Clears score, money and the multiplier but not the bars or the messages, and does not set
     * needsRedraw.
     */
    public static final void resetAll() {
        multiplierTimer = 0;
        multiplier = 1;
        multiplierDuration = baseMultiplierDuration;
        score = 0;
        money = 0;
        textBuffer = new StringBuffer(TextWrapper.countDigits(score));
        textBuffer.insert(0, score);
        scoreText = TextWrapper.formatThousands(textBuffer, 3);
        textBuffer = new StringBuffer(TextWrapper.countDigits(money));
        textBuffer.insert(0, money);
        moneyText = TextWrapper.formatThousands(textBuffer, 3);
        textBuffer = new StringBuffer(TextWrapper.countDigits(multiplier));
        textBuffer.append(multiplier);
        textBuffer.append(".x");
        multiplierText = textBuffer.toString();
        textBuffer = null;
        System.gc();
    }

    /**
     * Same as resetAll except that money is kept.
     */
    public static final void resetScore() {
        multiplierTimer = 0;
        multiplier = 1;
        multiplierDuration = baseMultiplierDuration;
        score = 0;
        textBuffer = new StringBuffer(TextWrapper.countDigits(score));
        textBuffer.insert(0, score);
        scoreText = TextWrapper.formatThousands(textBuffer, 3);
        textBuffer = new StringBuffer(TextWrapper.countDigits(multiplier));
        textBuffer.append(multiplier);
        textBuffer.append(".x");
        multiplierText = textBuffer.toString();
        textBuffer = null;
        System.gc();
    }

    /**
     * Unlike setMoney, this scales by moneyMultiplier and marks the panel for redraw.
     */
    public static final void addMoney(int amount) {
        money += amount * moneyMultiplier;
        textBuffer = new StringBuffer(TextWrapper.countDigits(money));
        textBuffer.insert(0, money);
        moneyText = TextWrapper.formatThousands(textBuffer, 3);
        textBuffer = null;
        System.gc();
        needsRedraw = true;
    }

    /**
     * Stores the amount as given, with no moneyMultiplier and no redraw flag.
     */
    public static final void setMoney(int amount) {
        money = amount;
        textBuffer = new StringBuffer(TextWrapper.countDigits(money));
        textBuffer.insert(0, money);
        moneyText = TextWrapper.formatThousands(textBuffer, 3);
        textBuffer = null;
        System.gc();
    }

    /**
     * The id argument is not read, and the body does what resetScore does.
     */
    public static final void resetLevel(int id) {
        multiplierTimer = 0;
        multiplier = 1;
        multiplierDuration = baseMultiplierDuration;
        score = 0;
        textBuffer = new StringBuffer(TextWrapper.countDigits(score));
        textBuffer.insert(0, score);
        scoreText = TextWrapper.formatThousands(textBuffer, 3);
        textBuffer = new StringBuffer(TextWrapper.countDigits(multiplier));
        textBuffer.append(multiplier);
        textBuffer.append(".x");
        multiplierText = textBuffer.toString();
        textBuffer = null;
        System.gc();
    }

    public static final int getMoney() {
        return money;
    }

    public static final int getScore() {
        return score;
    }

    public static final void markDirty() {
        needsRedraw = true;
    }

    public static final void paintPanel(Graphics g) {
        if (!needsRedraw) return;

        // Every draw below sets its own clip, so each bar can be cut to its current width without
        // later parts inheriting the cut.
        g.setClip(0, originY, MainCanvas.canvasWidth, 40);
        g.drawImage(frameImage, originX, originY, Graphics.TOP | Graphics.LEFT);
        // On wide screens, fill the space left and right of the frame with tiles
        if (MainCanvas.canvasWidth > 240) {
            // With canvas 320, frame 240 and a 16 px tile, tiles is 5 and the loop draws 6 tiles
            // on each side. Tiles past the canvas edge fall outside the clip.
            int tiles = (MainCanvas.canvasWidth - frameImage.getWidth()) / Resources.images[Resources.imageStatusbarUpFillLeft].getWidth();
            for (int i = 0; i <= tiles; i++) {
                g.drawImage(Resources.images[Resources.imageStatusbarUpFillLeft],
                        originX - Resources.images[Resources.imageStatusbarUpFillLeft].getWidth() * (i + 1), 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(Resources.images[Resources.imageStatusbarUpFillRight],
                        frameImage.getWidth() + originX + i * Resources.images[Resources.imageStatusbarUpFillRight].getWidth(), 0, Graphics.TOP | Graphics.LEFT);
            }
        }

        // With x = 0, a shift of 0 puts the icon at 182 and a full shift of 68 puts it at 114.
        g.drawImage(multiplierIcon, multiplierBarX + 68 - multiplierBarShift, originY + 17, Graphics.TOP | Graphics.LEFT);
        // Subtracting the text width right-aligns the text so it ends at multiplierTextX.
        font.drawString(g, multiplierTextX - font.stringWidth(multiplierText), 14, multiplierText);

        if (healthBarWidth > 0) {
            // 16 ticks 5 px apart span 80 px, and the clip to healthBarWidth (0..79) shows only
            // part of them.
            g.setClip(healthBarX, 18, healthBarWidth, 5);
            for (int i = 0; i < 16; i++) {
                g.drawImage(tickImage, healthBarX + i * 5, 18, Graphics.TOP | Graphics.LEFT);
            }
        }

        // A levelBarWidth of 0 gives an empty clip, so the bar is hidden.
        g.setClip(levelBarX, 3, levelBarWidth, 5);
        g.drawImage(levelBarImage, levelBarX, 3, Graphics.TOP | Graphics.LEFT);

        // 14 cells, each segmentWidth plus a 3 px gap; ammoCount sets how many are drawn.
        g.setClip(ammoBarX, 33, 14 * (3 + segmentWidth), segmentHeight);
        for (int i = 0; i < ammoCount; i++) {
            g.drawImage(segmentImage, ammoBarX + i * (3 + segmentWidth), 33, Graphics.TOP | Graphics.LEFT);
        }

        // The bottom 24 px of the canvas hold the footer.
        g.setClip(0, MainCanvas.canvasHeight - 24, MainCanvas.canvasWidth, 24);
        g.drawImage(footerImage, originX, MainCanvas.canvasHeight - 24, Graphics.TOP | Graphics.LEFT);
        if (MainCanvas.canvasWidth > 240) {
            int tiles = (MainCanvas.canvasWidth - footerImage.getWidth()) / Resources.images[Resources.imageStatusbarBottomFill].getWidth();
            for (int i = 0; i <= tiles; i++) {
                g.drawImage(Resources.images[Resources.imageStatusbarBottomFill],
                        originX - Resources.images[Resources.imageStatusbarBottomFill].getWidth() * (i + 1), MainCanvas.canvasHeight - 24, Graphics.TOP | Graphics.LEFT);
                g.drawImage(Resources.images[Resources.imageStatusbarBottomFill],
                        footerImage.getWidth() + originX + i * Resources.images[Resources.imageStatusbarBottomFill].getWidth(), MainCanvas.canvasHeight - 24, Graphics.TOP | Graphics.LEFT);
            }
        }

        Resources.sprites[Resources.spriteGunsInventory].setFrame(MainCanvas.player.getIconFrame());
        // The subtraction binds tighter than the shift, so on a 240 px canvas the sprite's x is
        // (240 - 29) >> 1 = 105.
        Resources.sprites[Resources.spriteGunsInventory].setPosition(MainCanvas.canvasWidth - 29 >> 1, MainCanvas.canvasHeight - 17);
        Resources.sprites[Resources.spriteGunsInventory].paint(g);

        // Both values are right-aligned to their x positions.
        font.drawString(g, scoreTextX - font.stringWidth(scoreText), MainCanvas.canvasHeight - 18, scoreText);
        font.drawString(g, moneyTextX - font.stringWidth(moneyText), MainCanvas.canvasHeight - 18, moneyText);
        // The flag is cleared before the flash check, so only a flashing warning keeps the panel
        // redrawing every frame.
        needsRedraw = false;
        // While flashing, keep redrawing every frame and blink the warning icon
        if (flashing) {
            needsRedraw = true;
            // Since the counter is incremented first, counts 3, 4 and 5 of each six draw the icon
            // and 0, 1 and 2 do not, so it blinks with half the frames on.
            if (++flashCounter % 6 > 2) {
                g.setClip(originX, originY, MainCanvas.canvasWidth, 40);
                g.drawImage(flashImage, originX + 4, 14, Graphics.TOP | Graphics.LEFT);
            }
            // The circle grows 20 px per frame while half its diameter is below the canvas width,
            // and it is centered on the flash icon at (originX + 4, 14). 16711680 is 0xFF0000, red.
            if (pulsing && pulseSize >> 1 < MainCanvas.canvasWidth) {
                // On a 240 px canvas the size grows from 0 to 480 in 24 frames, and it stops once
                // half of it is no longer below 240.
                pulseSize += 20;
                g.setClip(0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight);
                g.setColor(16711680);
                // With an arc angle of 360 a full circle is drawn, so the start angle changes
                // nothing visible.
                g.drawArc(originX + 4 - (pulseSize >> 1), 14 - (pulseSize >> 1), pulseSize, pulseSize, 250, 360);
            }
        }
    }

    public static final void paintMessages(Graphics g) {
        // Once the timer passes 100 nothing is drawn until pushMessage sets it to 0 again.
        if (messageTimer > 100) return;

        for (int i = 0; i < 4; i++) {
            if (messages[i] != null) {
                // Each slot sits one font height plus 2 px higher than the slot before it: with
                // height 320 and a 10 px font, slot 0 is at 284 and slot 1 at 272.
                font.drawString(g, MainCanvas.canvasWidth - 4 - font.stringWidth(messages[i].toString()),
                        MainCanvas.canvasHeight - 24 - (i + 1) * (font.getHeight() + 2), messages[i].toString());
            }
        }
        // The 101st call after a push clears the stack.
        if (++messageTimer > 100) clearMessages();
    }

    // Shifts the existing messages down one slot and puts the new one on top
    public static final void pushMessage(StringBuffer msg) {
        // Copying first means that, during the second loop, each slot reads the value it held
        // before the shift. The message in slot 3 is dropped.
        for (int i = 0; i < 3; i++) {
            savedMessages[i] = messages[i];
        }
        for (int i = 0; i < 3; i++) {
            messages[i + 1] = savedMessages[i];
        }
        messages[0] = msg;
        // Restarts the 100-call display window for the whole stack.
        messageTimer = 0;
    }

    /**
     * messageTimer is left as it is.
     */
    public static final void clearMessages() {
        for (int i = 0; i < 4; i++) {
            messages[i] = null;
        }
    }
}
