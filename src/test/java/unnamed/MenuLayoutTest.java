/*
 * Drives the upgrade panel by key releases. openPanel resets upgrade levels, sets the money,
 * switches to mode 109 and opens MenuLayout on item 0; release hands ModeButtonHandler a 14-entry
 * key array with one key down. One test buys with enough money, the other is refused.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import app.news.LeaderboardEntry;

public class MenuLayoutTest {
    private static void openPanel(int money) {
        MainMidlet.sound = new SoundManager(23);
        UpgradeCatalog.unlockDefaults();
        UpgradeCatalog.resetLevels();
        GameHud.setMoney(money);
        MainCanvas.setMode(109);
        MenuLayout.open();
        MenuLayout.select(0, 0);
        ModeButtonHandler.enterMode(109);
    }

    private static void release(int key) {
        boolean[] keys = new boolean[14];
        keys[key] = true;
        ModeButtonHandler.handleRelease(keys, null);
    }

    @Test
    public void buyingAnUpgradeSpendsTheMoneyAndRaisesItsLevel() {
        openPanel(2000);
        release(9);
        release(6);
        // The assertions expect key 9 to move to item 1 before key 6 buys it, leaving 2000 minus
        // group0Costs[1].
        assertEquals(2000 - UpgradeCatalog.group0Costs[1], GameHud.getMoney());
        assertEquals(1, UpgradeCatalog.group0Levels[1]);
    }

    @Test
    public void tooLittleMoneyOffersTheStore() throws Exception {
        TestDevice.start();
        MainCanvas.initSkin();
        MessageDialog.setFont(MainCanvas.font);
        openPanel(100);
        release(6);
        assertEquals(107, MainCanvas.mode);
        MainCanvas.leaderboardEntries = new LeaderboardEntry[0];
        release(0);
        assertEquals(117, MainCanvas.mode);
        // Neither the refusal nor the move to mode 117 spends money or raises item 0.
        assertEquals(100, GameHud.getMoney());
        assertEquals(0, UpgradeCatalog.group0Levels[0]);
    }
}
