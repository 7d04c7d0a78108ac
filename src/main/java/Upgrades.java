/**
 * Holds shop state for six groups of upgrades. Each group has parallel arrays of maximum level,
 * bought level and a flat per-level cost, and groups 1 to 4 also have a fee to unlock. purchase is
 * the single entry point: it either unlocks a locked group or buys one level, charges through
 * HudPanel, and applies the effect by changing PriceTable entries, ScoreBoard or Player fields, or
 * the current player. resetUnlocks must run before the first purchase, because the unlocked flags
 * start all false. The label strings name the upgrade values.
 */
public final class Upgrades
{
  /**
   * Fee to unlock each group, indexed by group; purchase reads entries 1 to 4.
   */
  public static final int[] unlockCosts       = { 0, 4000, 6000, 5000, 6000 };
  
  /**
   * A group's three arrays line up by upgrade index. Costs stay the same at every level, so
   * upgrade 1 here costs 4 × 350 = 1400 to max.
   */
  public static final int[] group0MaxLevels        = { 4, 4, 4, 4 };
  /**
   * resetLevels replaces these arrays rather than clearing them, so code holding an old array
   * keeps the old counts.
   */
  public static int[]       group0Levels      = { 0, 0, 0, 0 };
  public static final int[] group0Costs      = { 700, 350, 500, 1000 };

  public static final int[] group1MaxLevels        = { 4, 3, 3, 3, 3 };
  public static int[]       group1Levels      = { 0, 0, 0, 0, 0 };
  public static final int[] group1Costs      = { 500, 1000, 1000, 500, 800 };

  public static final int[] group2MaxLevels        = { 4, 4, 3, 3, 3, 3 };
  public static int[]       group2Levels      = { 0, 0, 0, 0, 0, 0 };
  public static final int[] group2Costs      = { 1000, 900, 700, 1500, 2000, 4000 };

  public static final int[] group3MaxLevels        = { 4, 3, 3, 3 };
  public static int[]       group3Levels      = { 0, 0, 0, 0 };
  public static final int[] group3Costs      = { 1000, 400, 1500, 1200 };

  public static final int[] group4MaxLevels        = { 4, 3, 3 };
  public static int[]       group4Levels      = { 0, 0, 0 };
  public static final int[] group4Costs      = { 1000, 350, 1200 };
  
  public static final int[] group5MaxLevels        = { 5, 3, 5, 5, 3, 3 };
  public static int[]       group5Levels      = { 0, 0, 0, 0, 0, 0 };
  public static final int[] group5Costs      = { 2000, 5000, 3000, 3000, 5000, 7000 };
  
  public static String damageLabel            = "Damage";
  public static String splashDamageLabel      = "Splash damage";
  public static String rangeLabel             = "Range";
  public static String splashRangeLabel       = "Splash range";
  public static String boltDamageLabel        = "Bolt damage";
  public static String unconsciousTimeLabel   = "Unconscious time";
  public static String chargingTimeLabel      = "Charging time";
  public static String boltCountLabel         = "Bolt count";
  public static String speedLabel             = "Speed";
  public static String coolingLabel           = "Cooling";
  public static String healthLabel            = "Health";
  public static String armorLabel             = "Armor";
  public static String physicalResLabel       = "Physical res.";
  public static String acidResLabel           = "Acid res.";
  public static String mediumGunsLabel        = "Medium guns";
  public static String bigGunsLabel           = "Big guns";
  public static String priceLabel             = "Price: ";
  
  /**
   * Starts all false; resetUnlocks opens groups 0 and 5 from the start.
   */
  private static boolean[]  unlocked          = new boolean[6];

  /**
   * Resets levels only; unlock flags and effects already applied to PriceTable, ScoreBoard and the
   * player stay as they are.
   */
  public static final void resetLevels()
  {
    group0Levels = new int[]{ 0, 0, 0, 0};
    group1Levels = new int[]{ 0, 0, 0, 0, 0};
    group2Levels = new int[]{ 0, 0, 0, 0, 0, 0};
    group3Levels = new int[]{ 0, 0, 0, 0};
    group4Levels = new int[]{ 0, 0, 0};
    group5Levels = new int[]{ 0, 0, 0, 0, 0, 0};
  }

  /**
   * Groups 1 to 4 must then be unlocked through purchase before their upgrades can be bought.
   */
  public static final void resetUnlocks()
  {
    unlocked = new boolean[6];
    unlocked[0] = true;
    unlocked[5] = true;
  }

  public static final boolean isUnlocked(int groupIndex)
  {
    return unlocked[groupIndex];
  }

  /**
   * Switches the active scene groups to the single group 33, then shows the message over the
   * current game state.
   */
  private static void warnInsufficientMoney()
  {
    SceneRouter.setActiveGroups(new int[]{ 33 });
    MainCanvas.showMessage("Insufficient money.", MainCanvas.gameState);
  }

  /**
   * money is the balance to check against; the charge itself goes through HudPanel.addMoney with a
   * negative amount. The test is money - cost < 0, so the balance must be at least the cost: 3999
   * cannot unlock group 1 at 4000.
   */
  public static final void purchase(int groupIndex, int upgradeIndex, int money)
  {
    // A negative index becomes 0, so the later < 0 checks never fire.
    if (upgradeIndex < 0) upgradeIndex = 0;

    // A call on a locked group only unlocks it and buys no level, so a second call is needed for
    // the upgrade. A locked group 0 or 5 just returns.
    if (!unlocked[groupIndex]) {
      switch (groupIndex) {
        case 0:
          if (upgradeIndex >= group0MaxLevels.length)
            return;
          break;
        case 1:
          if (money - unlockCosts[1] < 0) {
            warnInsufficientMoney();
            return;
          }
          unlocked[1] = true;
          HudPanel.addMoney(-unlockCosts[1]);
          break;
        case 2:
          if (money - unlockCosts[2] < 0) {
            warnInsufficientMoney();
            return;
          }
          unlocked[2] = true;
          HudPanel.addMoney(-unlockCosts[2]);
          break;
        case 3:
          if (money - unlockCosts[3] < 0) {
            warnInsufficientMoney();
            return;
          }
          unlocked[3] = true;
          HudPanel.addMoney(-unlockCosts[3]);
          break;
        case 4:
          if (money - unlockCosts[4] < 0) {
            warnInsufficientMoney();
            return;
          }
          unlocked[4] = true;
          HudPanel.addMoney(-unlockCosts[4]);
          break;
          default:
          break;
      }
      return;
    }
    switch (groupIndex) {
      case 0:
        // Each group branch follows the same order: index check, money check with a warning, level
        // cap, then the charge, the level increase and the effect. Money is checked before the
        // cap, so a maxed upgrade still warns when the balance is short.
        if (upgradeIndex < 0 || upgradeIndex >= group0Costs.length)
          break;
        if (unlocked[0]) {
          if (money - group0Costs[upgradeIndex] < 0) {
            warnInsufficientMoney();
            break;
          }
          if (group0Levels[upgradeIndex] >= group0MaxLevels[upgradeIndex])
            break;
          HudPanel.addMoney(-group0Costs[upgradeIndex]);
          group0Levels[upgradeIndex]++;
          // Each level moves one value by a fixed amount; for example, upgrade 2 lowers entry (0,
          // 3) by 40, so four levels lower it by 160.
          switch (upgradeIndex) {
            case 0:
              PriceTable.setValue(0, 1, PriceTable.getValue(0, 1) + 15);
              break;
            case 1:
              PriceTable.setValue(0, 4, PriceTable.getValue(0, 4) + 20);
              break;
            case 2:
              PriceTable.setValue(0, 3, PriceTable.getValue(0, 3) - 40);
              break;
            case 3:
              Player.physicalResistance = Player.physicalResistance + 2;
              break;
          }
        }
        break;
      case 1:
        if (upgradeIndex < 0 || upgradeIndex >= group1Costs.length)
          break;
        if (unlocked[1]) {
          if (money - group1Costs[upgradeIndex] < 0) {
            warnInsufficientMoney();
            break;
          }
          if (group1Levels[upgradeIndex] >= group1MaxLevels[upgradeIndex])
            break;
          HudPanel.addMoney(-group1Costs[upgradeIndex]);
          group1Levels[upgradeIndex]++;
          // Group 1 effects are split between its own PriceTable row and the ScoreBoard splash
          // values.
          switch (upgradeIndex) {
            case 0:
              PriceTable.setValue(1, 1, PriceTable.getValue(1, 1) + 14);
              break;
            case 1:
              ScoreBoard.splashDamage = ScoreBoard.splashDamage + 8;
              break;
            case 2:
              ScoreBoard.splashRange = ScoreBoard.splashRange + 1;
              break;
            case 3:
              PriceTable.setValue(1, 4, PriceTable.getValue(1, 4) + 10);
              break;
            case 4:
              PriceTable.setValue(1, 3, PriceTable.getValue(1, 3) - 200);
              break;
          }
        }
        break;
      case 2:
        if (upgradeIndex < 0 || upgradeIndex >= group2Costs.length)
          break;
        if (unlocked[2]) {
          if (money - group2Costs[upgradeIndex] < 0) {
            warnInsufficientMoney();
            break;
          }
          if (group2Levels[upgradeIndex] >= group2MaxLevels[upgradeIndex])
            break;
          HudPanel.addMoney(-group2Costs[upgradeIndex]);
          group2Levels[upgradeIndex]++;
          switch (upgradeIndex) {
            case 0:
              ScoreBoard.arcDamage = ScoreBoard.arcDamage + 2;
              break;
            case 1:
              PriceTable.setValue(2, 1, PriceTable.getValue(2, 1) + 90);
              break;
            case 2:
              PriceTable.setValue(2, 4, PriceTable.getValue(2, 4) + 500);
              break;
            case 3:
              ScoreBoard.arcStunTime = ScoreBoard.arcStunTime + 1000;
              break;
            case 4:
              ScoreBoard.chargeTime = ScoreBoard.chargeTime - 10;
              break;
            case 5:
              ScoreBoard.maxArcs = ScoreBoard.maxArcs + 1;
              break;
          }
          // Runs after any group 2 purchase, whichever value changed.
          ScoreBoard.resetTargets();
        }
        break;
      case 3:
        if (upgradeIndex < 0 || upgradeIndex >= group3Costs.length)
          break;
        if (unlocked[3]) {
          if (money - group3Costs[upgradeIndex] < 0) {
            warnInsufficientMoney();
            break;
          }
          if (group3Levels[upgradeIndex] >= group3MaxLevels[upgradeIndex])
            break;
          HudPanel.addMoney(-group3Costs[upgradeIndex]);
          group3Levels[upgradeIndex]++;
          // Upgrade 2 raises Player.acidResistance by 20 per level, 60 over its three levels.
          switch (upgradeIndex) {
            case 0:
              PriceTable.setValue(3, 1, PriceTable.getValue(3, 1) + 50);
              break;
            case 1:
              PriceTable.setValue(3, 3, PriceTable.getValue(3, 3) - 20);
              break;
            case 2:
              Player.acidResistance = Player.acidResistance + 20;
              break;
            case 3:
              PriceTable.setValue(3, 4, PriceTable.getValue(3, 4) + 30);
              break;
          }
        }
        break;
      case 4:
        if (upgradeIndex < 0 || upgradeIndex >= group4Costs.length)
          break;
        if (unlocked[4]) {
          if (money - group4Costs[upgradeIndex] < 0) {
            warnInsufficientMoney();
            break;
          }
          if (group4Levels[upgradeIndex] >= group4MaxLevels[upgradeIndex])
            break;
          HudPanel.addMoney(-group4Costs[upgradeIndex]);
          group4Levels[upgradeIndex]++;
          // Upgrade 1 lowers entry (4, 3) by 60 per level, 180 over all three.
          switch (upgradeIndex) {
            case 0:
              PriceTable.setValue(4, 1, PriceTable.getValue(4, 1) + 120);
              break;
            case 1:
              PriceTable.setValue(4, 3, PriceTable.getValue(4, 3) - 60);
              break;
            case 2:
              PriceTable.setValue(4, 4, PriceTable.getValue(4, 4) + 120);
              break;
          }
        }
        break;
      case 5:
        // Returns instead of breaking, which ends purchase the same way.
        if (upgradeIndex < 0 || upgradeIndex >= group5Costs.length)
          return;
        if (unlocked[5]) {
          if (money - group5Costs[upgradeIndex] < 0) {
            warnInsufficientMoney();
            return;
          }
          if (group5Levels[upgradeIndex] >= group5MaxLevels[upgradeIndex])
            break;
          HudPanel.addMoney(-group5Costs[upgradeIndex]);
          group5Levels[upgradeIndex]++;
          // Upgrades 0 to 3 change the current player through its setters; for example, five
          // health levels add 2000 to max health. Upgrades 4 and 5 raise values across several
          // groups at once.
          switch (upgradeIndex) {
            case 0:
              MainCanvas.player.setMaxHealth(Player.getMaxHealth() + 400);
              return;
            case 1:
              MainCanvas.player.setArmor(MainCanvas.player.getArmor() + 1);
              return;
            case 2:
              MainCanvas.player.setSpeed(MainCanvas.player.getSpeed() + 7);
              return;
            case 3:
              MainCanvas.player.setCooling(MainCanvas.player.getCooling() + 7);
              return;
            case 4:
              PriceTable.setValue(0, 1, PriceTable.getValue(0, 1) + 7);
              PriceTable.setValue(1, 1, PriceTable.getValue(1, 1) + 7);
              // Adds 4 splash damage on top of the 8 per level from group 1.
              ScoreBoard.splashDamage += 4;
              return;
            case 5:
              PriceTable.setValue(2, 1, PriceTable.getValue(2, 1) + 1);
              PriceTable.setValue(3, 1, PriceTable.getValue(3, 1) + 25);
              PriceTable.setValue(4, 1, PriceTable.getValue(4, 1) + 60);
              break;
          }
        }
        break;
        default:
          break;
    }
  }
}
