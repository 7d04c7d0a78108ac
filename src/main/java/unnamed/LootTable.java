package unnamed;

public final class LootTable
{
    public static int difficulty = 0;
    public static int state = 0;
    private static int frameCounter = 0;
    private static int dispatchIndex = 0;
    private static int pick = 0;
    private static int slotTotal = 0;
    private static int splitIndex = 0;
    public static int multiplier = 1;
    public static int target = 0;
    private static int budgetSpent = 0;
    private static int enemyType = 0;
    private static int totalCount = 0;
    public static int[] typeCounts = new int[5];
    private static int enemyCost = 0;
    private static int singleTypeChance = 20;

    /**
     * Dispatches at most one enemy every 70 calls and stops once dispatchIndex reaches limit. Both
     * spawn lists hold flattened x,y pairs, so size >> 1 is a pair count.
     */
    public static final void dispatchNext(Enemy[] enemies, int limit)
    {
        if (dispatchIndex >= limit)
            return;
        if (++frameCounter >= 70)
        {
            frameCounter = 0;
            slotTotal = ((LevelMap.spawnPoints.size() >> 1) - 1) + (LevelMap.altSpawnPoints.size() >> 1);
            splitIndex = (LevelMap.spawnPoints.size() >> 1) - 1;
            pick = RandomUtil.nextNonNegative(slotTotal);

            // Example: 4 pairs in spawnPoints and 3 in altSpawnPoints give slotTotal 6 and
            // splitIndex 3. Pick 1 uses spawnPoints pair 1, and pick 4 uses altSpawnPoints pair 1
            // (elements 2 and 3).
            if (pick < splitIndex)
            {
                enemies[dispatchIndex].spawnAt(true, ((Integer)LevelMap.spawnPoints.elementAt(pick << 1)).intValue(), ((Integer)LevelMap.spawnPoints.elementAt((pick << 1) + 1)).intValue());
            }
            else
            {
                int tx = ((Integer)LevelMap.altSpawnPoints.elementAt(pick - splitIndex << 1)).intValue();
                int ty = ((Integer)LevelMap.altSpawnPoints.elementAt((pick - splitIndex << 1) + 1)).intValue();
                enemies[dispatchIndex].spawnAt(false, tx, ty);
            }
            ++dispatchIndex;
        }
    }

    /**
     * Only the dispatch cursor is cleared; target and typeCounts keep their values.
     */
    public static final void reset()
    {
        frameCounter = 0;
        dispatchIndex = 0;
        pick = 0;
        slotTotal = 0;
    }

    public static final void planWave()
    {
        target = multiplier * 1600;
        budgetSpent = 0;
        typeCounts = new int[5];
        totalCount = 0;

        // A roll that lands on singleTypeChance >> 1 fills the whole target with one type. A target of
        // 1600 in type 0 gives 1600 / 300 = 5 enemies.
        if (RandomUtil.nextNonNegative(singleTypeChance) == (singleTypeChance >> 1))
        {
            enemyType = RandomUtil.nextNonNegative(4);
            switch (enemyType)
            {
                case 0:
                    enemyCost = 300;
                    break;
                case 1:
                    enemyCost = 900;
                    break;
                case 2:
                    enemyCost = 1000;
                    break;
                case 3:
                    enemyCost = 2000;
                    break;
                case 4:
                    enemyCost = 50000;
                    break;
            }

            int count = target / enemyCost;
            typeCounts[enemyType] = count;
            totalCount += count;
        }
        else
        {
            while(budgetSpent < target)
            {
                enemyType = RandomUtil.nextNonNegative(4);
                switch (enemyType)
                {
                    case 0:
                        enemyCost = 300;
                        break;
                    case 1:
                        enemyCost = 900;
                        break;
                    case 2:
                        enemyCost = 1000;
                        break;
                    case 3:
                        enemyCost = 2000;
                        break;
                    case 4:
                        enemyCost = 50000;
                        break;
                }


                // A cost of 50000 is kept only when a further roll equals 45; other costs are
                // always kept.
                if (!(enemyCost == 50000 && enemyCost < 50000) && !(enemyCost == 50000 && RandomUtil.nextNonNegative(90) != 45))
                {
                    // Filling stops at the first cost that would overshoot, so the total can end
                    // below target. With 1600, taking 900 and then drawing 1000 stops at 900.
                    if (budgetSpent + enemyCost > target)
                        break;
                    budgetSpent += enemyCost;
                    typeCounts[enemyType]++;
                    totalCount++;
                }
            }

        }

        // Retries until at least one enemy is planned. For example, a single type of 2000 against a
        // target of 1600 yields 0.
        if (totalCount < 1)
            planWave();
    }

    public static final int getCount()
    {
        switch (state)
        {
            case 1:
            case 2:
                return totalCount;
            default:
                return 0;
        }
    }
}
