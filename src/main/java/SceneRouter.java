/*
 * Maps key presses and screen taps to game actions through 35 input groups. Each group has a key
 * index in groupKey and a hit rectangle {x, y, width, height} in groupBounds. showScreen arms the
 * groups for a screen code by recomputing the rectangles and flagging the listed groups in
 * groupActive. handleInput then finds one armed group, by pressed key or by tapped point, and its
 * switch changes MainCanvas state, drives the menus, map and high-score screen, and usually arms
 * the next screen's groups. Rectangles read layout from MainCanvas, FrameRenderer and MapView, so
 * those must hold valid sizes at class load and whenever refreshBounds runs.
 */
import javax.microedition.lcdui.Display;

public final class SceneRouter {
    /**
     * Which groups handleInput may match. Only setActiveGroups changes these flags.
     */
    private static boolean[] groupActive = new boolean[35];
    /**
     * Index into the keys array that triggers each group. All values lie in 0 to 13, matching the
     * 14 keys handleInput scans.
     */
    private static int[] groupKey = new int[35];
    /**
     * Hit rectangle per group as {left, top, width, height}. Groups never given one keep {0, 0, 0,
     * 0}, which only the point (0, 0) can hit.
     */
    private static int[][] groupBounds = new int[35][4];
    /**
     * Group matched by the last handleInput call, or -1 when none matched.
     */
    private static int hitIndex;
    private static int lastChoice;
    /**
     * True when the last input was a pointer. It then skips the blink resets done for key input.
     */
    private static boolean pointerMode;

    static {
        groupKey[0] = 0;
        // Computed once at class load from current screen sizes. Rows 0, 1, 2 and 7 are not
        // rebuilt by refreshBounds, so they keep these values.
        groupBounds[0] = new int[]{0, 0, MainCanvas.halfWidth, MainCanvas.screenHeight};
        groupKey[1] = 1;
        groupBounds[1] = new int[]{MainCanvas.halfWidth, 0, MainCanvas.halfWidth, MainCanvas.screenHeight};
        groupKey[2] = 1;
        groupBounds[2] = new int[]{MainCanvas.halfWidth, 0, MainCanvas.halfWidth, MainCanvas.screenHeight};
        groupKey[3] = 1;
        groupBounds[3] = new int[]{MainCanvas.halfWidth, MainCanvas.screenHeight - 24, MainCanvas.halfWidth, 24};
        groupKey[4] = 1;
        groupBounds[4] = new int[]{MainCanvas.halfWidth, MainCanvas.screenHeight - 24, MainCanvas.halfWidth, 24};
        groupKey[5] = 0;
        groupBounds[5] = new int[]{0, MainCanvas.screenHeight - 24, MainCanvas.halfWidth, 24};
        groupKey[6] = 0;
        groupBounds[6] = new int[]{FrameRenderer.getTextX(), FrameRenderer.getTextY(), FrameRenderer.getTotalWidth(), FrameRenderer.getCapHeight()};
        groupKey[7] = 6;
        groupBounds[7] = new int[]{0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight};
        groupKey[8] = 9;
        groupKey[9] = 3;
        groupKey[10] = 6;
        groupBounds[10] = new int[]{MainCanvas.gameMenu.getX(), MainCanvas.gameMenu.getY(), FrameRenderer.frameWidth, MainCanvas.gameMenu.getTotalHeight()};
        groupKey[11] = 6;
        groupBounds[11] = new int[]{0, 40, MainCanvas.screenWidth, MainCanvas.screenHeight - 64};
        groupKey[12] = 13;
        groupKey[13] = 5;
        groupBounds[13] = new int[]{MapView.getX(), MapView.getY(), MapView.width / 2, MapView.getTabsHeight()};
        groupKey[14] = 7;
        groupBounds[14] = new int[]{MapView.getX() + MapView.width / 2, MapView.getY(), MapView.width / 2, MapView.getTabsHeight()};
        groupKey[15] = 3;
        groupBounds[15] = new int[]{MapView.getX(), MapView.getBaseY(), MapView.width, MapView.rowHeight};
        groupKey[16] = 9;
        groupBounds[16] = new int[]{MapView.getX(), MapView.getBaseY() + MapView.rowHeight + 30, MapView.width, 16};
        groupKey[17] = 6;
        groupBounds[17] = new int[]{MapView.getX(), MapView.getBaseY() + MapView.rowHeight, MapView.width, 30};
        groupKey[18] = 3;
        groupKey[19] = 9;
        groupKey[20] = 7;
        groupKey[21] = 5;
        groupKey[22] = 0;
        groupBounds[22] = new int[]{0, MainCanvas.screenHeight - FrameRenderer.capHeight, MainCanvas.halfWidth, FrameRenderer.capHeight};
        groupKey[23] = 3;
        groupKey[24] = 9;
        groupKey[25] = 6;
        groupBounds[25] = new int[]{MainCanvas.difficultyMenu.getX(), MainCanvas.difficultyMenu.getY(), FrameRenderer.frameWidth, MainCanvas.difficultyMenu.getTotalHeight()};
        groupKey[26] = 0;
        groupBounds[26] = new int[]{0, MainCanvas.screenHeight - FrameRenderer.capHeight, MainCanvas.halfWidth, FrameRenderer.capHeight};
        groupKey[27] = 3;
        groupKey[28] = 9;
        groupKey[29] = 6;
        groupBounds[29] = new int[]{MainCanvas.pauseMenu.getX(), MainCanvas.pauseMenu.getY(), FrameRenderer.frameWidth, MainCanvas.pauseMenu.getTotalHeight()};
        groupKey[30] = 6;
        groupKey[31] = 0;
        groupBounds[31] = new int[]{0, 0, MainCanvas.screenWidth / 3, MainCanvas.screenHeight};
        groupKey[32] = 6;
        groupBounds[32] = new int[]{MainCanvas.screenWidth / 3, 0, MainCanvas.screenWidth / 3, MainCanvas.screenHeight};
        groupKey[33] = 1;
        groupBounds[33] = new int[]{MainCanvas.halfWidth, 0, MainCanvas.halfWidth, MainCanvas.screenHeight};
        groupKey[34] = 1;
        groupBounds[34] = new int[]{MainCanvas.halfWidth, 0, MainCanvas.halfWidth, MainCanvas.screenHeight};
        hitIndex = -1;
        pointerMode = false;
    }

    /**
     * Rebuilds every rectangle that depends on layout, so a changed screen size or moved menu
     * takes effect before the next pointer test.
     */
    public static final void refreshBounds() {
        groupBounds[3] = new int[]{MainCanvas.halfWidth, MainCanvas.screenHeight - 24, MainCanvas.halfWidth, 24};
        groupBounds[4] = new int[]{MainCanvas.halfWidth, MainCanvas.screenHeight - 24, MainCanvas.halfWidth, 24};
        groupBounds[5] = new int[]{0, MainCanvas.screenHeight - 24, MainCanvas.halfWidth, 24};
        groupBounds[6] = new int[]{FrameRenderer.getTextX(), FrameRenderer.getTextY(), FrameRenderer.getTotalWidth(), FrameRenderer.getCapHeight()};
        groupBounds[10] = new int[]{MainCanvas.gameMenu.getX(), MainCanvas.gameMenu.getY(), FrameRenderer.frameWidth, MainCanvas.gameMenu.getTotalHeight()};
        groupBounds[11] = new int[]{0, 40, MainCanvas.screenWidth, MainCanvas.screenHeight - 64};
        groupBounds[25] = new int[]{MainCanvas.difficultyMenu.getX(), MainCanvas.difficultyMenu.getY(), FrameRenderer.frameWidth, MainCanvas.difficultyMenu.getTotalHeight()};
        groupBounds[26] = new int[]{0, MainCanvas.screenHeight - FrameRenderer.capHeight, MainCanvas.halfWidth, FrameRenderer.capHeight};
        groupBounds[29] = new int[]{MainCanvas.pauseMenu.getX(), MainCanvas.pauseMenu.getY(), FrameRenderer.frameWidth, MainCanvas.pauseMenu.getTotalHeight()};
        groupBounds[31] = new int[]{0, 0, MainCanvas.screenWidth / 3, MainCanvas.screenHeight};
        groupBounds[32] = new int[]{MainCanvas.screenWidth / 3, 0, MainCanvas.screenWidth / 3, MainCanvas.screenHeight};
        groupBounds[33] = new int[]{MainCanvas.halfWidth, 0, MainCanvas.halfWidth, MainCanvas.screenHeight};
        groupBounds[34] = new int[]{MainCanvas.halfWidth, 0, MainCanvas.halfWidth, MainCanvas.screenHeight};
        groupBounds[22] = new int[]{0, MainCanvas.screenHeight - FrameRenderer.capHeight, MainCanvas.halfWidth, FrameRenderer.capHeight};
        groupBounds[13] = new int[]{MapView.getX(), MapView.getY(), MapView.width / 2, MapView.getTabsHeight()};
        groupBounds[14] = new int[]{MapView.getX() + MapView.width / 2, MapView.getY(), MapView.width / 2, MapView.getTabsHeight()};
        groupBounds[15] = new int[]{MapView.getX(), MapView.getBaseY(), MapView.width, MapView.rowHeight};
        groupBounds[16] = new int[]{MapView.getX(), MapView.getBaseY() + MapView.rowHeight + 30, MapView.width, 16};
        groupBounds[17] = new int[]{MapView.getX(), MapView.getBaseY() + MapView.rowHeight, MapView.width, 30};
    }

    /**
     * Each listed screen code arms its groups. For example, screen 103 arms groups 3, 5 and 11,
     * which answer keys 3, 0 and 6. Bounds are refreshed first so the armed rectangles match the
     * current layout.
     */
    public static final void showScreen(int screen) {
        int[] groups = null;
        switch (screen) {
            case 101:
                groups = new int[]{2};
                break;
            case 102:
                groups = new int[]{10, 8, 9};
                break;
            case 103:
                groups = new int[]{3, 5, 11};
                break;
            case 104:
                groups = new int[]{7};
                break;
            case 108:
                groups = new int[]{27, 28, 29, 6};
                break;
            case 109:
                groups = new int[]{4, 12, 13, 14, 15, 16, 17};
                break;
            case 111:
                groups = new int[]{18, 19, 20, 21, 22};
                break;
            case 112:
                groups = new int[]{23, 24, 25, 26};
                break;
            case 115:
                groups = new int[]{34};
                break;
        }
        refreshBounds();
        setActiveGroups(groups);
    }

    /**
     * Clears every flag before setting the listed ones, so the list fully replaces the armed set.
     * groups must be non-null and hold indices 0 to 34.
     */
    public static final void setActiveGroups(int[] groups) {
        for (int i = 0; i < 35; i++) {
            groupActive[i] = false;
        }

        for (int i = 0; i < groups.length; i++) {
            groupActive[groups[i]] = true;
        }
    }

    /**
     * keys, when given, must have at least 14 entries. A non-null keys array takes precedence, and
     * point is only used for hit tests when keys is null.
     */
    public static final void handleInput(boolean[] keys, int[] point) {
        hitIndex = -1;
        // Without a point, x and y stay -1, outside any rectangle whose corner is non-negative.
        int x = -1;
        int y = -1;
        if (point != null) {
            x = point[0];
            y = point[1];
        }

        if (keys != null) { // Key Mode
            pointerMode = false;
            for (int group = 0; group < 35; group++) {
                if (groupActive[group]) {
                    for (int key = 0; key < 14; key++) {
                        if (keys[key] && groupKey[group] == key) {
                            hitIndex = group;
                            // This break leaves only the key loop, so scanning goes on and a later
                            // armed group with a pressed key overwrites hitIndex. The
                            // highest-numbered match wins.
                            break;
                        }
                    }
                }
            }

        } else { // Pointer Mode
            pointerMode = true;
            for (int group = 0; group < 35; group++) {
                if (groupActive[group]) {
                    int left = groupBounds[group][0];
                    int top = groupBounds[group][1];
                    int w = groupBounds[group][2];
                    int h = groupBounds[group][3];
                    // Edges are inclusive, so x = left + w still counts as inside. Unlike key
                    // mode, the break here ends the scan, so the lowest-numbered containing group
                    // wins.
                    if (x >= left && x <= left + w && y >= top && y <= top + h) {
                        hitIndex = group;
                        refreshBounds();
                        break;
                    }
                }
            }
        }

        // Runs the action for the matched group. With no match hitIndex is -1 and no case runs.
        switch (hitIndex) {
            case 0:
                MainCanvas.setGameState(101);
                showScreen(101);
                break;
            case 1:
                MainCanvas.setGameState(101);
                showScreen(101);
                break;
            case 2:
                MainCanvas.setGameState(102);
                // Before leaving the intro, frees the logo images and the shimmer pixels, since
                // the menu no longer draws them.
                AssetLoader.unloadImages(new int[]{AssetLoader.imageDeveloperLogo, AssetLoader.imageLogo});
                ImageEffects.releaseBuffer();
                MainCanvas.shineImage = null;
                System.gc();
                MainCanvas.gameMenu.activate();
                showScreen(102);
                break;
            case 3:
                // Guarded by state so a stale press from another state does not open the map. The
                // map screen then arms groups 4 and 12 to 17.
                if (MainCanvas.gameState == 103) {
                    MainCanvas.setGameState(109);
                    MapView.open();
                    showScreen(109);
                }
                break;
            case 4:
                MainCanvas.setGameState(103);
                MapView.close();
                MainCanvas.player.resume();
                showScreen(103);
                break;
            case 5:
                if (MainCanvas.gameState == 103) {
                    FrameRenderer.recenter();
                    MainCanvas.setGameState(108);
                    MainCanvas.pauseMenu.activate();
                    showScreen(108);
                }
                break;
            case 6:
                if (MainCanvas.gameState == 108) {
                    MainCanvas.setGameState(103);
                    MainCanvas.pauseMenu.deactivate();
                    MainCanvas.player.resume();
                    showScreen(103);
                }
                break;
            case 7:
                // Only after both loading flags are set. Phases 1 and 2 re-arm the play groups
                // directly without showScreen, which also skips the bounds refresh.
                if (AssetLoader.groupLoaded && MainCanvas.loadingDone) {
                    MainCanvas.menuReady = false;
                    if (SpawnScheduler.phase != 1 && SpawnScheduler.phase != 2) {
                        showScreen(103);
                    } else {
                        setActiveGroups(new int[]{3, 5, 11});
                    }
                }
                break;
            case 8:
                MainCanvas.gameMenu.moveDown();
                break;
            case 9:
                MainCanvas.gameMenu.moveUp();
                break;
            case 10:
                refreshBounds();
                MainCanvas.tutorialPending = true;
                // Remembers the highlighted item so the tap below can be compared with it.
                lastChoice = MainCanvas.gameMenu.getSelectedIndex();
                // A disabled item, or a pending touch prompt, ends the press here; the prompt is
                // cleared so the next press is handled normally.
                if (!MainCanvas.gameMenu.isItemEnabled(lastChoice) || MainCanvas.showTouchPrompt) {
                    if (MainCanvas.showTouchPrompt) {
                        MainCanvas.showTouchPrompt = false;
                    }
                    break;
                }
                MainCanvas.gameMenu.selectItemAt(x, y);
                // Acts only when selectItemAt leaves the selection where it was. A tap on another
                // item therefore just moves the highlight, and a second tap on it confirms.
                if (lastChoice == MainCanvas.gameMenu.getSelectedIndex()) {
                    if (!pointerMode) {
                        MainCanvas.gameMenu.resetBlink();
                        MainCanvas.optionsMenu.resetBlink();
                        MainCanvas.difficultyMenu.resetBlink();
                    }

                    if (MainCanvas.gameMenu.isItemEnabled(lastChoice)) {
                        switch (lastChoice) {
                            case 0:
                                // Starting a game resets phase, wave multiplier, upgrades, prices
                                // and progress, and drops the player, then opens screen 112.
                                SpawnScheduler.phase = 1;
                                SpawnScheduler.waveMultiplier = 1;
                                MainCanvas.setGameState(112);
                                showScreen(112);
                                Upgrades.resetUnlocks();
                                Upgrades.resetLevels();
                                PriceTable.initTable();
                                HudPanel.resetProgress();
                                MainCanvas.player = null;
                                break;
                            case 1:
                                GameMidlet.gameCanvas.showHighScores();
                                break;
                            case 2:
                                MainCanvas.setGameState(111);
                                showScreen(111);
                                break;
                            case 3:
                                GameMidlet.exitGame();
                                break;
                        }
                        MainCanvas.gameMenu.resetBlink();
                        MainCanvas.optionsMenu.resetBlink();
                        MainCanvas.difficultyMenu.resetBlink();
                    }
                }
                break;
            case 11:
                if (MainCanvas.player != null) {
                    MainCanvas.player.setHolding(false);
                    if (MainCanvas.player.getState() == 3) {
                        Player.resetStatics();
                    }
                }
                break;
            case 12:
                MapView.select(0, 0);
                break;
            case 13:
                // Columns stay within 0 to 5: left stops at 0 and right stops at 5.
                if (MapView.getSelectedCol() - 1 >= 0) {
                    MapView.select(0, MapView.getSelectedCol() - 1);
                }
                break;
            case 14:
                if (MapView.getSelectedCol() + 1 < 6) {
                    MapView.select(0, MapView.getSelectedCol() + 1);
                }
                break;
            case 15:
                MapView.setPage(MapView.getPage() - 1);
                break;
            case 16:
                MapView.setPage(MapView.getPage() + 1);
                break;
            case 17:
                // Buys the upgrade at the map's selected column and row, passing the current
                // money.
                Upgrades.purchase(MapView.getSelectedCol(), MapView.getSelectedRow(), HudPanel.getMoney());
                break;
            case 18:
                MainCanvas.optionsMenu.moveUp();
                break;
            case 19:
                MainCanvas.optionsMenu.moveDown();
                break;
            case 20:
                // Menu items 0 and 2 both toggle vibration. Turning it on vibrates once as
                // feedback, and the other items change nothing.
                switch (MainCanvas.optionsMenu.getSelectedIndex()) {
                    case 0:
                        if (MainCanvas.vibrationEnabled) {
                            MainCanvas.vibrationEnabled = false;
                        } else {
                            MainCanvas.vibrationEnabled = true;
                            MainCanvas.vibrate();
                        }
                        break;
                    case 1:
                    default:
                        break;
                    case 2:
                        if (MainCanvas.vibrationEnabled) {
                            MainCanvas.vibrationEnabled = false;
                        } else {
                            MainCanvas.vibrationEnabled = true;
                            MainCanvas.vibrate();
                        }
                }

                // Item 0's label is rewritten on every press to match the vibration flag,
                // including presses on items that change nothing.
                MainCanvas.optionsMenu.setValue(0,
                        MainCanvas.vibrationEnabled ? MainCanvas.texts.getString("ON") : MainCanvas.texts.getString("OFF"));
                break;
            case 21:
                switch (MainCanvas.optionsMenu.getSelectedIndex()) {
                    case 0:
                        if (MainCanvas.vibrationEnabled) {
                            MainCanvas.vibrationEnabled = false;
                        } else {
                            MainCanvas.vibrationEnabled = true;
                            MainCanvas.vibrate();
                        }
                        break;
                    case 1:
                    default:
                        break;
                    case 2:
                        if (MainCanvas.vibrationEnabled) {
                            MainCanvas.vibrationEnabled = false;
                        } else {
                            MainCanvas.vibrationEnabled = true;
                            MainCanvas.vibrate();
                        }
                }

                MainCanvas.optionsMenu.setValue(0,
                        MainCanvas.vibrationEnabled ? MainCanvas.texts.getString("ON") : MainCanvas.texts.getString("OFF"));
                break;
            case 22:
                MainCanvas.setGameState(102);
                showScreen(102);
                break;
            case 23:
                MainCanvas.difficultyMenu.moveUp();
                break;
            case 24:
                MainCanvas.difficultyMenu.moveDown();
                break;
            case 25:
                refreshBounds();
                lastChoice = MainCanvas.difficultyMenu.getSelectedIndex();
                MainCanvas.difficultyMenu.selectItemAt(x, y);
                if (lastChoice == MainCanvas.difficultyMenu.getSelectedIndex()) {
                    if (!pointerMode) {
                        MainCanvas.gameMenu.resetBlink();
                        MainCanvas.optionsMenu.resetBlink();
                        MainCanvas.difficultyMenu.resetBlink();
                    }

                    if (MainCanvas.difficultyMenu.isItemEnabled(lastChoice)) {
                        // Difficulty item 0, 1 or 2 sets the same SpawnScheduler.difficulty value.
                        switch (MainCanvas.difficultyMenu.getSelectedIndex()) {
                            case 0:
                                SpawnScheduler.difficulty = 0;
                                break;
                            case 1:
                                SpawnScheduler.difficulty = 1;
                                break;
                            case 2:
                                SpawnScheduler.difficulty = 2;
                        }

                        // Starts loading toward state 103 and arms only group 7 through screen
                        // 104. Group 7 then waits for both loading flags before play input is
                        // armed.
                        GameMidlet.gameCanvas.enterLoadingMode(103);
                        MainCanvas.loadPending = true;
                        LevelGenerator.ready = false;
                        showScreen(104);
                    }
                }
                break;
            case 26:
                MainCanvas.setGameState(102);
                MainCanvas.gameMenu.activate();
                showScreen(102);
                break;
            case 27:
                break;
            case 28:
                break;
            case 29:
                // Item 0 leaves the pause menu for the main menu and rebuilds the menus. After the
                // inner switch, control runs on into case 30, whose break ends the outer switch.
                switch (MainCanvas.pauseMenu.getSelectedIndex()) {
                    case 0:
                        MainCanvas.menuReady = true;
                        MainCanvas.setGameState(102);
                        MainCanvas.gameMenu.activate();
                        showScreen(102);
                        MainCanvas.initMenus();
                    case 1:
                    default:
                        break;
                }
            case 30:
                break;
            case 31:
                // Skips the typed text, then arms only group 32 so the next input resets state and
                // restores the play groups.
                MainCanvas.skipTypedText();
                setActiveGroups(new int[]{32});
                break;
            case 32:
                MainCanvas.resetState();
                setActiveGroups(new int[]{3, 5, 11});
                break;
            case 33:
                MainCanvas.closeMessage();
                // Restores the map groups if the closed message came from state 109, otherwise the
                // play groups.
                if (MainCanvas.pendingMessageState == 109) {
                    setActiveGroups(new int[]{4, 12, 13, 14, 15, 16, 17});
                } else {
                    setActiveGroups(new int[]{3, 5, 11});
                }
                break;
            case 34:
                GameMidlet.gameCanvas.showHighScores();
                // In phase 1 the high-score page is reset to 0 first, then control runs into
                // default. The sum of score and money opens name entry only when it qualifies.
                switch (SpawnScheduler.phase) {
                    case 1:
                        GameMidlet.gameCanvas.highScores.resetPage(0);
                    default:
                        if (GameMidlet.gameCanvas.highScores.isQualifyingScore(HudPanel.getScore() + HudPanel.getMoney())) {
                            GameMidlet.gameCanvas.highScores.beginEntry(HudPanel.getScore() + HudPanel.getMoney());
                        }

                        Display.getDisplay(GameMidlet.instance).setCurrent(GameMidlet.gameCanvas.highScores);
                        GameMidlet.gameCanvas.highScores.render();
                        // Yields so other threads can run right after the high-score screen is
                        // shown and rendered.
                        Thread.yield();
                }
        }
    }
}
