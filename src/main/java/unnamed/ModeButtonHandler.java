/*
 * Maps key presses to on-screen buttons and runs the action for whichever button the released key
 * selects. Each of the 51 buttons has a fixed key index in buttonKeys and a rectangle in
 * buttonBounds. enterMode picks the buttons that are live for a screen mode, refreshes the
 * rectangles through layoutButtons and flags only those buttons in buttonEnabled. handleRelease
 * then scans the live buttons against the pressed-key array, stores the winner in pressedIndex and
 * switches on it. Most actions end by calling enterMode or enableButtons, so the next release is
 * matched against the new screen's set; all of this state is static and shared by every call.
 */
package unnamed;

public final class ModeButtonHandler {
    /**
     * Number of button slots, and every per-button array is sized from it, so a new button index
     * must stay below 51 unless this count grows.
     */
    private static final int BTN_COUNT = 51;
    /**
     * Live flags, rewritten as a whole by enableButtons; only a flagged button can become
     * pressedIndex in handleRelease.
     */
    private static boolean[] buttonEnabled = new boolean[BTN_COUNT];
    /**
     * Key index, 0 to 13, that each button answers to, set once in the static block. Across all
     * the menus key 3 always leads to a moveUp, key 9 to a moveDown and key 6 to the menu's
     * selection action.
     */
    private static int[] buttonKeys = new int[BTN_COUNT];
    /**
     * Per-button rectangle as x, y, width, height, the same order as the TextWindow getTextX, getTextY,
     * getTotalWidth, getCapHeight values used for button 6. A slot that is never assigned keeps the
     * all-zero array made by this initializer.
     */
    private static int[][] buttonBounds = new int[BTN_COUNT][4];
    /**
     * Button chosen by the last handleRelease scan, or -1 when no live button matched a pressed
     * key; -1 reaches the default branch and does nothing.
     */
    private static int pressedIndex;
    /**
     * Row read from the main menu or the level menu when that menu's select button fires.
     */
    private static int selectedOption;
    /**
     * Cleared at the start of every handleRelease, so within one release the blink-counter resets
     * guarded by it always run.
     */
    private static boolean resetPending;

    /**
     * Recomputes the rectangles that depend on the current canvas size, menu positions and panel
     * layout, overwriting the static-block values for the same indices. Indices not listed here,
     * such as 0, 1, 2, 7, 50 and the menu-step buttons, keep what the static block set. With
     * canvasHeight 320, buttons 3 to 5 span y 296 to 320, a 24-pixel strip along the bottom.
     */
    public static final void layoutButtons() {
        buttonBounds[3] = new int[]{MainCanvas.centerX, MainCanvas.canvasHeight - 24, MainCanvas.centerX, 24};
        buttonBounds[4] = new int[]{MainCanvas.centerX, MainCanvas.canvasHeight - 24, MainCanvas.centerX, 24};
        buttonBounds[5] = new int[]{0, MainCanvas.canvasHeight - 24, MainCanvas.centerX, 24};
        buttonBounds[6] = new int[]{TextWindow.getTextX(), TextWindow.getTextY(), TextWindow.getTotalWidth(),
                TextWindow.getCapHeight()};
        buttonBounds[10] = new int[]{MainCanvas.mainMenu.getOriginX(), MainCanvas.mainMenu.getOriginY(),
                ListMenu.getWidth(), MainCanvas.mainMenu.getTotalHeight()};
        // Button 11 leaves a 40-pixel band at the top and 24 pixels at the bottom: with height 320
        // it covers y 40 to 296, ending just where the bottom strip of buttons 3 to 5 begins.
        buttonBounds[11] = new int[]{0, 40, MainCanvas.canvasWidth, MainCanvas.canvasHeight - 64};
        buttonBounds[25] = new int[]{MainCanvas.difficultyMenu.getOriginX(),
                MainCanvas.difficultyMenu.getOriginY(), ListMenu.getWidth(), MainCanvas.difficultyMenu.getTotalHeight()};
        buttonBounds[26] = new int[]{0, MainCanvas.canvasHeight - TextWindow.capHeight, MainCanvas.centerX,
                TextWindow.capHeight};
        buttonBounds[29] = new int[]{MainCanvas.startMenu.getOriginX(),
                MainCanvas.startMenu.getOriginY(), ListMenu.getWidth(), MainCanvas.startMenu.getTotalHeight()};
        // Thirds use integer division: a width of 240 gives 80-pixel columns at x 0 and x 80, and
        // a width of 241 still gives 80.
        buttonBounds[31] = new int[]{0, 0, MainCanvas.canvasWidth / 3, MainCanvas.canvasHeight};
        buttonBounds[32] = new int[]{MainCanvas.canvasWidth / 3, 0, MainCanvas.canvasWidth / 3, MainCanvas.canvasHeight};
        buttonBounds[33] = new int[]{MainCanvas.centerX, 0, MainCanvas.centerX, MainCanvas.canvasHeight};
        buttonBounds[34] = new int[]{0, 0, MainCanvas.centerX, MainCanvas.canvasHeight};
        buttonBounds[35] = new int[]{MainCanvas.centerX, 0, MainCanvas.centerX, MainCanvas.canvasHeight};
        buttonBounds[22] = new int[]{0, MainCanvas.canvasHeight - TextWindow.capHeight, MainCanvas.centerX,
                TextWindow.capHeight};
        buttonBounds[46] = new int[]{0, MainCanvas.canvasHeight - TextWindow.capHeight, MainCanvas.centerX,
                TextWindow.capHeight};
        // Buttons 13 and 14 split the panel into left and right halves; with panelWidth 150 each
        // half is 75 wide and button 14 starts at getPanelX() + 75.
        buttonBounds[13] = new int[]{MenuLayout.getPanelX(), MenuLayout.getPanelY(), MenuLayout.panelWidth / 2,
                MenuLayout.getTabsHeight()};
        buttonBounds[14] = new int[]{MenuLayout.getPanelX()
                + MenuLayout.panelWidth / 2, MenuLayout.getPanelY(), MenuLayout.panelWidth / 2,
                MenuLayout.getTabsHeight()};
        // Buttons 15 to 17 stack vertically: 15 covers the list, 17 the 30-pixel band just below
        // it, and 16 a 16-pixel band that starts after that band, at getListY() + listHeight + 30.
        buttonBounds[15] = new int[]{MenuLayout.getPanelX(),
                MenuLayout.getListY(), MenuLayout.panelWidth,
                MenuLayout.listHeight};
        buttonBounds[16] = new int[]{MenuLayout.getPanelX(),
                MenuLayout.getListY() + MenuLayout.listHeight + 30,
                MenuLayout.panelWidth, 16};
        buttonBounds[17] = new int[]{MenuLayout.getPanelX(),
                MenuLayout.getListY() + MenuLayout.listHeight, MenuLayout.panelWidth,
                30};
        buttonBounds[39] = new int[]{0,
                MainCanvas.canvasHeight - TextWindow.capHeight,
                MainCanvas.centerX, TextWindow.capHeight};
        buttonBounds[40] = new int[]{0,
                MainCanvas.canvasHeight - TextWindow.capHeight,
                MainCanvas.centerX, TextWindow.capHeight};
        buttonBounds[41] = new int[]{MainCanvas.centerX,
                MainCanvas.canvasHeight - TextWindow.capHeight,
                MainCanvas.centerX, TextWindow.capHeight};
        buttonBounds[42] = new int[]{0, 0, MainCanvas.centerX, MainCanvas.canvasHeight};
        buttonBounds[43] = new int[]{MainCanvas.centerX, 0, MainCanvas.centerX, MainCanvas.canvasHeight};
    }

    /**
     * Chooses the live button set for a screen mode, recomputes every layout-dependent rectangle,
     * then flags that set. It does not change MainCanvas.mode: callers call MainCanvas.setMode
     * first when the mode itself should change, and the new-game paths into 104 only swap buttons.
     * For example enterMode(103) leaves buttons 3, 5 and 11 live, answering keys 1, 0 and 6.
     */
    public static final void enterMode(int modeCode) {
        System.out.println("enableButtonsForMode: " + modeCode);
        int[] buttons = null;
        switch (modeCode) {
            // Mode 99 makes the language list buttons 48 to 50 live; case 50 in handleRelease then
            // moves on to mode 100 with buttons 0 and 1.
            case 99:
                buttons = new int[]{48, 49, 50};
                break;
            case 101:
                buttons = new int[]{2};
                break;
            case 102:
                buttons = new int[]{10, 8, 9};
                break;
            case 103:
                // The play set 3, 5, 11 is also written out in cases 7 and 32 of
                // handleRelease, so a change here must be matched there.
                buttons = new int[]{3, 5, 11};
                break;
            case 104:
                buttons = new int[]{7};
                break;
            case 108:
                buttons = new int[]{27, 28, 29, 6};
                break;
            case 109:
                // Mode 109 pairs button 4 (key 1) with the panel buttons 12 to 17; case 33
                // re-enables exactly this list when a dialog returns to 109, so the two lists must
                // change together.
                buttons = new int[]{4, 12, 13, 14, 15, 16, 17};
                break;
            case 111:
                buttons = new int[]{18, 19, 20, 21, 22};
                break;
            case 112:
                buttons = new int[]{23, 24, 25, 26};
                break;
            case 115:
                buttons = new int[]{35};
                break;
            case 117:
                buttons = new int[]{36, 37, 38, 39};
                break;
            case 119:
                buttons = new int[]{42, 43};
                break;
            case 120:
                buttons = new int[]{44, 45, 46, 47};
                break;
            default:
                break;
        }
        // Rectangles are refreshed on every mode entry, so changes to canvas size or menu
        // positions made since the last entry are picked up before the new set goes live.
        layoutButtons();
        enableButtons(buttons);
    }

    /**
     * Replaces the live set rather than adding to it: all 51 flags are cleared first, then each
     * listed index is set. Duplicates in the list are harmless and an empty array leaves every
     * button off. An index outside 0 to 50 throws ArrayIndexOutOfBoundsException after the
     * clearing loop has already run. Unlike enterMode it does not refresh the rectangles.
     */
    public static final void enableButtons(int[] buttons) {
        for (int n = 0; n < BTN_COUNT; ++n) {
            ModeButtonHandler.buttonEnabled[n] = false;
        }
        for (int n = 0; n < buttons.length; ++n) {
            ModeButtonHandler.buttonEnabled[buttons[n]] = true;
        }
    }

    /**
     * Resolves which live button the current key state selects and runs its action. releasedKeys
     * is read at indices 0 to 13 for every live button, so it needs at least 14 entries whenever
     * any button is enabled. An action usually changes MainCanvas state, plays a sound and
     * installs the next button set.
     */
    public static final void handleRelease(boolean[] releasedKeys, int[] pointerXY) {
        // Reset before scanning, so a release that matches no live button leaves -1 and runs no
        // action.
        pressedIndex = -1;
        resetPending = false;
        // the last enabled button bound to a pressed key wins
        for (int n = 0; n < BTN_COUNT; ++n) {
            if (ModeButtonHandler.buttonEnabled[n]) {
                // Worked example: in mode 102 the live buttons are 8, 9 and 10 on keys 9, 3 and 6.
                // With releasedKeys[9] true, n = 8 matches, pressedIndex becomes 8 and the main
                // menu moves down. If keys 3 and 9 are both down, button 9 is scanned later and
                // wins.
                for (int m = 0; m < 14; ++m) {
                    if (releasedKeys[m] && buttonKeys[n] == m) {
                        pressedIndex = n;
                        break;
                    }
                }
            }
        }
        // A set flag swallows exactly this one release: the scan still ran and pressedIndex is
        // updated, but no action is taken and the flag is cleared for the next release.
        if (MainCanvas.focusGained) {
            MainCanvas.focusGained = false;
        } else {
            System.out.println("buttonReleasedIndex: " + pressedIndex + ", in mode: " + MainCanvas.mode);
            switch (pressedIndex) {
                // Buttons 0 and 1 are enabled by case 50: 0 turns sounds on and 1 turns them off,
                // and both then move to mode 101, where only button 2 is live.
                case 0:
                    MainCanvas.soundsEnabled = true;
                    MainCanvas.setMode(101);
                    MainMidlet.sound.setVolume(50);
                    MainMidlet.sound.play(15, 1);
                    // The options row 0 label is set from soundsEnabled, so it reads ON here and
                    // OFF in case 1.
                    MainCanvas.optionsMenu.setValue(0,
                            MainCanvas.soundsEnabled ? MainCanvas.texts.getString("ON") : MainCanvas.texts.getString("OFF"));
                    enterMode(101);
                    break;
                case 1:
                    MainCanvas.soundsEnabled = false;
                    MainMidlet.sound.setEnabled(false);
                    MainCanvas.setMode(101);
                    enterMode(101);
                    MainCanvas.optionsMenu.setValue(0,
                            MainCanvas.soundsEnabled ? MainCanvas.texts.getString("ON") : MainCanvas.texts.getString("OFF"));
                    break;
                case 2:
                    // Leaving mode 101 frees the cursor, effect buffers and cached image before
                    // the main menu is shown, then swaps sound 15 for sound 4, started with count
                    // -1 as at every return to the menu.
                    MainCanvas.setMode(102);
                    Resources.unloadImages(new int[]{Resources.imageDeveloperLogo, Resources.imageLogo});
                    EffectPool.releaseBuffers();
                    MainCanvas.shineImage = null;
                    System.gc();
                    MainCanvas.mainMenu.show();
                    MainMidlet.sound.stop(15);
                    MainMidlet.sound.play(4, -1);
                    enterMode(102);
                    break;
                case 3:
                    // Buttons 3 and 4 share key 1 and the same rectangle. This one acts only
                    // during mode 103, opening the upgrade panel in mode 109, whose set includes
                    // button 4.
                    if (MainCanvas.mode == 103) {
                        MainMidlet.sound.play(12, 1);
                        MainCanvas.setMode(109);
                        MenuLayout.open();
                        enterMode(109);
                        break;
                    }
                    break;
                case 4:
                    MainMidlet.sound.play(12, 1);
                    // Closes the upgrade panel and returns to mode 103; zeroing dialogReturnMode
                    // keeps a later dialog continue from routing back to mode 109.
                    MainCanvas.dialogReturnMode = 0;
                    MainCanvas.setMode(103);
                    MenuLayout.close();
                    MainCanvas.player.resume();
                    enterMode(103);
                    break;
                case 5:
                    // Acts only from mode 103: recentres the text window and opens the upgrade
                    // menu in mode 108, whose live buttons are 27, 28, 29 and 6.
                    if (MainCanvas.mode == 103) {
                        TextWindow.recenter();
                        MainCanvas.setMode(108);
                        MainCanvas.startMenu.show();
                        enterMode(108);
                        MainMidlet.sound.play(17, 1);
                    }
                    break;
                case 6:
                    // Button 6 covers the text window rectangle; from mode 108 it closes the
                    // upgrade menu back to play and resumes the player.
                    if (MainCanvas.mode == 108) {
                        MainCanvas.setMode(103);
                        MainCanvas.startMenu.hide();
                        MainCanvas.player.resume();
                        enterMode(103);
                        MainMidlet.sound.play(17, 1);
                    }
                    break;
                case 7:
                    // Button 7 is the only live button in mode 104 and spans the whole canvas; it
                    // acts only once Resources.groupLoaded and levelReady are both true. When
                    // LootTable.state is neither 1 nor 2, a full enterMode(103) refreshes the
                    // layout and returns; for states 1 and 2 the same three buttons are enabled
                    // without a layout refresh.
                    if (Resources.groupLoaded && MainCanvas.levelReady) {
                        MainCanvas.menuReturn = false;
                        if (LootTable.state != 1 && LootTable.state != 2) {
                            enterMode(103);
                            return;
                        }
                        enableButtons(new int[]{3, 5, 11});
                    }
                    break;
                case 8:
                    MainCanvas.mainMenu.moveDown();
                    break;
                case 9:
                    MainCanvas.mainMenu.moveUp();
                    break;
                case 10:
                    layoutButtons();
                    ModeButtonHandler.selectedOption = MainCanvas.mainMenu.getSelected();
                    // Acts only on an enabled row and only while no exit is pending; with
                    // pressFiveVisible set, the else branch below finishes the exit instead.
                    if (MainCanvas.mainMenu.isItemEnabled(ModeButtonHandler.selectedOption)
                            && !MainCanvas.pressFiveVisible) {
                        // Blink counters of all three menus are reset before the action; the path
                        // through the inner switch resets them again before returning.
                        if (!ModeButtonHandler.resetPending) {
                            MainCanvas.mainMenu.resetBlinkCounters();
                            MainCanvas.optionsMenu.resetBlinkCounters();
                            MainCanvas.difficultyMenu.resetBlinkCounters();
                        }
                        if (MainCanvas.mainMenu.isItemEnabled(ModeButtonHandler.selectedOption)) {
                            switch (ModeButtonHandler.selectedOption) {
                                // Row 0 starts a game from scratch: the flags and LootTable.state
                                // are set, the screen is started for mode 103, and enterMode(104)
                                // installs the full-screen button 7 that waits for loading. The
                                // upgrade catalogue, ValueTable and HUD are set up again after the
                                // button swap, so values changed with ValueTable.setValue during
                                // the previous game are restored.
                                case 0:
                                    MainCanvas.newGameRequested = false;
                                    MainCanvas.continueRequested = true;
                                    MainCanvas.tutorialPending = false;
                                    LootTable.state = 1;
                                    MainMidlet.screen.startLoading(103);
                                    MainCanvas.loadPending = true;
                                    LevelMap.ready = false;
                                    enterMode(104);
                                    UpgradeCatalog.resetLevels();
                                    UpgradeCatalog.unlockDefaults();
                                    ValueTable.initValues();
                                    GameHud.resetAll();
                                    break;
                                case 1:
                                    // Row 1 opens the level menu in mode 112, with buttons 23 to
                                    // 26 live.
                                    MainCanvas.setMode(112);
                                    enterMode(112);
                                    break;
                                case 2:
                                    SaveManager saveManager;
                                    // Row 2 loads any saved counters before opening the name
                                    // entry and setting purchaseState 6.
                                    if (SaveManager.hasCounterRecord()) {
                                        saveManager = new SaveManager();
                                        saveManager = null;
                                        SaveManager.loadCounters();
                                        System.gc();
                                    }
                                    MainMidlet.screen.showNameEntry();
                                    MainCanvas.renderer.h();
                                    MainCanvas.purchaseState = 6;
                                    break;
                                case 3:
                                    // Row 3 needs leaderboard data: with entries present it opens
                                    // mode 120; without them only button 33 stays live and a
                                    // CANT_CONNECT dialog is shown, passing the current mode.
                                    if (MainCanvas.leaderboardEntries != null) {
                                        TextWindow.recenter();
                                        MainCanvas.setMode(120);
                                        MainCanvas.creditsMenu.show();
                                        enterMode(120);
                                        break;
                                    }
                                    enableButtons(new int[]{33});
                                    MainCanvas.showDialog(MainCanvas.texts.getString("CANT_CONNECT"), MainCanvas.mode, true);
                                    break;
                                case 4:
                                    // Row 4 opens the options menu in mode 111, with buttons 18 to
                                    // 22 live.
                                    MainCanvas.setMode(111);
                                    enterMode(111);
                                    break;
                                case 5:
                                    app.news.StoreClient.d();
                                    // hideNotify's release while the MIDlet is destroyed would
                                    // find this release's key still set and quit again
                                    MainCanvas.focusGained = true;
                                    MainMidlet.shutdown();
                                    break;
                                default:
                                    break;
                            }
                            MainCanvas.mainMenu.resetBlinkCounters();
                            MainCanvas.optionsMenu.resetBlinkCounters();
                            MainCanvas.difficultyMenu.resetBlinkCounters();
                            return;
                        }
                        break;
                    } else if (MainCanvas.pressFiveVisible) {
                        // Pending exit path: the same counter load as row 2, then
                        // renderer.i(), and the flag is cleared so the next release is
                        // handled normally.
                        SaveManager saveManager;
                        if (SaveManager.hasCounterRecord()) {
                            saveManager = new SaveManager();
                            saveManager = null;
                            SaveManager.loadCounters();
                            System.gc();
                        }
                        MainCanvas.renderer.i();
                        MainCanvas.pressFiveVisible = false;
                        return;
                    }
                    break;
                case 11:
                    // Button 11 covers the middle play area on key 6, and releasing it ends
                    // holding. When the player is in phase 3, Player.stopPlayback and stopping sound
                    // 20 end that state too. With no player the release is ignored.
                    if (MainCanvas.player != null) {
                        MainCanvas.player.setHolding(false);
                        if (MainCanvas.player.getPhase() == 3) {
                            Player.stopPlayback();
                            MainMidlet.sound.stop(20);
                        }
                        MainCanvas.player.holding = false;
                        break;
                    }
                    break;
                case 12:
                    // Button 12, the only button on key 13, resets the panel selection to row 0,
                    // column 0.
                    MenuLayout.select(0, 0);
                    break;
                case 13:
                    // Columns are kept within 0 to 5: at column 0 the left step does nothing and
                    // plays no sound, and at column 5 the right step does nothing because 6 is not
                    // below 6.
                    if (MenuLayout.getColumn() - 1 >= 0) {
                        MenuLayout.select(0, MenuLayout.getColumn() - 1);
                        MainMidlet.sound.play(13, 1);
                        break;
                    }
                    break;
                case 14:
                    if (MenuLayout.getColumn() + 1 < 6) {
                        MenuLayout.select(0, MenuLayout.getColumn() + 1);
                        MainMidlet.sound.play(13, 1);
                        break;
                    }
                    break;
                case 15:
                    // Buttons 15 and 16 move the upgrade index by one each way; this method
                    // applies no limit of its own.
                    MenuLayout.setUpgradeIndex(MenuLayout.getUpgradeIndex() - 1);
                    MainMidlet.sound.play(13, 1);
                    break;
                case 16:
                    MenuLayout.setUpgradeIndex(MenuLayout.getUpgradeIndex() + 1);
                    MainMidlet.sound.play(13, 1);
                    break;
                case 17:
                    // Buying uses the panel's current column and row and the money read from
                    // GameHud at the moment of release; the purchase sound plays after every buy
                    // call.
                    UpgradeCatalog.purchase(MenuLayout.getColumn(), MenuLayout.getRow(),
                            GameHud.getMoney());
                    MainMidlet.sound.play(14, 1);
                    break;
                case 18:
                    MainCanvas.optionsMenu.moveUp();
                    MainMidlet.sound.play(17, 1);
                    break;
                case 19:
                    MainCanvas.optionsMenu.moveDown();
                    MainMidlet.sound.play(17, 1);
                    break;
                case 20:
                    // Right step on the options menu: row 0 toggles sound, row 1 raises the volume
                    // by 25 (50 becomes 75), and row 2 toggles vibration, vibrating once when it
                    // turns on. In row 0 soundsEnabled is set to match the sound object's new
                    // enabled state.
                    switch (MainCanvas.optionsMenu.getSelected()) {
                        case 0:
                            if (MainMidlet.sound.isEnabled()) {
                                MainMidlet.sound.setEnabled(false);
                                MainCanvas.soundsEnabled = false;
                            } else {
                                MainMidlet.sound.setEnabled(true);
                                MainCanvas.soundsEnabled = true;
                            }
                            break;
                        case 1:
                            MainMidlet.sound
                                    .setVolume(MainMidlet.sound.getVolume(0) + 25);
                            break;
                        case 2:
                            if (MainCanvas.vibrationsEnabled) {
                                MainCanvas.vibrationsEnabled = false;
                            } else {
                                MainCanvas.vibrationsEnabled = true;
                                MainCanvas.vibrate();
                            }
                            break;
                        default:
                            break;
                    }
                    // All three option labels are rewritten after any change, so they show the
                    // sound object's actual enabled state and the number from getVolume(0), not
                    // only the row that was touched.
                    MainCanvas.optionsMenu.setValue(0,
                            MainMidlet.sound.isEnabled() ? MainCanvas.texts.getString("ON") : MainCanvas.texts.getString("OFF"));
                    MainCanvas.optionsMenu.setValue(1,
                            "" + MainMidlet.sound.getVolume(0));
                    MainCanvas.optionsMenu.setValue(2,
                            MainCanvas.vibrationsEnabled ? MainCanvas.texts.getString("ON") : MainCanvas.texts.getString("OFF"));
                    if (MainMidlet.sound.isEnabled()) {
                        MainMidlet.sound.play(16, 1);
                    }
                    break;
                case 21:
                    // Left step mirrors case 20, except that row 1 lowers the volume by 25 (50
                    // becomes 25); rows 0 and 2 toggle exactly as in case 20.
                    switch (MainCanvas.optionsMenu.getSelected()) {
                        case 0:
                            if (MainMidlet.sound.isEnabled()) {
                                MainMidlet.sound.setEnabled(false);
                                MainCanvas.soundsEnabled = false;
                            } else {
                                MainMidlet.sound.setEnabled(true);
                                MainCanvas.soundsEnabled = true;
                            }
                            break;
                        case 1:
                            MainMidlet.sound
                                    .setVolume(MainMidlet.sound.getVolume(0) - 25);
                            break;
                        case 2:
                            if (MainCanvas.vibrationsEnabled) {
                                MainCanvas.vibrationsEnabled = false;
                            } else {
                                MainCanvas.vibrationsEnabled = true;
                                MainCanvas.vibrate();
                            }
                            break;
                        default:
                            break;
                    }
                    MainCanvas.optionsMenu.setValue(0,
                            MainMidlet.sound.isEnabled() ? MainCanvas.texts.getString("ON") : MainCanvas.texts.getString("OFF"));
                    MainCanvas.optionsMenu.setValue(1,
                            "" + MainMidlet.sound.getVolume(0));
                    MainCanvas.optionsMenu.setValue(2,
                            MainCanvas.vibrationsEnabled ? MainCanvas.texts.getString("ON") : MainCanvas.texts.getString("OFF"));
                    MainMidlet.sound.play(16, 1);
                    break;
                case 22:
                    // Button 22 leaves the options menu for the main menu, restarting sound 4 only
                    // when sound is enabled.
                    MainCanvas.setMode(102);
                    enterMode(102);
                    if (MainMidlet.sound.isEnabled()) {
                        MainMidlet.sound.play(4, -1);
                    }
                    break;
                case 23:
                    MainCanvas.difficultyMenu.moveUp();
                    break;
                case 24:
                    MainCanvas.difficultyMenu.moveDown();
                    break;
                case 25:
                    // Button 25 starts the level chosen in the level menu. The score, catalogue
                    // and values are reset and sound 4 stopped before the enabled-row check below,
                    // so these resets apply whether or not a level is then started.
                    GameHud.resetScore();
                    MainCanvas.newGameRequested = true;
                    MainCanvas.continueRequested = false;
                    MainCanvas.tutorialPending = true;
                    LootTable.state = 1;
                    LootTable.multiplier = 1;
                    UpgradeCatalog.resetLevels();
                    UpgradeCatalog.unlockDefaults();
                    ValueTable.initValues();
                    GameHud.resetScore();
                    MainCanvas.player = null;
                    layoutButtons();
                    MainMidlet.sound.stop(4);
                    MainMidlet.sound.play(18, 1);
                    ModeButtonHandler.selectedOption = MainCanvas.difficultyMenu.getSelected();
                    if (!ModeButtonHandler.resetPending) {
                        MainCanvas.mainMenu.resetBlinkCounters();
                        MainCanvas.optionsMenu.resetBlinkCounters();
                        MainCanvas.difficultyMenu.resetBlinkCounters();
                    }
                    // An enabled row sets LootTable.difficulty to the row number for rows 0 to 2 (other
                    // rows leave it unchanged), then starts loading into mode 104 the same way as
                    // the main menu's new-game row.
                    if (MainCanvas.difficultyMenu.isItemEnabled(ModeButtonHandler.selectedOption)) {
                        switch (MainCanvas.difficultyMenu.getSelected()) {
                            case 0:
                                LootTable.difficulty = 0;
                                break;
                            case 1:
                                LootTable.difficulty = 1;
                                break;
                            case 2:
                                LootTable.difficulty = 2;
                                break;
                            default:
                                break;
                        }
                        MainMidlet.screen.startLoading(103);
                        MainCanvas.loadPending = true;
                        LevelMap.ready = false;
                        enterMode(104);
                        return;
                    }
                    break;
                case 26:
                    // Button 26 returns from the level menu to the main menu.
                    MainCanvas.setMode(102);
                    MainCanvas.mainMenu.show();
                    enterMode(102);
                    break;
                case 27:
                    MainCanvas.startMenu.moveUp();
                    break;
                case 28:
                    MainCanvas.startMenu.moveDown();
                    break;
                case 29:
                    // Upgrade menu row 0 saves record "B" with its flag set, marks menuReturn and
                    // rebuilds screens and menus while returning to the main menu in mode 102. Row
                    // 1 clears pendingOverlay and opens mode 117 or the CANT_CONNECT dialog, like
                    // the main menu's row 3 but into mode 117.
                    switch (MainCanvas.startMenu.getSelected()) {
                        case 0: {
                            SaveManager saveManager;
                            (saveManager = new SaveManager()).saveGame("B");
                            saveManager.saveFlag(true);
                            System.gc();
                            MainCanvas.menuReturn = true;
                            MainCanvas.setMode(102);
                            MainCanvas.mainMenu.show();
                            enterMode(102);
                            MainCanvas.initSkin();
                            MainCanvas.initMenus();
                            MainMidlet.sound.play(4, -1);
                            return;
                        }
                        case 1:
                            MainCanvas.pendingOverlay = false;
                            if (MainCanvas.leaderboardEntries != null) {
                                TextWindow.recenter();
                                MainCanvas.setMode(117);
                                MainCanvas.creditsMenu.show();
                                enterMode(117);
                            } else {
                                enableButtons(new int[]{33});
                                MainCanvas.showDialog(MainCanvas.texts.getString("CANT_CONNECT"), MainCanvas.mode, true);
                            }
                            MainMidlet.sound.play(4, -1);
                            break;
                        default:
                            break;
                    }
                    break;
                case 30:
                    break;
                case 31:
                    // Buttons 31 and 32 hand over to each other: 31 skips the typing and leaves
                    // only 32 live, and 32 resets the mode and restores the play buttons 3, 5 and
                    // 11.
                    MainCanvas.skipTyping();
                    enableButtons(new int[]{32});
                    break;
                case 32:
                    MainCanvas.resetMode();
                    enableButtons(new int[]{3, 5, 11});
                    break;
                case 33:
                    // Button 33 continues from a dialog, and dialogReturnMode picks the next
                    // buttons: 109 re-enables the upgrade panel set and requests a redraw, and any
                    // other mode (the game, main menu, pause menu or a store) is re-entered with
                    // its own set and a fresh layout.
                    MainCanvas.restoreDialogMode();
                    System.out.println(
                            "PRESSED CONTINUE_FROM_DIALOG_WINDOW MainCanvas.lastModeForDialogWindowMode: "
                                    + MainCanvas.dialogReturnMode);
                    if (MainCanvas.dialogReturnMode == 109) {
                        MainCanvas.redrawDialog = true;
                        enableButtons(new int[]{4, 12, 13, 14, 15, 16, 17});
                    } else if (MainCanvas.dialogReturnMode == 117) {
                        enterMode(117);
                    } else if (MainCanvas.dialogReturnMode == 119) {
                        enterMode(119);
                    } else {
                        enterMode(MainCanvas.dialogReturnMode);
                    }
                    break;
                case 34:
                    MainCanvas.restoreDialogMode();
                    // After restoring the dialog mode, opens the leaderboard list in mode 117 or,
                    // with no entries, the CANT_CONNECT dialog with only button 33 live.
                    if (MainCanvas.leaderboardEntries != null) {
                        TextWindow.recenter();
                        MainCanvas.setMode(117);
                        MainCanvas.creditsMenu.show();
                        enterMode(117);
                    } else {
                        enableButtons(new int[]{33});
                        MainCanvas.showDialog(MainCanvas.texts.getString("CANT_CONNECT"), MainCanvas.mode, true);
                    }
                    break;
                case 35: {
                    // Button 35, live alone in mode 115, opens the name entry, moves the score into
                    // savedScore and zeroes the HUD score, then saves record "B" without calling
                    // saveFlag.
                    MainMidlet.screen.showNameEntry();
                    MainCanvas.savedScore = GameHud.getScore();
                    GameHud.score = 0;
                    SaveManager saveManager;
                    (saveManager = new SaveManager()).saveGame("B");
                    System.gc();
                    break;
                }
                case 36:
                    MainCanvas.creditsMenu.moveUp();
                    break;
                case 37:
                    MainCanvas.creditsMenu.moveDown();
                    break;
                case 38:
                    // Finds the first leaderboard entry whose getRank() parses to the selected row
                    // plus one, hands it to renderer and sets purchaseState from that number: 1
                    // gives 2, 2 gives 3, 3 gives 4, and anything else leaves purchaseState alone.
                    // With row 1 selected, the entry parsing to 2 is used and purchaseState becomes 3.
                    // Integer.parseInt throws NumberFormatException on a non-numeric value. Sound
                    // 4 restarts whether or not a match was found.
                    for (int n = 0; n < MainCanvas.leaderboardEntries.length; ++n) {
                        if (Integer.parseInt(MainCanvas.leaderboardEntries[n].getRank()) == MainCanvas.creditsMenu
                                .getSelected() + 1) {
                            MainCanvas.renderer
                                    .a(MainCanvas.leaderboardEntries[n]);
                            switch (Integer.parseInt(MainCanvas.leaderboardEntries[n].getRank())) {
                                case 1:
                                    MainCanvas.purchaseState = 2;
                                    break;
                                case 2:
                                    MainCanvas.purchaseState = 3;
                                    break;
                                case 3:
                                    MainCanvas.purchaseState = 4;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                    }
                    MainMidlet.sound.play(4, -1);
                    break;
                case 39:
                    // Button 39 leaves a text window and reopens the screen recorded in
                    // dialogReturnMode: 108, 117 and 0 all reopen the upgrade menu in mode 108,
                    // and 109 reopens the panel in mode 109. Any other value changes no mode, but
                    // the redraw flag, recentre and sound still happen.
                    MainCanvas.redrawBackground = true;
                    TextWindow.recenter();
                    System.out
                            .println(
                                    "MainCanvas.lastModeForDialogWindowMode: " + MainCanvas.dialogReturnMode);
                    if (MainCanvas.dialogReturnMode == 108) {
                        MainCanvas.setMode(108);
                        MainCanvas.startMenu.show();
                        enterMode(108);
                    } else if (MainCanvas.dialogReturnMode == 109) {
                        MainCanvas.setMode(109);
                        enterMode(109);
                    } else if (MainCanvas.dialogReturnMode == 117) {
                        MainCanvas.setMode(108);
                        MainCanvas.startMenu.show();
                        enterMode(108);
                    }
                    // Checked apart from the chain above; 0 is not one of that chain's values, so
                    // the two never both run.
                    if (MainCanvas.dialogReturnMode == 0) {
                        MainCanvas.setMode(108);
                        MainCanvas.startMenu.show();
                        enterMode(108);
                    }
                    MainMidlet.sound.play(17, 1);
                    break;
                case 40:
                    // Button 40 returns to mode 102 without calling mainMenu.show.
                    MainCanvas.setMode(102);
                    enterMode(102);
                    break;
                case 41:
                    if (MainCanvas.nickname == null) {
                        return;
                    }
                    break;
                case 42:
                    // Button 42 picks the first entry whose getRank() parses to 4, passes it
                    // to renderer and sets purchaseState 1; with no such entry nothing changes.
                    for (int n = 0; n < MainCanvas.leaderboardEntries.length; ++n) {
                        if (Integer.parseInt(MainCanvas.leaderboardEntries[n].getRank()) == 4) {
                            MainCanvas.renderer
                                    .a(MainCanvas.leaderboardEntries[n]);
                            MainCanvas.purchaseState = 1;
                            return;
                        }
                    }
                    break;
                case 43: {
                    // Button 43 applies adjust(-5) to the player, returns to play in mode 103,
                    // resets the loot target and multiplier, and saves record "B" with its flag
                    // cleared, the opposite of upgrade-menu row 0, which sets it.
                    MainCanvas.player.adjust(-5);
                    MainCanvas.setMode(103);
                    enterMode(103);
                    LootTable.target = 0;
                    LootTable.multiplier = 1;
                    SaveManager tempSound;
                    (tempSound = new SaveManager()).saveGame("B");
                    tempSound.saveFlag(false);
                    System.gc();
                    break;
                }
                case 44:
                    // In mode 120 key 9 (button 44) moves down and key 3 (button 45) moves up, the
                    // same key pairing as the other menus even though the button indices are
                    // reversed.
                    MainCanvas.creditsMenu.moveDown();
                    break;
                case 45:
                    MainCanvas.creditsMenu.moveUp();
                    break;
                case 46:
                    MainCanvas.setMode(102);
                    enterMode(102);
                    break;
                case 47:
                    // Same lookup as case 38 against the same creditsMenu selection; mode 120
                    // reaches it through button 47 and mode 117 through button 38.
                    for (int n = 0; n < MainCanvas.leaderboardEntries.length; ++n) {
                        if (Integer.parseInt(MainCanvas.leaderboardEntries[n].getRank()) == MainCanvas.creditsMenu
                                .getSelected() + 1) {
                            MainCanvas.renderer
                                    .a(MainCanvas.leaderboardEntries[n]);
                            switch (Integer.parseInt(MainCanvas.leaderboardEntries[n].getRank())) {
                            case 1:
                                MainCanvas.purchaseState = 2;
                                break;
                            case 2:
                                MainCanvas.purchaseState = 3;
                                break;
                            case 3:
                                MainCanvas.purchaseState = 4;
                                break;
                            default:
                                break;
                            }
                            break;
                        }
                    }
                    MainMidlet.sound.play(4, -1);
                    break;
                case 48:
                    MainCanvas.languageMenu.moveUp();
                    break;
                case 49:
                    MainCanvas.languageMenu.moveDown();
                    break;
                case 50:
                    // Rows 0 to 5 each set the text resource path and build a new renderer
                    // from StoreClient.a with a number for that language; any other row keeps both as
                    // they were.
                    switch (MainCanvas.languageMenu.getSelected()) {
                    case 0:
                        TextResources.path = "/lang/en/s.bin";
                        MainCanvas.renderer = app.news.StoreClient.a(MainMidlet.instance, 1);
                        break;
                    case 1:
                        TextResources.path = "/lang/es/s.bin";
                        MainCanvas.renderer = app.news.StoreClient.a(MainMidlet.instance, 4);
                        break;
                    case 2:
                        TextResources.path = "/lang/de/s.bin";
                        MainCanvas.renderer = app.news.StoreClient.a(MainMidlet.instance, 2);
                        break;
                    case 3:
                        TextResources.path = "/lang/it/s.bin";
                        MainCanvas.renderer = app.news.StoreClient.a(MainMidlet.instance, 3);
                        break;
                    case 4:
                        TextResources.path = "/lang/fr/s.bin";
                        MainCanvas.renderer = app.news.StoreClient.a(MainMidlet.instance, 6);
                        break;
                    case 5:
                        TextResources.path = "/lang/pt/s.bin";
                        MainCanvas.renderer = app.news.StoreClient.a(MainMidlet.instance, 8);
                        break;
                    default:
                        break;
                    }
                    // Texts are reloaded and menus rebuilt after the path change, so every label
                    // uses the new language. Only buttons 0 and 1 are then live and the mode
                    // becomes 100; enterMode is not called, so the rectangles are not refreshed
                    // here.
                    MainCanvas.texts.loadText();
                    MainCanvas.renderer.a((app.news.Lifecycle) MainMidlet.screen);
                    MainCanvas.renderer.a((app.news.SelectionListener) MainMidlet.screen);
                    System.out.println("spravilo tequillu");
                    MainCanvas.initMenus();
                    enableButtons(new int[]{0, 1});
                    MainCanvas.setMode(100);
                    break;
                default:
                    break;
            }
        }
    }

    static {
        // Gives every button its key and the rectangles that do not depend on a mode's menu,
        // reading MainCanvas sizes and menus when the class is first used. Those fields must
        // already be set by then, since a null mainMenu, difficultyMenu or startMenu would throw
        // during class initialisation. layoutButtons later refreshes most of these rectangles.
        buttonKeys[48] = 3;
        buttonKeys[49] = 9;
        buttonKeys[50] = 6;
        // Buttons 50 and 7 each cover the whole canvas.
        ModeButtonHandler.buttonBounds[50] = new int[]{0, 0,
                MainCanvas.canvasWidth, MainCanvas.canvasHeight};
        // Throughout this table, buttons on key 0 sit on the left half or left third of the canvas
        // and buttons on key 1 sit on the right half.
        buttonKeys[0] = 0;
        ModeButtonHandler.buttonBounds[0] = new int[]{0, 0,
                MainCanvas.centerX, MainCanvas.canvasHeight};
        buttonKeys[1] = 1;
        ModeButtonHandler.buttonBounds[1] = new int[]{
                MainCanvas.centerX, 0, MainCanvas.centerX,
                MainCanvas.canvasHeight};
        buttonKeys[2] = 1;
        ModeButtonHandler.buttonBounds[2] = new int[]{
                MainCanvas.centerX, 0, MainCanvas.centerX,
                MainCanvas.canvasHeight};
        buttonKeys[3] = 1;
        ModeButtonHandler.buttonBounds[3] = new int[]{
                MainCanvas.centerX, MainCanvas.canvasHeight - 24,
                MainCanvas.centerX, 24};
        buttonKeys[4] = 1;
        ModeButtonHandler.buttonBounds[4] = new int[]{
                MainCanvas.centerX, MainCanvas.canvasHeight - 24,
                MainCanvas.centerX, 24};
        buttonKeys[5] = 0;
        ModeButtonHandler.buttonBounds[5] = new int[]{0,
                MainCanvas.canvasHeight - 24, MainCanvas.centerX, 24};
        buttonKeys[6] = 0;
        ModeButtonHandler.buttonBounds[6] = new int[]{TextWindow.getTextX(),
                TextWindow.getTextY(), TextWindow.getTotalWidth(), TextWindow.getCapHeight()};
        buttonKeys[7] = 6;
        ModeButtonHandler.buttonBounds[7] = new int[]{0, 0,
                MainCanvas.canvasWidth, MainCanvas.canvasHeight};
        // Menu step buttons such as 8 and 9 get a key only, so their rectangles stay all zero.
        buttonKeys[8] = 9;
        buttonKeys[9] = 3;
        buttonKeys[10] = 6;
        ModeButtonHandler.buttonBounds[10] = new int[]{
                MainCanvas.mainMenu.getOriginX(), MainCanvas.mainMenu.getOriginY(),
                ListMenu.getWidth(), MainCanvas.mainMenu.getTotalHeight()};
        buttonKeys[11] = 6;
        ModeButtonHandler.buttonBounds[11] = new int[]{0, 40,
                MainCanvas.canvasWidth, MainCanvas.canvasHeight - 64};
        buttonKeys[12] = 13;
        buttonKeys[13] = 5;
        ModeButtonHandler.buttonBounds[13] = new int[]{
                MenuLayout.getPanelX(), MenuLayout.getPanelY(),
                MenuLayout.panelWidth / 2, MenuLayout.getTabsHeight()};
        buttonKeys[14] = 7;
        ModeButtonHandler.buttonBounds[14] = new int[]{
                MenuLayout.getPanelX() + MenuLayout.panelWidth / 2,
                MenuLayout.getPanelY(), MenuLayout.panelWidth / 2,
                MenuLayout.getTabsHeight()};
        buttonKeys[15] = 3;
        ModeButtonHandler.buttonBounds[15] = new int[]{
                MenuLayout.getPanelX(), MenuLayout.getListY(),
                MenuLayout.panelWidth, MenuLayout.listHeight};
        buttonKeys[16] = 9;
        ModeButtonHandler.buttonBounds[16] = new int[]{
                MenuLayout.getPanelX(),
                MenuLayout.getListY() + MenuLayout.listHeight + 30,
                MenuLayout.panelWidth, 16};
        buttonKeys[17] = 6;
        ModeButtonHandler.buttonBounds[17] = new int[]{
                MenuLayout.getPanelX(),
                MenuLayout.getListY() + MenuLayout.listHeight,
                MenuLayout.panelWidth, 30};
        buttonKeys[18] = 3;
        buttonKeys[19] = 9;
        buttonKeys[20] = 7;
        buttonKeys[21] = 5;
        buttonKeys[22] = 0;
        ModeButtonHandler.buttonBounds[22] = new int[]{0,
                MainCanvas.canvasHeight - TextWindow.capHeight,
                MainCanvas.centerX, TextWindow.capHeight};
        buttonKeys[45] = 3;
        buttonKeys[44] = 9;
        buttonKeys[47] = 6;
        buttonKeys[46] = 0;
        ModeButtonHandler.buttonBounds[46] = new int[]{0,
                MainCanvas.canvasHeight - TextWindow.capHeight,
                MainCanvas.centerX, TextWindow.capHeight};
        buttonKeys[23] = 3;
        buttonKeys[24] = 9;
        buttonKeys[25] = 6;
        ModeButtonHandler.buttonBounds[25] = new int[]{
                MainCanvas.difficultyMenu.getOriginX(), MainCanvas.difficultyMenu.getOriginY(),
                ListMenu.getWidth(), MainCanvas.difficultyMenu.getTotalHeight()};
        buttonKeys[26] = 0;
        ModeButtonHandler.buttonBounds[26] = new int[]{0,
                MainCanvas.canvasHeight - TextWindow.capHeight,
                MainCanvas.centerX, TextWindow.capHeight};
        buttonKeys[27] = 3;
        buttonKeys[28] = 9;
        buttonKeys[29] = 6;
        ModeButtonHandler.buttonBounds[29] = new int[]{
                MainCanvas.startMenu.getOriginX(), MainCanvas.startMenu.getOriginY(),
                ListMenu.getWidth(), MainCanvas.startMenu.getTotalHeight()};
        buttonKeys[30] = 6;
        buttonKeys[31] = 0;
        ModeButtonHandler.buttonBounds[31] = new int[]{
                0, 0, MainCanvas.canvasWidth / 3,
                MainCanvas.canvasHeight};
        buttonKeys[32] = 6;
        ModeButtonHandler.buttonBounds[32] = new int[]{
                MainCanvas.canvasWidth / 3, 0,
                MainCanvas.canvasWidth / 3,
                MainCanvas.canvasHeight};
        buttonKeys[33] = 1;
        ModeButtonHandler.buttonBounds[33] = new int[]{
                MainCanvas.centerX, 0,
                MainCanvas.centerX, MainCanvas.canvasHeight};
        buttonKeys[34] = 0;
        ModeButtonHandler.buttonBounds[34] = new int[]{0, 0,
                MainCanvas.centerX, MainCanvas.canvasHeight};
        buttonKeys[35] = 1;
        ModeButtonHandler.buttonBounds[35] = new int[]{
                MainCanvas.centerX, 0,
                MainCanvas.centerX, MainCanvas.canvasHeight};
        buttonKeys[36] = 3;
        buttonKeys[37] = 9;
        buttonKeys[38] = 6;
        buttonKeys[39] = 0;
        ModeButtonHandler.buttonBounds[39] = new int[]{0,
                MainCanvas.canvasHeight - TextWindow.capHeight,
                MainCanvas.centerX, TextWindow.capHeight};
        buttonKeys[40] = 0;
        ModeButtonHandler.buttonBounds[40] = new int[]{0,
                MainCanvas.canvasHeight - TextWindow.capHeight,
                MainCanvas.centerX, TextWindow.capHeight};
        buttonKeys[41] = 1;
        ModeButtonHandler.buttonBounds[41] = new int[]{
                MainCanvas.centerX,
                MainCanvas.canvasHeight - TextWindow.capHeight,
                MainCanvas.centerX, TextWindow.capHeight};
        buttonKeys[42] = 0;
        ModeButtonHandler.buttonBounds[42] = new int[]{0, 0,
                MainCanvas.centerX, MainCanvas.canvasHeight};
        buttonKeys[43] = 1;
        ModeButtonHandler.buttonBounds[43] = new int[]{
                MainCanvas.centerX, 0, MainCanvas.centerX,
                MainCanvas.canvasHeight};
        // pressedIndex starts at -1, the value for no button, until the first release.
        ModeButtonHandler.pressedIndex = -1;
        ModeButtonHandler.resetPending = false;
    }
}
