/*
 * Puts the main menu in mode 102 with STORE chosen and no leaderboard entries, opens the store to
 * get the mode 107 dialog, dismisses it, and checks that the menu takes keys again.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ModeButtonHandlerTest {
    private static void release(int key) {
        boolean[] keys = new boolean[14];
        keys[key] = true;
        ModeButtonHandler.handleRelease(keys, null);
    }

    @Test
    public void okOnTheCantConnectDialogGivesTheMainMenuItsKeysBack() throws Exception {
        TestDevice.start();
        MainCanvas.canvasWidth = 240;
        MainCanvas.canvasHeight = 320;
        MainCanvas.initSkin();
        MessageDialog.setFont(MainCanvas.font);
        MainCanvas.mainMenu.init(TextWindow.centeredX, 160, 3, MainCanvas.font, MainCanvas.largeFont,
                new String[] {"CONTINUE", "NEW GAME", "TOP SCORE", "STORE", "OPTIONS", "QUIT"}, null, 0);
        MainCanvas.leaderboardEntries = null;
        MainCanvas.pressFiveVisible = false;
        MainCanvas.setMode(102);
        ModeButtonHandler.enterMode(102);
        release(6); // STORE, with no product list loaded
        assertEquals(107, MainCanvas.mode);
        release(1); // the dialog's OK
        assertEquals(102, MainCanvas.mode);
        release(9);
        // Key 9 moving the choice from STORE at index 3 to OPTIONS at index 4 shows the menu, not
        // the dialog, now handles presses.
        assertEquals(4, MainCanvas.mainMenu.getSelected());
    }
}
