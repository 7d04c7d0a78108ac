/*
 * Buys one upgrade through the shop screen's input handling, starting from fresh unlocks, levels,
 * prices and 1000 money. The expected money and level show which item the selection landed on.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MapViewTest {
   @Test
   public void theShopBuysTheChosenUpgradeWhenTheMoneyIsEnough() {
      Upgrades.resetUnlocks();
      Upgrades.resetLevels();
      PriceTable.initTable();
      HudPanel.resetProgress();
      HudPanel.addMoney(1000);
      MapView.select(0, 0);
      MainCanvas.setGameState(109);
      SceneRouter.showScreen(109);
      // A press at index 9 is expected to move the choice from item 0 to item 1 of group 0. The
      // cost and level asserted below are those of item 1.
      boolean[] down = new boolean[14];
      down[9] = true;
      SceneRouter.handleInput(down, null);
      boolean[] fire = new boolean[14];
      // Index 6 then buys the selected item; 1000 less its cost must remain.
      fire[6] = true;
      SceneRouter.handleInput(fire, null);
      assertEquals(1000 - Upgrades.group0Costs[1], HudPanel.getMoney());
      assertEquals(1, Upgrades.group0Levels[1]);
   }
}
