public final class Upgrades
{
  public static final int[] unlockCosts       = { 0, 4000, 6000, 5000, 6000 };
  
  public static final int[] level0Caps        = { 4, 4, 4, 4 };
  public static int[]       level0Counts      = { 0, 0, 0, 0 };
  public static final int[] level0Costs      = { 700, 350, 500, 1000 };

  public static final int[] level1Caps        = { 4, 3, 3, 3, 3 };
  public static int[]       level1Counts      = { 0, 0, 0, 0, 0 };
  public static final int[] level1Costs      = { 500, 1000, 1000, 500, 800 };

  public static final int[] level2Caps        = { 4, 4, 3, 3, 3, 3 };
  public static int[]       level2Counts      = { 0, 0, 0, 0, 0, 0 };
  public static final int[] level2Costs      = { 1000, 900, 700, 1500, 2000, 4000 };

  public static final int[] level3Caps        = { 4, 3, 3, 3 };
  public static int[]       level3Counts      = { 0, 0, 0, 0 };
  public static final int[] level3Costs      = { 1000, 400, 1500, 1200 };

  public static final int[] level4Caps        = { 4, 3, 3 };
  public static int[]       level4Counts      = { 0, 0, 0 };
  public static final int[] level4Costs      = { 1000, 350, 1200 };
  
  public static final int[] level5Caps        = { 5, 3, 5, 5, 3, 3 };
  public static int[]       level5Counts      = { 0, 0, 0, 0, 0, 0 };
  public static final int[] level5Costs      = { 2000, 5000, 3000, 3000, 5000, 7000 };
  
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
  
  private static boolean[]  unlocked          = new boolean[6];

  public static final void resetCounts()
  {
    level0Counts = new int[]{ 0, 0, 0, 0};
    level1Counts = new int[]{ 0, 0, 0, 0, 0};
    level2Counts = new int[]{ 0, 0, 0, 0, 0, 0};
    level3Counts = new int[]{ 0, 0, 0, 0};
    level4Counts = new int[]{ 0, 0, 0};
    level5Counts = new int[]{ 0, 0, 0, 0, 0, 0};
  }

  public static final void resetUnlocks()
  {
    unlocked = new boolean[6];
    unlocked[0] = true;
    unlocked[5] = true;
  }

  public static final boolean isUnlocked(int category)
  {
    return unlocked[category];
  }

  private static void warnInsufficientMoney()
  {
    SceneRouter.setActiveGroups(new int[]{ 33 });
    MainCanvas.showMessage("Insufficient money.", MainCanvas.gameState);
  }

  public static final void purchase(int category, int level, int money)
  {
    new StringBuffer().append("1: ").append(category).toString();
    new StringBuffer().append("1: ").append(level).toString();
    if (level < 0) level = 0;

    if (!unlocked[category]) {
      new StringBuffer().append("2: ").append(category).toString();
      switch (category) {
        case 0:
          if (level >= level0Caps.length)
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
    switch (category) {
      case 0:
        if (level < 0 || level >= level0Costs.length)
          break;
        if (unlocked[0]) {
          if (money - level0Costs[level] < 0) {
            warnInsufficientMoney();
            break;
          }
          if (level0Counts[level] >= level0Caps[level])
            break;
          HudPanel.addMoney(-level0Costs[level]);
          level0Counts[level]++;
          switch (level) {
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
        if (level < 0 || level >= level1Costs.length)
          break;
        if (unlocked[1]) {
          if (money - level1Costs[level] < 0) {
            warnInsufficientMoney();
            break;
          }
          if (level1Counts[level] >= level1Caps[level])
            break;
          HudPanel.addMoney(-level1Costs[level]);
          level1Counts[level]++;
          switch (level) {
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
        if (level < 0 || level >= level2Costs.length)
          break;
        if (unlocked[2]) {
          if (money - level2Costs[level] < 0) {
            warnInsufficientMoney();
            break;
          }
          if (level2Counts[level] >= level2Caps[level])
            break;
          HudPanel.addMoney(-level2Costs[level]);
          level2Counts[level]++;
          switch (level) {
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
          ScoreBoard.resetTargets();
        }
        break;
      case 3:
        if (level < 0 || level >= level3Costs.length)
          break;
        if (unlocked[3]) {
          if (money - level3Costs[level] < 0) {
            warnInsufficientMoney();
            break;
          }
          if (level3Counts[level] >= level3Caps[level])
            break;
          HudPanel.addMoney(-level3Costs[level]);
          level3Counts[level]++;
          switch (level) {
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
        if (level < 0 || level >= level4Costs.length)
          break;
        if (unlocked[4]) {
          if (money - level4Costs[level] < 0) {
            warnInsufficientMoney();
            break;
          }
          if (level4Counts[level] >= level4Caps[level])
            break;
          HudPanel.addMoney(-level4Costs[level]);
          level4Counts[level]++;
          switch (level) {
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
        if (level < 0 || level >= level5Costs.length)
          return;
        if (unlocked[5]) {
          if (money - level5Costs[level] < 0) {
            warnInsufficientMoney();
            return;
          }
          if (level5Counts[level] >= level5Caps[level])
            break;
          HudPanel.addMoney(-level5Costs[level]);
          level5Counts[level]++;
          switch (level) {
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
