/*
 * Drives an upgrade panel that slides in from below the screen. init stores the images, measures
 * the panel and places it hidden under the bottom edge. open and close only set a flag; each
 * update call then moves slide 30 pixels toward 0 or back toward hiddenSlide, so the panel moves
 * only while update keeps being called. paint draws everything offset by slide, using the column
 * and upgrade chosen through select and setUpgradeIndex. It reads levels, caps, prices and unlock
 * state from UpgradeCatalog through costs, caps and counts. init has to run before update or
 * paint, because both read the measures and images it sets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The communicator: the upgrade panel of mode 109. It slides up from the bottom of the screen
 * and shows six columns (guns 1 to 5 and the soldier), one upgrade of the chosen column at a
 * time, the level reached and the price. y is the panel's vertical centre. Buying goes through
 * UpgradeCatalog. The layout getters are read by ModeButtonHandler's static block before init
 * runs; they are 0 until then.
 */
public final class MenuLayout {
    public static int panelWidth;
    public static int listHeight;

    private static final int COLUMNS = 6;
    private static final int SLIDE_STEP = 30;
    private static final int BOTTOM_HEIGHT = 46;

    // indices into labels(), in the order of the UpgradeCatalog label fields
    private static final int[][] labelIds = {
        { 0, 2, 9, 12 },
        { 0, 1, 3, 2, 9 },
        { 4, 0, 2, 5, 6, 7 },
        { 0, 9, 13, 2 },
        { 0, 9, 2 },
        { 10, 11, 8, 9, 14, 15 }
    };

    private static int panelX;
    private static int panelY;
    private static int tabsHeight;
    private static int baseY;
    private static int screenW;
    private static int screenH;
    /**
     * Added to every y in paint: 0 means fully open, and hiddenSlide puts the panel's top at the
     * screen's bottom edge.
     */
    private static int slide;
    private static int hiddenSlide;
    private static boolean open;
    /**
     * The chosen tab, from 0 to 5; upgradeIndex is the row within that tab and also indexes its
     * costs, levels, caps and labelIds row.
     */
    private static int column;
    private static int upgradeIndex;

    private static Image panelImage;
    private static Image commanderImage;
    private static Image soldierImage;
    private static Image displayImage;
    private static Image dataImage;
    private static Image gunsImage;
    private static Image lockImage;
    private static BitmapFont font;
    private static Sprite arrow;
    private static int gunWidth;

    public static final void init(int y, Image communicator, Image commander, Image soldier, Image display, Image displayData, Image guns, Image lock, BitmapFont bodyFont, Sprite button, int w, int h) {
        panelImage = communicator;
        commanderImage = commander;
        soldierImage = soldier;
        displayImage = display;
        dataImage = displayData;
        gunsImage = guns;
        lockImage = lock;
        font = bodyFont;
        arrow = button;
        screenW = w;
        screenH = h;
        panelWidth = communicator.getWidth();
        // the row of a portrait and the display
        listHeight = Math.max(display.getHeight(), commander.getHeight());
        // The guns strip holds six pictures side by side; a strip 216 pixels wide gives pictures
        // 36 wide.
        gunWidth = guns.getWidth() / COLUMNS;
        panelX = w - panelWidth >> 1;
        panelY = y - (communicator.getHeight() >> 1);
        // tabsHeight is what remains above the list row after the 46-pixel bottom area and 4 more
        // pixels; baseY is where the list row starts.
        tabsHeight = communicator.getHeight() - listHeight - BOTTOM_HEIGHT - 4;
        baseY = panelY + tabsHeight;
        // With a screen 320 high and panelY 100, hiddenSlide is 220 and the top is drawn at y 320.
        // Opening from there takes 8 updates: seven steps of 30 bring slide to 10, and the eighth
        // is clamped to 0.
        hiddenSlide = h - panelY;
        slide = hiddenSlide;
        open = false;
    }

    public static final void open() {
        open = true;
    }

    public static final void close() {
        open = false;
    }

    /**
     * Stays true after close until the panel has slid all the way down, so callers keep updating
     * and painting it until it has gone.
     */
    public static final boolean isBusy() {
        return open || slide < hiddenSlide;
    }

    public static final void update() {
        if (open) {
            slide -= SLIDE_STEP;
            if (slide < 0) {
                slide = 0;
            }
        } else if (slide < hiddenSlide) {
            slide += SLIDE_STEP;
            if (slide > hiddenSlide) {
                slide = hiddenSlide;
            }
        }
    }

    /**
     * Unlike setUpgradeIndex, select stores the row without clamping it to the column's upgrades.
     */
    public static final void select(int row, int col) {
        column = col;
        upgradeIndex = row;
    }

    public static final void setUpgradeIndex(int index) {
        // Clamps to the column's upgrades: with four costs, 5 becomes 3 and -1 becomes 0. An empty
        // cost array gives last -1 and then index 0, because the lower bound is applied second.
        int last = costs(column).length - 1;
        if (index > last) {
            index = last;
        }
        if (index < 0) {
            index = 0;
        }
        upgradeIndex = index;
    }

    public static final int getUpgradeIndex() {
        return upgradeIndex;
    }

    public static final int getColumn() {
        return column;
    }

    public static final int getRow() {
        return upgradeIndex;
    }

    public static final int getPanelX() {
        return panelX;
    }

    public static final int getPanelY() {
        return panelY;
    }

    public static final int getTabsHeight() {
        return tabsHeight;
    }

    public static final int getListY() {
        return baseY;
    }

    /**
     * Any column outside 0 to 4 falls to group 5, the soldier's column; caps and counts map
     * columns the same way.
     */
    private static int[] costs(int col) {
        switch (col) {
            case 0:
                return UpgradeCatalog.group0Costs;
            case 1:
                return UpgradeCatalog.group1Costs;
            case 2:
                return UpgradeCatalog.group2Costs;
            case 3:
                return UpgradeCatalog.group3Costs;
            case 4:
                return UpgradeCatalog.group4Costs;
            default:
                return UpgradeCatalog.group5Costs;
        }
    }

    private static int[] caps(int col) {
        switch (col) {
            case 0:
                return UpgradeCatalog.group0MaxLevels;
            case 1:
                return UpgradeCatalog.group1MaxLevels;
            case 2:
                return UpgradeCatalog.group2MaxLevels;
            case 3:
                return UpgradeCatalog.group3MaxLevels;
            case 4:
                return UpgradeCatalog.group4MaxLevels;
            default:
                return UpgradeCatalog.group5MaxLevels;
        }
    }

    private static int[] counts(int col) {
        switch (col) {
            case 0:
                return UpgradeCatalog.group0Levels;
            case 1:
                return UpgradeCatalog.group1Levels;
            case 2:
                return UpgradeCatalog.group2Levels;
            case 3:
                return UpgradeCatalog.group3Levels;
            case 4:
                return UpgradeCatalog.group4Levels;
            default:
                return UpgradeCatalog.group5Levels;
        }
    }

    // read on each paint: the canvas sets the labels from the texts
    private static String[] labels() {
        return new String[]{ UpgradeCatalog.damageLabel, UpgradeCatalog.splashDamageLabel, UpgradeCatalog.rangeLabel, UpgradeCatalog.splashRangeLabel,
            UpgradeCatalog.boltDamageLabel, UpgradeCatalog.unconsciousTimeLabel, UpgradeCatalog.chargingTimeLabel, UpgradeCatalog.boltCountLabel,
            UpgradeCatalog.speedLabel, UpgradeCatalog.coolingLabel, UpgradeCatalog.healthLabel, UpgradeCatalog.armorLabel,
            UpgradeCatalog.physicalResLabel, UpgradeCatalog.acidResLabel, UpgradeCatalog.mediumGunsLabel, UpgradeCatalog.bigGunsLabel };
    }

    public static final void paint(Graphics g) {
        // Nothing is drawn while the panel is fully hidden.
        if (slide >= hiddenSlide) {
            return;
        }
        int top = panelY + slide;
        int listTop = baseY + slide;
        g.setClip(0, 0, screenW, screenH);
        g.drawImage(panelImage, panelX, top, Graphics.TOP | Graphics.LEFT);

        // the six columns, one picture each from the guns strip
        int cellW = (panelWidth - 12) / COLUMNS;
        // cellW leaves a 6-pixel margin on each side, so a panel 228 wide gives cells 36 wide;
        // each cell is as high as the guns strip.
        int cellH = gunsImage.getHeight();
        int cellY = top + (tabsHeight - cellH >> 1);
        for (int col = 0; col < COLUMNS; col++) {
            int cellX = panelX + 6 + col * cellW;
            g.setClip(cellX, cellY, cellW, cellH);
            // The strip is shifted left by col pictures and clipped to the cell, so only picture
            // col shows, centred horizontally in its cell.
            g.drawImage(gunsImage, cellX + (cellW - gunWidth >> 1) - col * gunWidth, cellY, Graphics.TOP | Graphics.LEFT);
            if (!UpgradeCatalog.isUnlocked(col)) {
                g.drawImage(lockImage, cellX + (cellW - lockImage.getWidth() >> 1), cellY + (cellH - lockImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(0, 0, screenW, screenH);
        g.setColor(16777215);
        // A white outline around the chosen column, one pixel above and below its cell.
        g.drawRect(panelX + 6 + column * cellW, cellY - 1, cellW - 1, cellH + 1);

        // the commander speaks for the guns, the soldier for his own column; the display shows
        // the chosen upgrade and its level
        Image portrait = column < 5 ? commanderImage : soldierImage;
        // The portrait sits 6 pixels inside the panel's left edge, vertically centred in the list
        // row, with the data image 4 pixels to its right.
        g.drawImage(portrait, panelX + 6, listTop + (listHeight - portrait.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
        g.drawImage(dataImage, panelX + 10 + portrait.getWidth(), listTop + (listHeight - dataImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
        // The display is right-aligned 6 pixels inside the panel.
        int displayX = panelX + panelWidth - 6 - displayImage.getWidth();
        int displayY = listTop + (listHeight - displayImage.getHeight() >> 1);
        g.drawImage(displayImage, displayX, displayY, Graphics.TOP | Graphics.LEFT);
        // Centres two text lines, with a 2-pixel gap between them, inside the display.
        int lineY = displayY + (displayImage.getHeight() - (font.getHeight() << 1) - 2 >> 1);
        int[] levels = counts(column);
        int[] maxLevels = caps(column);
        g.setClip(displayX, displayY, displayImage.getWidth(), displayImage.getHeight());
        font.drawString(g, displayX + 6, lineY, labels()[labelIds[column][upgradeIndex]]);
        font.drawString(g, displayX + 6, lineY + font.getHeight() + 2, levels[upgradeIndex] + "/" + maxLevels[upgradeIndex]);
        g.setClip(0, 0, screenW, screenH);

        // the price line is the buy button; a locked column shows its unlock price
        String price = null;
        // The price sits in a 30-pixel band under the list row. A locked column shows its unlock
        // price with the lock drawn 4 pixels left of the centred text; an upgrade at its cap shows
        // no price.
        if (!UpgradeCatalog.isUnlocked(column)) {
            price = UpgradeCatalog.priceLabel + UpgradeCatalog.unlockPrices[column];
            g.drawImage(lockImage, panelX + (panelWidth - font.stringWidth(price) >> 1) - lockImage.getWidth() - 4, listTop + listHeight + (30 - lockImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
        } else if (levels[upgradeIndex] < maxLevels[upgradeIndex]) {
            price = UpgradeCatalog.priceLabel + costs(column)[upgradeIndex];
        }
        if (price != null) {
            font.drawString(g, panelX + (panelWidth - font.stringWidth(price) >> 1), listTop + listHeight + (30 - font.getHeight() >> 1), price);
        }

        // scroll arrows: lit while there is an upgrade that way
        int arrowX = panelX + (panelWidth - arrow.getWidth() >> 1);
        // One sprite is painted twice. The first copy, at the display's top right, is lit when an
        // earlier upgrade exists; the second, centred in a 16-pixel band below the price, is lit
        // when a later one exists.
        arrow.setFrame(upgradeIndex > 0 ? 1 : 0);
        arrow.setPosition(displayX + displayImage.getWidth() - arrow.getWidth() - 4, displayY + 4);
        arrow.paint(g);
        // With four upgrades and upgradeIndex 3, this lower arrow shows frame 0.
        arrow.setFrame(upgradeIndex < costs(column).length - 1 ? 1 : 0);
        arrow.setPosition(arrowX, listTop + listHeight + 30 + (16 - arrow.getHeight() >> 1));
        arrow.paint(g);
    }
}
