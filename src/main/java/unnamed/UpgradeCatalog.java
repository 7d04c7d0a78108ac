/*
 * Holds the store's upgrade data as static arrays per group: for each upgrade index, a maximum
 * level, the bought level and a cost. It also keeps an unlock price for groups 1 to 4 and an
 * unlock flag for each group. purchase is the single buying path: on a locked group it tries to
 * unlock it, and on an unlocked group it checks funds and the level cap, charges through
 * GameHud.addMoney, raises the level and applies a fixed effect to ValueTable, CombatManager or
 * the player. Any payment that falls short opens the no-money dialog through showNoMoney, and
 * unlockDefaults and resetLevels restore the starting flags and counts.
 */
package unnamed;

public final class UpgradeCatalog {

    /**
     * Indexed by group number; purchase reads only entries 1 to 4, since it has no unlock branch
     * for groups 0 and 5.
     */
    public static final int[] unlockPrices = {0, 9000, 12000, 20000, 25000};
    /**
     * Each group has three parallel arrays, MaxLevels, Levels and Costs, with one slot per upgrade
     * index. purchase rejects any index not below the Costs length, and the three lengths agree in
     * every group, so that check also covers the other two arrays.
     */
    public static final int[] group0MaxLevels = {4, 4, 4, 4};
    /**
     * The level arrays are not final because resetLevels swaps in fresh zeroed arrays; a reference
     * taken before a reset keeps pointing at the old counts.
     */
    public static int[] group0Levels = {0, 0, 0, 0};
    public static final int[] group0Costs = {900, 550, 700, 1200};
    public static final int[] group1MaxLevels = {4, 3, 3, 3, 3};
    public static int[] group1Levels = {0, 0, 0, 0, 0};
    public static final int[] group1Costs = {700, 1200, 1200, 700, 1000};
    public static final int[] group2MaxLevels = {4, 4, 3, 3, 3, 3};
    public static int[] group2Levels = {0, 0, 0, 0, 0, 0};
    public static final int[] group2Costs = {1200, 1100, 900, 1700, 2300, 4300};
    public static final int[] group3MaxLevels = {4, 3, 3, 3};
    public static int[] group3Levels = {0, 0, 0, 0};
    public static final int[] group3Costs = {1200, 2000, 1700, 1400};
    public static final int[] group4MaxLevels = {4, 3, 3};
    public static int[] group4Levels = {0, 0, 0};
    public static final int[] group4Costs = {2000, 1050, 2000};
    /**
     * Caps here go up to 5 levels, and this is the only level array that resetLevels leaves alone.
     */
    public static final int[] group5MaxLevels = {5, 3, 5, 5, 3, 3};
    public static int[] group5Levels = {0, 0, 0, 0, 0, 0};
    public static final int[] group5Costs = {3500, 6500, 4000, 4000, 10000, 10000};
    public static String damageLabel = "Damage";
    public static String splashDamageLabel = "Splash damage";
    public static String rangeLabel = "Range";
    public static String splashRangeLabel = "Splash range";
    public static String boltDamageLabel = "Bolt damage";
    public static String unconsciousTimeLabel = "Unconscious time";
    public static String chargingTimeLabel = "Charging time";
    public static String boltCountLabel = "Bolt count";
    public static String speedLabel = "Speed";
    public static String coolingLabel = "Cooling";
    public static String healthLabel = "Health";
    public static String armorLabel = "Armor";
    public static String physicalResLabel = "Physical res.";
    public static String acidResLabel = "Acid res.";
    public static String mediumGunsLabel = "Medium guns";
    public static String bigGunsLabel = "Big guns";
    /**
     * Ends with a space so that a price number can be appended directly.
     */
    public static String priceLabel = "Price: ";
    /**
     * One flag per group, indexed 0 to 5; each starts false until unlockDefaults or a successful
     * unlock sets it.
     */
    public static boolean[] unlocked = new boolean[6];

    /**
     * Zeroes the bought levels of groups 0 to 4 only. Effects already added to ValueTable,
     * CombatManager or the player are not undone, and group5Levels and the unlock flags are left
     * as they are.
     */
    public static final void resetLevels() {
        group0Levels = new int[]{0, 0, 0, 0};
        group1Levels = new int[]{0, 0, 0, 0, 0};
        group2Levels = new int[]{0, 0, 0, 0, 0, 0};
        group3Levels = new int[]{0, 0, 0, 0};
        group4Levels = new int[]{0, 0, 0};
    }

    /**
     * Replaces the flags so that only groups 0 and 5 are open, relocking any group unlocked
     * earlier; these are the two groups purchase has no unlock branch for.
     */
    public static final void unlockDefaults() {
        unlocked = new boolean[6];
        unlocked[0] = true;
        unlocked[5] = true;
    }

    /**
     * An index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
     */
    public static final boolean isUnlocked(int groupIndex) {
        return unlocked[groupIndex];
    }

    /**
     * Used by every short payment in purchase: it enables buttons 33 and 34, shows the
     * NO_MONEY_STORE text over the current MainCanvas mode, and marks the dialog and background
     * for repainting.
     */
    private static void showNoMoney() {
        ModeButtonHandler.enableButtons(new int[]{33, 34});
        MainCanvas.showDialog(MainCanvas.texts.getString("NO_MONEY_STORE"), MainCanvas.mode, false);
        MainCanvas.redrawDialog = true;
        MainCanvas.redrawBackground = true;
    }

    /**
     * playerMoney is only compared, never stored, while the charge goes through GameHud.addMoney
     * with a negative amount; the caller must pass the balance GameHud holds, or the check and the
     * deduction disagree. A groupIndex outside 0 to 5 throws at the unlock lookup before anything
     * else happens.
     */
    public static final void purchase(int groupIndex, int upgradeIndex, int playerMoney) {
        // A negative upgrade index is treated as index 0 instead of being rejected.
        if (upgradeIndex < 0) {
            upgradeIndex = 0;
        }
        if (!unlocked[groupIndex]) {
            // a locked group can only be bought as a whole
            // Locked groups 0 and 5 cannot be unlocked here, so calls for them return without
            // effect. Groups 1-4 unlock for unlockPrices[group] regardless of upgradeIndex.
            switch (groupIndex) {
                case 0:
                    if (upgradeIndex >= group0MaxLevels.length) {
                        return;
                    }
                    break;
                case 1:
                    // A price is affordable when money minus price is zero or more, so exactly
                    // 9000 unlocks group 1 and leaves a balance of 0.
                    if (playerMoney - unlockPrices[1] >= 0) {
                        unlocked[1] = true;
                        GameHud.addMoney(-unlockPrices[1]);
                    } else {
                        showNoMoney();
                    }
                    // Unlocking buys no level; the first upgrade in the group takes a second call.
                    return;
                case 2:
                    if (playerMoney - unlockPrices[2] >= 0) {
                        unlocked[2] = true;
                        GameHud.addMoney(-unlockPrices[2]);
                    } else {
                        showNoMoney();
                    }
                    return;
                case 3:
                    if (playerMoney - unlockPrices[3] >= 0) {
                        unlocked[3] = true;
                        GameHud.addMoney(-unlockPrices[3]);
                    } else {
                        showNoMoney();
                    }
                    return;
                case 4:
                    if (playerMoney - unlockPrices[4] >= 0) {
                        unlocked[4] = true;
                        GameHud.addMoney(-unlockPrices[4]);
                    } else {
                        showNoMoney();
                    }
                    return;
                default:
                    break;
            }
            return;
        } else {
            switch (groupIndex) {
                case 0:
                    // An index outside the cost table returns without charging or showing any
                    // dialog.
                    if (upgradeIndex >= 0 && upgradeIndex < group0Costs.length) {
                        if (unlocked[0]) {
                            // Funds are checked before the level cap: an unaffordable upgrade
                            // shows the no-money dialog even when already maxed, while an
                            // affordable maxed one does nothing.
                            if (playerMoney - group0Costs[upgradeIndex] >= 0) {
                                if (group0Levels[upgradeIndex] < group0MaxLevels[upgradeIndex]) {
                                    // The charge and the level increase happen only when both
                                    // checks pass, and always before the effect is applied.
                                    GameHud.addMoney(-group0Costs[upgradeIndex]);
                                    group0Levels[upgradeIndex]++;
                                    switch (upgradeIndex) {
                                        case 0:
                                            // Each level adds a fixed step to a ValueTable entry
                                            // addressed by group and field, and the counter only
                                            // caps how many times; buying upgrade 0 all four times
                                            // adds 40 to entry (0, 1).
                                            ValueTable.setValue(0, 1, ValueTable.getValue(0, 1) + 10);
                                            break;
                                        case 1:
                                            ValueTable.setValue(0, 4, ValueTable.getValue(0, 4) + 20);
                                            break;
                                        case 2:
                                            // Steps can be negative: at its cap of 4 levels, this
                                            // lowers entry (0, 3) by 140.
                                            ValueTable.setValue(0, 3, ValueTable.getValue(0, 3) - 35);
                                            break;
                                        case 3:
                                            // This upgrade writes the static Player field directly
                                            // instead of a ValueTable entry; four levels add 8.
                                            Player.physicalResistance += 2;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } else {
                                showNoMoney();
                            }
                        }
                        return;
                    } else {
                        return;
                    }
                case 1: {
                    if (upgradeIndex >= 0 && upgradeIndex < group1Costs.length) {
                        if (unlocked[1]) {
                            if (playerMoney - group1Costs[upgradeIndex] >= 0) {
                                if (group1Levels[upgradeIndex] < group1MaxLevels[upgradeIndex]) {
                                    GameHud.addMoney(-group1Costs[upgradeIndex]);
                                    group1Levels[upgradeIndex]++;
                                    switch (upgradeIndex) {
                                        case 0:
                                            // Group 1 follows the same checks; entry (1, 1) gains
                                            // 28 per level, 112 at the cap of 4.
                                            ValueTable.setValue(1, 1, ValueTable.getValue(1, 1) + 28);
                                            break;
                                        case 1:
                                            // These two write CombatManager fields directly, each
                                            // capped at 3 levels, so splashDamage gains at most 45
                                            // here and splashRange at most 3.
                                            CombatManager.splashDamage += 15;
                                            break;
                                        case 2:
                                            CombatManager.splashRange++;
                                            break;
                                        case 3:
                                            ValueTable.setValue(1, 4, ValueTable.getValue(1, 4) + 10);
                                            break;
                                        case 4:
                                            // Capped at 3 levels, this lowers entry (1, 3) by up
                                            // to 540.
                                            ValueTable.setValue(1, 3, ValueTable.getValue(1, 3) - 180);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } else {
                                showNoMoney();
                            }
                        }
                        return;
                    } else {
                        return;
                    }
                }
                case 2: {
                    if (upgradeIndex >= 0 && upgradeIndex < group2Costs.length) {
                        if (unlocked[2]) {
                            if (playerMoney - group2Costs[upgradeIndex] >= 0) {
                                if (group2Levels[upgradeIndex] < group2MaxLevels[upgradeIndex]) {
                                    GameHud.addMoney(-group2Costs[upgradeIndex]);
                                    group2Levels[upgradeIndex]++;
                                    switch (upgradeIndex) {
                                        case 0:
                                            // Group 2 mixes CombatManager fields and ValueTable
                                            // entries; at the caps, arcDamage gains 12,
                                            // arcStunTime 3000 and maxArcs 9, while chargeTime
                                            // drops by 51.
                                            CombatManager.arcDamage += 3;
                                            break;
                                        case 1:
                                            ValueTable.setValue(2, 1, ValueTable.getValue(2, 1) + 180);
                                            break;
                                        case 2:
                                            ValueTable.setValue(2, 4, ValueTable.getValue(2, 4) + 500);
                                            break;
                                        case 3:
                                            CombatManager.arcStunTime += 1000;
                                            break;
                                        case 4:
                                            CombatManager.chargeTime -= 17;
                                            break;
                                        case 5:
                                            CombatManager.maxArcs += 3;
                                            break;
                                        default:
                                            break;
                                    }
                                    // Only this group's purchases recompute CombatManager here, which
                                    // makes its bonus fields take effect at once.
                                    CombatManager.resetTargets();
                                }
                            } else {
                                showNoMoney();
                            }
                        }
                        return;
                    } else {
                        return;
                    }
                }
                case 3: {
                    if (upgradeIndex >= 0 && upgradeIndex < group3Costs.length) {
                        if (unlocked[3]) {
                            if (playerMoney - group3Costs[upgradeIndex] >= 0) {
                                if (group3Levels[upgradeIndex] < group3MaxLevels[upgradeIndex]) {
                                    GameHud.addMoney(-group3Costs[upgradeIndex]);
                                    group3Levels[upgradeIndex]++;
                                    switch (upgradeIndex) {
                                        case 0:
                                            // At the caps, entry (3, 1) gains 200, entry (3, 3)
                                            // drops by 120, Player.acidResistance rises by 120 and
                                            // entry (3, 4) by 90.
                                            ValueTable.setValue(3, 1, ValueTable.getValue(3, 1) + 50);
                                            break;
                                        case 1:
                                            ValueTable.setValue(3, 3, ValueTable.getValue(3, 3) - 40);
                                            break;
                                        case 2:
                                            Player.acidResistance += 40;
                                            break;
                                        case 3:
                                            ValueTable.setValue(3, 4, ValueTable.getValue(3, 4) + 30);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } else {
                                showNoMoney();
                            }
                        }
                        return;
                    } else {
                        return;
                    }
                }
                case 4: {
                    if (upgradeIndex >= 0 && upgradeIndex < group4Costs.length) {
                        if (unlocked[4]) {
                            if (playerMoney - group4Costs[upgradeIndex] >= 0) {
                                if (group4Levels[upgradeIndex] < group4MaxLevels[upgradeIndex]) {
                                    GameHud.addMoney(-group4Costs[upgradeIndex]);
                                    group4Levels[upgradeIndex]++;
                                    switch (upgradeIndex) {
                                        case 0:
                                            // At the caps, entry (4, 1) rises by up to 480, entry
                                            // (4, 3) falls by 180 and entry (4, 4) rises by 360.
                                            ValueTable.setValue(4, 1, ValueTable.getValue(4, 1) + 120);
                                            break;
                                        case 1:
                                            ValueTable.setValue(4, 3, ValueTable.getValue(4, 3) - 60);
                                            break;
                                        case 2:
                                            ValueTable.setValue(4, 4, ValueTable.getValue(4, 4) + 120);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } else {
                                showNoMoney();
                            }
                        }
                        return;
                    } else {
                        return;
                    }
                }
                case 5: {
                    if (upgradeIndex >= 0 && upgradeIndex < group5Costs.length) {
                        if (unlocked[5]) {
                            if (playerMoney - group5Costs[upgradeIndex] >= 0) {
                                if (group5Levels[upgradeIndex] < group5MaxLevels[upgradeIndex]) {
                                    GameHud.addMoney(-group5Costs[upgradeIndex]);
                                    group5Levels[upgradeIndex]++;
                                    switch (upgradeIndex) {
                                        case 0:
                                            // Health is read from the static Player.getHealth but
                                            // written through the MainCanvas.player instance; each
                                            // level adds 400, up to 2000 over 5 levels.
                                            MainCanvas.player.setHealth(Player.getHealth() + 400);
                                            break;
                                        case 1:
                                            // Armor, speed and cooling are read and written on the
                                            // same instance: armor gains 1 per level for up to 3
                                            // levels, and speed and cooling gain 7 per level for
                                            // up to 5 levels, so 35 each at the cap.
                                            MainCanvas.player.setArmor(MainCanvas.player.getArmor() + 1);
                                            break;
                                        case 2:
                                            MainCanvas.player.setSpeed(MainCanvas.player.getSpeed() + 7);
                                            break;
                                        case 3:
                                            MainCanvas.player.setCooling(MainCanvas.player.getCooling() + 7);
                                            break;
                                        case 4:
                                            // One purchase raises entry (0, 1) by 5, entry (1, 1)
                                            // by 14 and splashDamage by 7; over its 3 levels that
                                            // totals 15, 42 and 21, on top of the group 0 and 1
                                            // upgrades.
                                            ValueTable.setValue(0, 1, ValueTable.getValue(0, 1) + 5);
                                            ValueTable.setValue(1, 1, ValueTable.getValue(1, 1) + 14);
                                            CombatManager.splashDamage += 7;
                                            break;
                                        case 5:
                                            // Raises entries (2, 1), (3, 1) and (4, 1) by 1, 25
                                            // and 60 per level, at most 3, 75 and 180 over its 3
                                            // levels.
                                            ValueTable.setValue(2, 1, ValueTable.getValue(2, 1) + 1);
                                            ValueTable.setValue(3, 1, ValueTable.getValue(3, 1) + 25);
                                            ValueTable.setValue(4, 1, ValueTable.getValue(4, 1) + 60);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } else {
                                showNoMoney();
                                return;
                            }
                        }
                        // Unlike the other groups, this branch ends with break, which reaches the
                        // final return with the same outcome.
                        break;
                    } else {
                        return;
                    }
                }
                default:
                    break;
            }
            return;
        }
    }
}
