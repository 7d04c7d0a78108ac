/**
 * Plans and releases enemy waves. planWave spends a budget of waveMultiplier·4000 on enemy types,
 * filling typeCounts and activeCount. Either one randomly chosen type takes the whole budget, or
 * random types are added until the next one would overflow it. tickSpawn then places the caller's
 * targets in order on coordinate pairs from LevelGenerator's two spawn lists, up to the given
 * limit. reset rewinds the placement counter before a new wave. getActiveCount reports the planned
 * total only while phase is 1 or 2.
 */
public final class SpawnScheduler
{
	// Every 70 ticks, places the next target at a random point of spawnPoints or altSpawnPoints.
	public static final void tickSpawn(SpawnTarget targets[], int limit) {
		if(spawnIndex >= limit)
			return;
		if(++tickCounter < 70) {
			return;
		} else {
			tickCounter = 0;
			slotTotal = ((splitIndex = (LevelGenerator.spawnPoints.size() >> 1) - 1) + (LevelGenerator.altSpawnPoints.size() >> 1));
			chosenSlot = RandomUtil.nextBounded(slotTotal);
			if(chosenSlot < splitIndex) {
				targets[spawnIndex].spawnAt(true, ((Integer)LevelGenerator.spawnPoints.elementAt(chosenSlot << 1)).intValue(), ((Integer)LevelGenerator.spawnPoints.elementAt((chosenSlot << 1) + 1)).intValue());
			} else {
				int x = ((Integer)LevelGenerator.altSpawnPoints.elementAt(chosenSlot - splitIndex << 1)).intValue();
				int y = ((Integer)LevelGenerator.altSpawnPoints.elementAt((chosenSlot - splitIndex << 1) + 1)).intValue();
				targets[spawnIndex].spawnAt(false, x, y);
			}
			spawnIndex++;
			return;
		}
	}

	public static final void reset()
	{
		tickCounter = 0;
		spawnIndex = 0;
		chosenSlot = 0;
		slotTotal = 0;
	}

	public static final void planWave()
	{
		waveBudget = waveMultiplier * 4000;
		budgetSpent = 0;
		typeCounts = new int [5];
		activeCount = 0;
		// Occasionally the whole budget goes to a single enemy type
		if(RandomUtil.nextBounded(singleTypeChance) == singleTypeChance >> 1) {
			enemyType = RandomUtil.nextBounded(4);
			switch(enemyType) {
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
			int perType = waveBudget / enemyCost;
			typeCounts[enemyType] = perType;
			activeCount = activeCount + perType;
			return;
		}
		while(budgetSpent < waveBudget)  {
			enemyType = RandomUtil.nextBounded(4);
			switch(enemyType) {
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
			if(enemyCost == 50000 && enemyCost < 50000 || enemyCost == 50000 && RandomUtil.nextBounded(90) != 45)
				continue;
			if(budgetSpent + enemyCost > waveBudget)
				break;
			budgetSpent = budgetSpent + enemyCost;
			typeCounts[enemyType]++;
			activeCount++;
		}
	}

	public static final int getActiveCount()
	{
		switch(phase) {
		case 1:
		case 2:
			return activeCount;

		default:
			return 0;
		}
	}

	public SpawnScheduler()
	{
	}

	public static int difficulty = 0;
	public static int phase = 0;
	private static int tickCounter = 0;
	private static int spawnIndex = 0;
	private static int chosenSlot = 0;
	private static int slotTotal = 0;
	private static int splitIndex = 0;
	public static int waveMultiplier = 1;
	private static int waveBudget = 0;
	private static int budgetSpent = 0;
	private static int enemyType = 0;
	private static int activeCount = 0;
	public static int typeCounts[] = new int[5];
	private static int enemyCost = 0;
	private static int singleTypeChance = 20;
}
