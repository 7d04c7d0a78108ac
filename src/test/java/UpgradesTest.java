/*
 * Resets unlocks, levels, prices and HUD progress, adds 100000 money, and buys upgrade 4 of group
 * 5 four times so it reaches its maximum level. It then checks that resetting the levels lets the
 * same upgrade be bought again from level 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class UpgradesTest {
   @Test
   public void aNewGameSellsTheLevelFiveUpgradesAgain() {
      Upgrades.resetUnlocks();
      Upgrades.resetLevels();
      PriceTable.initTable();
      HudPanel.resetProgress();
      HudPanel.addMoney(100000);
      for (int i = 0; i < 4; i++) {
         Upgrades.purchase(5, 4, HudPanel.getMoney());
      }
      assertEquals(Upgrades.group5MaxLevels[4], Upgrades.group5Levels[4]);
      Upgrades.resetLevels();
      Upgrades.purchase(5, 4, HudPanel.getMoney());
      assertEquals(1, Upgrades.group5Levels[4]);
   }
}
