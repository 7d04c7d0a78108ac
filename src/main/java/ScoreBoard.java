import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import unnamed.Geometry;

/**
 * Projectile pool: 50 slots held in parallel arrays indexed by slot. Type 0 and type 1 are player
 * shots, and type 1 charges and then throws lightning arcs. Type 2 shots fly toward a point and
 * hurt the player. Sprite indices: 0 gun_2, 1 gun_3, 2 alien V, 3 alien H, 4 and 5 blasts.
 * The six public tuning values are what the shop raises: damageBonus is the splash damage,
 * rangeBonus the splash range in cells, healthBonus the bolt damage, extraCapacity the stun time
 * of a bolt in ms, coolingBonus the charge time in ticks and extraSlots the bolt count.
 */
public final class ScoreBoard
{
    public static int gun3HalfWidth;
    public static int gun3HalfHeight;
    private static int gun2HalfWidth;
    private static int gun2HalfHeight;
    private static int blastHalfWidth;
    private static int blastHalfHeight;
    private static int blast2HalfWidth;
    private static int blast2HalfHeight;
    private static int alienVHalfWidth;
    private static int alienVHalfHeight;
    private static int alienHHalfWidth;
    private static int alienHHalfHeight;
    public static int coolingBonus = 70;
    public static int extraSlots = 3;
    private static int sparkSpread = 50;
    private static int sparkUpperLimit = 310;
    public static int rangeBonus = 4;
    public static int damageBonus = 70;
    private static int nextSlot = 0;
    private static int[] types = new int[50];
    private static Sprite[] sprites = new Sprite[6];
    private static int[] posX = new int[50];
    private static int[] posY = new int[50];
    private static int[] directions = new int[50];
    private static int[] age = new int[50];
    private static int[] lifetime = new int[50];
    private static int[] speed = new int[50];
    private static boolean[] active = new boolean[50];
    private static int[] animTick = new int[50];
    private static int[] animFrame = new int[50];
    private static int[] chargeTick = new int[50];
    private static int[] chargeDuration = new int[50];
    private static int[][] gridCell = new int[50][2];
    private static int[] targetX = new int[50];
    private static int[] targetY = new int[50];
    private static boolean[] needsAim = new boolean[50];
    private static boolean[] exploding = new boolean[50];
    private static SpawnTarget[] enemies;
    private static int enemyCount;
    private static Player player;
    private static boolean charging = false;
    private static boolean impact = false;
    private static int hitDirection = 0;
    private static int[] stepX = new int[50];
    private static int[] stepY = new int[50];
    private static int[] maxDelta = new int[50];
    private static int[] absDeltaX = new int[50];
    private static int[] absDeltaY = new int[50];
    private static int[] deltaX = new int[50];
    private static int[] deltaY = new int[50];
    private static int[][] velocity = new int[50][2];
    /**
     * Holds x,y pairs per arc, hence extraSlots << 1 (6 for 3 arcs). Arc arrays take extraSlots at
     * allocation time, so a changed extraSlots applies only after recalculate.
     */
    private static int[][] arcPoints = new int[50][ScoreBoard.extraSlots << 1];
    private static int[][] arcDistance = new int[50][ScoreBoard.extraSlots];
    private static int[][] arcEnemy = new int[50][ScoreBoard.extraSlots];
    private static boolean[][] arcLocked = new boolean[50][ScoreBoard.extraSlots];
    private static int arcIndex = 0;
    public static int extraCapacity = 1500;
    public static int healthBonus = 1;
    private static int[] sparkAngle = new int[15];
    private static int[] sparkDistance = new int[15];
    private static int[] sparkLength = new int[15];
    private static int[] sparkTick = new int[15];
    private static boolean[] sparkActive = new boolean[15];
    private static int[] sparkStart = new int[2];
    private static int[] sparkEnd = new int[2];
    private static int[] blastFrame = new int[50];
    private static int[] blastTick = new int[50];

    public static final void setup(Sprite gun_2, Sprite gun_3, Sprite alienV, Sprite alienH, Sprite blast, Sprite blast2, SpawnTarget[] enemyList, Player playerEntity)
    {
        if(gun_2 != null)
        	sprites[0] = gun_2;
        if(gun_3 != null)
        	sprites[1] = gun_3;
        if(alienH != null)
        	sprites[3] = alienH;
        if(alienV != null)
        	sprites[2] = alienV;
        if(blast != null)
        	sprites[4] = blast;
        if(blast2 != null)
        	sprites[5] = blast2;

        new StringBuffer().append("\tsprite_gun_2: ").append(sprites[0]).toString();
        new StringBuffer().append("\tsprite_gun_3: ").append(sprites[1]).toString();
        new StringBuffer().append("\tsprite_alien_H: ").append(sprites[3]).toString();
        new StringBuffer().append("\tsprite_alien_V: ").append(sprites[2]).toString();
        new StringBuffer().append("\tsprite_gun_2_blast: ").append(sprites[4]).toString();
        new StringBuffer().append("\tsprite_gun_3_blast: ").append(sprites[4]).toString();
        // All six sprites must have been supplied at least once, or these size reads throw. A null
        // argument keeps the sprite set earlier. Half sizes truncate: width 17 gives 8.
        blastHalfWidth = sprites[4].getWidth() >> 1;
        blastHalfHeight = sprites[4].getHeight() >> 1;
        blast2HalfWidth = sprites[5].getWidth() >> 1;
        blast2HalfHeight = sprites[5].getHeight() >> 1;
        gun2HalfWidth = sprites[0].getWidth() >> 1;
        gun2HalfHeight = sprites[0].getHeight() >> 1;
        gun3HalfWidth = sprites[1].getWidth() >> 1;
        gun3HalfHeight = sprites[1].getHeight() >> 1;
        alienVHalfWidth = sprites[2].getWidth() >> 1;
        alienVHalfHeight = sprites[2].getHeight() >> 1;
        alienHHalfWidth = sprites[3].getWidth() >> 1;
        alienHHalfHeight = sprites[3].getHeight() >> 1;
        enemies = enemyList;
        new StringBuffer().append("\tenemies: ").append(enemyList).toString();
        player = playerEntity;
        new StringBuffer().append("\tenemies: ").append(playerEntity).toString();
        // enemyCount is fixed to the array length given here. Inactive entries are skipped by
        // isActive checks, not removed.
        enemyCount = enemyList.length;
    }

    public static final void spawn(int direction, int xPos, int yPos, int type, int xOrigin, int yOrigin)
    {
        types[nextSlot] = type;
        posX[nextSlot] = xPos;
        posY[nextSlot] = yPos;
        directions[nextSlot] = direction;
        targetX[nextSlot] = xOrigin;
        targetY[nextSlot] = yOrigin;
        needsAim[nextSlot] = true;
        blastFrame[nextSlot] = 0;
        age[nextSlot] = 0;
        active[nextSlot] = true;
        animTick[nextSlot] = 0;
        chargeTick[nextSlot] = 1;
        switch(type)
        {
        case 1:
        	sparkStart = new int[2];
        	sparkEnd = new int[2];
        	for(int i1 = 0; i1 < 15; i1++)
        	{
        		sparkActive[i1] = false;
        		sparkTick[i1] = 0;
        		sparkDistance[i1] = 0;
        		sparkAngle[i1] = 0;
        		sparkLength[i1] = 0;
        	}
        	break;
        }
        setGridCell(nextSlot, xPos, yPos);
        // Only arc locks are cleared on spawn. Stale points are re-seeded by the 60 px distance
        // test in render.
        if(type == 1)
        	for(int i1 = 0; i1 < extraSlots; i1++)
        		arcLocked[nextSlot][i1] = false;

        // speed, lifetime and charge time per projectile type
        switch(type)
        {
        case 0:
        	speed[nextSlot] = 4;
        	lifetime[nextSlot] = ValueTable.getValue(ValueTable.nextState(1, type), 4);
        	chargeDuration[nextSlot] = 0;
        break;
        case 1:
        	speed[nextSlot] = 1;
        	lifetime[nextSlot] = ValueTable.getValue(ValueTable.nextState(1, type), 4);
        	chargeDuration[nextSlot] = coolingBonus;
        break;
        case 2:
        	speed[nextSlot] = 6;
        	lifetime[nextSlot] = 60;
        	chargeDuration[nextSlot] = 0;
        break;
        }
        // Slots form a ring of 50. A new shot overwrites the oldest slot whether or not it is
        // still active.
        if(++nextSlot >= 50)
        	nextSlot = 0;
    }

    private static final void setGridCell(int i1, int xPos, int yPos)
    {
        // 20 px cells, for example (45, 19) gives cell (2, 0). Division truncates toward zero, so
        // -1 to -19 also land in cell 0.
        gridCell[i1][0] = xPos / 20;
        gridCell[i1][1] = yPos / 20;
    }

    public static final void update(Player entity)
    {
        for(int i1 = 0; i1 < 50; i1++)
        	if(active[i1])
            {
        		// The flag is shared by every slot. Each active non-type-2 slot clears it and a
        		// charging one sets it, so the last slot processed decides what render sees.
        		if(types[i1] != 2)
        			charging = false;
            // chargeTick starts at 1 in spawn. For types 0 and 2, chargeDuration is 0, so neither
            // branch fires and the shot moves at once. Type 1 holds still for ticks 2 to 69 and is
            // released at 70.
            if(chargeTick[i1] >= 1)
            {
            	chargeTick[i1]++;
            	if(chargeTick[i1] == chargeDuration[i1] && types[i1] == 1)
            	{
            		// The entity passed in must be the Player whenever a type 1 shot is active, or
            		// these casts throw.
            		HudPanel.clearAmmo();
            		entity.resetAnimation();
            		entity.setCanMove(true);
            		entity.setCharging(false);
            	}
            	if(chargeTick[i1] < chargeDuration[i1])
            	{
            		charging = true;
            		HudPanel.setAmmo(chargeTick[i1], chargeDuration[i1]);
            		if(types[i1] == 1)
            		{
            			entity.resetAnimation();
            			entity.setCanMove(false);
            			entity.setCharging(true);
            		}
            		continue;
            	}
            }
            if(types[i1] != 2)
            {
	            switch(directions[i1])
	            {
	            case 0: posY[i1] += speed[i1]; break;
	            case 1: posY[i1] -= speed[i1]; break;
	            case 2: posX[i1] += speed[i1]; break;
	            case 3: posX[i1] -= speed[i1]; break;
	            }
	            impact = false;
	            setGridCell(i1, posX[i1], posY[i1]);
	            switch(directions[i1])
	            {
	            case 0:
	            case 1:
	            	// Vertical shots test their own cell. Horizontal shots test the cell one row
	            	// below. Tile value 1 stops the shot, but the rest of this frame's checks
	            	// still run for the slot.
	            	if(CollisionMap.getCell(gridCell[i1][0], gridCell[i1][1]) == 1)
	            	{
	            		impact = true;
	                    deactivate(i1);
	            	}
	            break;
	            case 2:
	            case 3:
	            	if(CollisionMap.getCell(gridCell[i1][0], gridCell[i1][1] + 1) == 1)
	            	{
	            		impact = true;
	                    deactivate(i1);
	            	}
	            break;
	            }
	            if(types[i1] != 1)
	            {
		            for(int j1 = 0; j1 < enemyCount; j1++)
		            if(enemies[j1].isActive())
		            {
		            	if(enemies[j1].isAlive())
		            		if(!enemies[j1].isAppearing())
		                {
		            		computeDelta(posX[i1], posY[i1], enemies[j1].getTileXRaw(), enemies[j1].getSpriteTop(), i1);
		                    // Axis-aligned overlap with summed half sizes. All player shots use
		                    // the alien V sprite's half size as their own.
		                    if(absDeltaX[i1] < enemies[j1].getHalfWidth() + alienVHalfWidth && absDeltaY[i1] < enemies[j1].getHalfHeight() + alienVHalfHeight)
			                {
			                	switch(types[i1])
			                	{
			                	case 0:
			                		impact = true;
			                		enemies[j1].takeDamage(ValueTable.getValue(1, 1), ValueTable.getValue(1, 2), directions[i1]);
			                        deactivate(i1);
			                		break;
			                	}
			                	// At most one direct hit per shot per frame.
			                	break;
			                }
		                }
		            }
		            // splash damage to enemies around the impact cell
		            if(impact)
		            {
		                // Enemies whose cell lies within rangeBonus cells on both axes take
		                // splash damage. With range 4 that is a 9 by 9 cell square (180 px)
		                // centred on the impact cell.
		                for(int j1 = 0; j1 < enemyCount; j1++)
		                if(enemies[j1].isAlive())
		                if(enemies[j1].isActive())
		                if(enemies[j1].getFrames()[0] >= gridCell[i1][0] - rangeBonus && enemies[j1].getFrames()[0] <= gridCell[i1][0] + rangeBonus)
		                if(enemies[j1].getFrames()[1] >= gridCell[i1][1] - rangeBonus && enemies[j1].getFrames()[1] <= gridCell[i1][1] + rangeBonus)
		                {
		                    computeDelta(posX[i1], posY[i1], enemies[j1].getTileXRaw(), enemies[j1].getSpriteTop(), i1);
		                    SpawnTarget target = enemies[j1];
		                    int i2 = i1;
		                    // The direction code follows the shot movement codes: 0 is +y, 1 is
		                    // -y, 2 is +x, 3 is -x. 4 to 7 are the diagonals (-x-y, +x-y, -x+y,
		                    // +x+y). Diagonals are tested first. An enemy within 1 px on both axes
		                    // gets no splash.
		                    if(deltaX[i2] < -1 && deltaY[i2] < -1)
		                        target.takeDamage(damageBonus, 1, 4);
		                    else
		                    if(deltaX[i2] > 1 && deltaY[i2] > 1)
		                        target.takeDamage(damageBonus, 1, 7);
		                    else
		                    if(deltaX[i2] < -1 && deltaY[i2] > 1)
		                        target.takeDamage(damageBonus, 1, 6);
		                    else
		                    if(deltaX[i2] > 1 && deltaY[i2] < -1)
		                        target.takeDamage(damageBonus, 1, 5);
		                    else
		                    if(deltaX[i2] > 1)
		                        target.takeDamage(damageBonus, 1, 2);
		                    else
		                    if(deltaX[i2] < -1)
		                        target.takeDamage(damageBonus, 1, 3);
		                    else
		                    if(deltaY[i2] > 1)
		                        target.takeDamage(damageBonus, 1, 0);
		                    else
		                    if(deltaY[i2] < -1)
		                        target.takeDamage(damageBonus, 1, 1);
		                }
		            }
	            }
            }
            else
            {
            	if(needsAim[i1])
            	{
            			// Alien shots aim once, at spawn origin (targetX, targetY), and then fly
            			// straight. For type 2, speed 6 >> 2 = 1, so velocity is the raw step: at
            			// most 4 px per frame on the longer axis.
            			computeVelocity(posX[i1], posY[i1], targetX[i1], targetY[i1], i1, speed[i1] >> 2);
            			needsAim[i1] = false;
            	}
                // This delta is taken before the move below, so the player overlap test further
                // down uses last frame's position.
                computeDelta(posX[i1], posY[i1], player.getPosX() + (player.getBoundsWidth() >> 1), player.getPosY() + (player.getBoundsHeight() >> 1), i1);
                posX[i1] += velocity[i1][0];
                posY[i1] += velocity[i1][1];
            }
            animTick[i1]++;
            switch(types[i1])
            {
            case 0:
            if(animTick[i1] >= 10)
            {
                animFrame[i1]++;
                animTick[i1] = 0;
            }
            break;
            case 1:
            	if(animTick[i1] >= 3)
                {
                    animFrame[i1]++;
                    animTick[i1] = 0;
                }
            break;
            case 2:
            	if(animTick[i1] >= 10)
                {
                    animFrame[i1]++;
                    animTick[i1] = 0;
                }
            	switch(directions[i1])
                {
                case 0:
                case 1:
                	// Vertical enemy shots use the V sprite's half size and horizontal ones the H
                	// sprite's.
                	if(absDeltaX[i1] < (player.getBoundsWidth() >> 1) + alienVHalfWidth)
                		if(absDeltaY[i1] < (player.getBoundsHeight() >> 1) + alienVHalfHeight)
	                	{
                			player.applyDamage(70, 1);
	            			// Cleared directly rather than through deactivate, so no blast
	            			// animation starts.
	            			active[i1] = false;
	                	}
                	break;
                case 2:
                case 3:
                	if(absDeltaX[i1] < (player.getBoundsWidth() >> 1) + alienHHalfWidth)
                		if(absDeltaY[i1] < (player.getBoundsHeight() >> 1) + alienHHalfHeight)
	                	{
                			player.applyDamage(70, 1);
	            			active[i1] = false;
	                	}
                	break;
                }
        	break;

            }
            // Type 0 and type 2 cycle 2 frames (every 10 ticks). Type 1 cycles 4 frames (every 3
            // ticks).
            switch(types[i1])
	        {
            case 0:
            case 2:
	        	if(animFrame[i1] >= 2)
	            	animFrame[i1] = 0;
                break;
	        case 1:
	        	if(animFrame[i1] >= 4)
	        		animFrame[i1] = 0;
	        	break;

	        }

	        age[i1]++;
            if(age[i1] >= lifetime[i1])
            {
            	// A type 1 shot that reaches the end of its life strikes every live enemy within 2
            	// cells (a 5 by 5 cell square).
            	if(types[i1] == 1)
            		for(int j1 = 0; j1 < enemyCount; j1++)
            		if(enemies[j1].isAlive())
            		if(enemies[j1].isActive())
            		if(enemies[j1].getFrames()[0] >= gridCell[i1][0] - 2 && enemies[j1].getFrames()[0] <= gridCell[i1][0] + 2)
                    	if(enemies[j1].getFrames()[1] >= gridCell[i1][1] - 2 && enemies[j1].getFrames()[1] <= gridCell[i1][1] + 2)
	                    {
	                		computeDelta(posX[i1], posY[i1], enemies[j1].getTileXRaw(), enemies[j1].getSpriteTop(), i1);
		                	if(deltaX[i1] < -1 && deltaY[i1] < -1)
		                		hitDirection = 4;
		                	else
		                	if(deltaX[i1] > 1 && deltaY[i1] > 1)
		                		hitDirection = 7;
		                	else
		                	if(deltaX[i1] < -1 && deltaY[i1] > 1)
		                		hitDirection = 6;
		                	else
		                	if(deltaX[i1] > 1 && deltaY[i1] < -1)
		                		hitDirection = 5;
		                	else
		                	if(deltaX[i1] > 1)
		                		hitDirection = 2;
		                	else
		                	if(deltaX[i1] < -1)
		                		hitDirection = 3;
		                	else
		                	if(deltaY[i1] > 1)
		                		hitDirection = 0;
		                	else
		                	if(deltaY[i1] < -1)
		                		hitDirection = 1;
		                	enemies[j1].takeDamage(ValueTable.getValue(2, 1), ValueTable.getValue(2, 2), hitDirection);
	                    }
            	for(int i2 = 0; i2 < extraSlots; i2++)
		        {
		           arcLocked[i1][i2] = false;
		           // The 5000 placeholders are far beyond the 60 px arc range. When a type 1 shot
		           // is next spawned in this slot, its arcs are re-seeded around the new shot on
		           // the first draw instead of pointing at old targets.
		           arcPoints[i1][i2*2] = 5000;
		           arcPoints[i1][i2*2+1] = 5000;
		        }
            	deactivate(i1);
                chargeTick[i1] = 0;
            }
        }


    }

    private static final void deactivate(int i1)
    {
        active[i1] = false;
        exploding[i1] = true;
    }

    /**
     * Delta is target minus source. It overwrites the slot's previous values, so callers read it
     * right after the call.
     */
    private static final void computeDelta(int x1, int y1, int x2, int y2, int i1)
    {
        deltaX[i1] = x2 - x1;
        deltaY[i1] = y2 - y1;
        absDeltaX[i1] = Math.abs(deltaX[i1]);
        absDeltaY[i1] = Math.abs(deltaY[i1]);
    }

    private static final void computeVelocity(int x1, int y1, int x2, int y2, int i1, int speed)
    {
    	computeDelta(x1, y1, x2, y2, i1);
    	if(absDeltaX[i1] > absDeltaY[i1])
    		maxDelta[i1] = absDeltaX[i1];
    	else
    		maxDelta[i1] = absDeltaY[i1];

    	if(maxDelta[i1] == 0)
    	{
        	stepX[i1] = 0;
        	stepY[i1] = 0;
    	}
    	else
    	{
	    	// Fixed-point direction: the step on the longer axis is always ±16 before the shift
	    	// and ±4 after it. Example: delta (30, -10) gives max 30, stepX = 7680/480 = 16 and
	    	// stepY = -2560/480 = -5 (division truncates toward zero). After >> 2 that is 4 and
	    	// -2, because the arithmetic shift rounds the negative value down.
	    	stepX[i1] = ((deltaX[i1] << 4) << 4) / (maxDelta[i1] << 4);
	    	stepY[i1] = ((deltaY[i1] << 4) << 4) / (maxDelta[i1] << 4);
	    	stepX[i1] >>= 2;
	    	stepY[i1] >>= 2;
    	}
    	velocity[i1] = new int[]{stepX[i1] * speed, stepY[i1] * speed};
    }

    /**
     * Unlocks every arc and moves its points to (0, 0). A point that far from the shot is then
     * re-seeded by the 60 px distance test.
     */
    public static final void recalculate()
    {
        arcPoints = new int[50][extraSlots << 1];
        arcDistance = new int[50][extraSlots];
        arcEnemy = new int[50][extraSlots];
        arcLocked = new boolean[50][extraSlots];
    }

    public static final void paint(Graphics g)
    {
        for(int i1 = 0; i1 < 50; i1++)
        {
        	// Nothing is drawn for a slot until its charge time has passed.
        	if(active[i1] && chargeTick[i1] >= chargeDuration[i1])
            {
                switch(types[i1])
                {
                case 1:
                	// lock arcs onto enemies near the projectile
	                for(int j1 = 0; j1 < enemyCount; j1++)
	    	        {
	    	            if(!enemies[j1].isActive())
	    	            	continue;
	    	            if(!enemies[j1].isAlive())
	    	            	continue;
	    	            // arcIndex is one static cursor shared by all slots. It moves on past locked
	    	            // arcs to a free one, and the scan stops for this frame when none is free or
	    	            // when it wraps to 0 after a lock. An enemy holds at most one arc of a shot.
	    	            int tried = 0;
	    	            while(tried < extraSlots && arcLocked[i1][arcIndex])
	    	            {
	    	            	if(++arcIndex >= extraSlots)
	    	            		arcIndex = 0;
	    	            	tried++;
	    	            }
	    	            if(tried == extraSlots)
	    	            	break;
	    	            int held = 0;
	    	            while(held < extraSlots && !(arcLocked[i1][held] && arcEnemy[i1][held] == j1))
	    	            	held++;
	    	            if(held < extraSlots)
	    	            	continue;
	    	            if(enemies[j1].getFrames()[0] < gridCell[i1][0] - 3)
	    	            	continue;
	    	            if(enemies[j1].getFrames()[0] > gridCell[i1][0] + 3)
	    	            	continue;
	    	            if(enemies[j1].getFrames()[1] < gridCell[i1][1] - 3)
	    	            	continue;
	    	            if(enemies[j1].getFrames()[1] > gridCell[i1][1] + 3)
	    	            	continue;
	    	            arcEnemy[i1][arcIndex] = j1;
	                    arcLocked[i1][arcIndex] = true;
	    	            arcPoints[i1][arcIndex * 2] = enemies[j1].getRows();
	    	            arcPoints[i1][arcIndex * 2 + 1] = enemies[j1].getCols();
	    	            arcIndex++;
	    	            if(arcIndex >= extraSlots)
	    	            {
	    	                arcIndex = 0;
	    	                break;
	    	            }
	                }
	    	        for(int j1 = 0; j1 < extraSlots; j1++)
	    	        {
	    	            switch(directions[i1])
	    	            {
	    	            case 0:
	    	            case 1:
	    	                if(!arcLocked[i1][j1])
                            {
	    	                    arcDistance[i1][j1] = Math.abs(arcPoints[i1][j1*2+1] - posY[i1]);
	    	                } else
                            {
	    	                    arcDistance[i1][j1] = Math.abs(posY[i1] - enemies[arcEnemy[i1][j1]].getCols());
	    	                }
	    	            break;
	    	            case 2:
	    	            case 3:
	    	                if(!arcLocked[i1][j1])
                            {
	    	                    arcDistance[i1][j1] = Math.abs(arcPoints[i1][j1*2] - posX[i1]);
	    	                } else
                            {
	    	                    arcDistance[i1][j1] = Math.abs(posX[i1] - enemies[arcEnemy[i1][j1]].getRows());
	    	                }
	    	            break;

	    	            }
	    	            // Distance is measured only along the shot's travel axis. Past 60 px the
	    	            // arc is released and its end point re-seeded near the shot with
	    	            // RandomUtil.nextMod(30).
	    	            if(arcDistance[i1][j1] > 60)
	    	            {
	    	            	arcPoints[i1][j1 * 2] = posX[i1] + RandomUtil.nextMod(30);
	    	            	arcPoints[i1][j1 * 2 + 1] = posY[i1] + RandomUtil.nextMod(30);
	    	            	arcLocked[i1][j1] = false;
	    	            }
	    	            ImageEffects.drawWaveLine(g, 10, 4, posX[i1] - MainCanvas.cameraX, posY[i1] - MainCanvas.cameraY, arcPoints[i1][j1*2] - MainCanvas.cameraX, arcPoints[i1][j1*2+1] - MainCanvas.cameraY, RandomUtil.nextBounded(2) == 1 ? 10092543 : 6724095);
	    	            if(arcLocked[i1][j1])
	    	            {
	    	                enemies[arcEnemy[i1][j1]].setStunDuration(extraCapacity);
	    	                // Locked targets are stunned every frame but damaged only on frames
	    	                // where age is a multiple of 4.
	    	                if(age[i1] % 4 == 0)
	    	                    enemies[arcEnemy[i1][j1]].takeDamage(healthBonus, 2, directions[i1]);
	    	            }
	    	            // arcEnemy defaults to 0, so enemy 0 is read even for an arc that never
	    	            // locked. The enemy list must hold at least one entry while a type 1 shot
	    	            // is drawn.
	    	            if(!enemies[arcEnemy[i1][j1]].isAlive() || !enemies[arcEnemy[i1][j1]].isActive())
	    	            {
	    	                arcLocked[i1][j1] = false;
	    	                arcDistance[i1][j1] = 120;
	    	            }
	                }
	            break;
                }
                switch(types[i1])
                {
                case 0:
                	((Layer) sprites[0]).setPosition(posX[i1] - gun2HalfWidth - MainCanvas.cameraX, posY[i1] - gun2HalfHeight - MainCanvas.cameraY);
                	switch(directions[i1])
                    {
                    case 0:
                    case 1:
                        // gun_2 frames 1 and 2 are vertical and frames 5 and 6 horizontal.
                        // animFrame stays within 0 to 1 for this type.
                        sprites[0].setFrame(1 + animFrame[i1]);
                    	break;
                    case 2:
                    case 3:
                        sprites[0].setFrame(5 + animFrame[i1]);
                    break;
                    }
                    sprites[0].paint(g);
                break;
                case 1:
                	for (int i2 = 0; i2 < 5; i2++)
                    	ImageEffects.drawWaveLine(g, 10, 10, posX[i1] - MainCanvas.cameraX - RandomUtil.nextMod(6), posY[i1] - MainCanvas.cameraY - RandomUtil.nextMod(6), posX[i1] - MainCanvas.cameraX - RandomUtil.nextMod(6), posY[i1] - MainCanvas.cameraY - RandomUtil.nextMod(6), RandomUtil.nextBounded(2) == 1 ? 10092543 : 16777215);
                	g.fillTriangle(posX[i1] - MainCanvas.cameraX - RandomUtil.nextMod(6), posY[i1] - MainCanvas.cameraY - RandomUtil.nextMod(6), posX[i1] - MainCanvas.cameraX - RandomUtil.nextMod(6), posY[i1] - MainCanvas.cameraY - RandomUtil.nextMod(6), posX[i1] - MainCanvas.cameraX - RandomUtil.nextMod(6), posY[i1] - MainCanvas.cameraY - RandomUtil.nextMod(6));
                break;
                case 2:
                	switch(directions[i1])
                    {
                    case 0:
                    	((Layer) sprites[2]).setPosition(posX[i1] - alienVHalfWidth - MainCanvas.cameraX, posY[i1] - alienVHalfHeight - MainCanvas.cameraY);
                        sprites[2].setFrame(0 + animFrame[i1]);
                        sprites[2].paint(g);
                    break;
                    case 1:
                        ((Layer) sprites[2]).setPosition(posX[i1] - alienVHalfWidth - MainCanvas.cameraX, posY[i1] - alienVHalfHeight - MainCanvas.cameraY);
                        sprites[2].setFrame(2 + animFrame[i1]);
                        sprites[2].paint(g);
                    break;
                    case 2:
                    	((Layer) sprites[3]).setPosition(posX[i1] - alienHHalfWidth - MainCanvas.cameraX, posY[i1] - alienHHalfHeight - MainCanvas.cameraY);
                    	sprites[3].setFrame(0 + animFrame[i1]);
                        sprites[3].paint(g);
                    break;
                    case 3:
                    	((Layer) sprites[3]).setPosition(posX[i1] - alienHHalfWidth - MainCanvas.cameraX, posY[i1] - alienHHalfHeight - MainCanvas.cameraY);
                    	sprites[3].setFrame(2 + animFrame[i1]);
                        sprites[3].paint(g);
                    break;
                    }
                break;

                }
            }
            // sparks drawn while the shot is charging
            if(active[i1] && charging)
            {
                switch(types[i1])
                {
                case 1:
                	for(int j1 = 0; j1 < 15; j1++)
            		{
                		if(!sparkActive[j1])
	                	{
	                		sparkAngle[j1] = RandomUtil.nextRange(0, 360);

	                		switch(directions[i1])
	                		{
	                		case 0:
		                		// Angles within sparkSpread of the firing direction's opposite are
		                		// mirrored across the shot axis. Example for direction 0: 250
		                		// becomes 70 and 290 becomes 110.
		                		if(sparkAngle[j1] < 270 + sparkSpread && sparkAngle[j1] > 270 - sparkSpread)
		                			if(sparkAngle[j1] <= 270)
		                				sparkAngle[j1] = 90 - (270 - sparkAngle[j1]);
		                			else
		                				sparkAngle[j1] = 90 + (sparkAngle[j1] - 270);
		                		break;
	                		case 1:
	                			if(sparkAngle[j1] < 90 + sparkSpread && sparkAngle[j1] > 90 - sparkSpread)
	                				if(sparkAngle[j1] <= 90)
		                				sparkAngle[j1] = 270 + (90 - sparkAngle[j1]);
		                			else
		                				sparkAngle[j1] = 270 - (sparkAngle[j1] - 90);
	                			break;
	                		case 2:
	                			if(sparkAngle[j1] < 180 + sparkSpread && sparkAngle[j1] > 180 - sparkSpread)
	                				if(sparkAngle[j1] <= 180)
		                				sparkAngle[j1] = 180 - sparkAngle[j1];
		                			else
		                				sparkAngle[j1] = 180 + (360 - sparkAngle[j1]);
	                			break;
	                		case 3:
	                			// Direction 3 has its cone around 0 degrees, split across the
	                			// wrap. sparkUpperLimit (310) must stay 360 minus sparkSpread.
	                			if(sparkAngle[j1] < sparkSpread)
	                				sparkAngle[j1] = 180 - sparkAngle[j1];
	                			if(sparkAngle[j1] > sparkUpperLimit)
	                				sparkAngle[j1] = 180 + (360 - sparkAngle[j1]);
	                		break;
	                		}

	                		sparkDistance[j1] = RandomUtil.nextRange(10, 50);
	                		sparkLength[j1] = RandomUtil.nextRange(2, 7);
	                		sparkActive[j1] = true;
	                	}
	                	sparkTick[j1]++;
                		// Sparks move 6 px inward every second frame.
                		if(sparkTick[j1] > 1)
                		{
                			sparkDistance[j1] -= 6;
                			sparkTick[j1] = 0;
                		}

                		sparkStart = Geometry.project(posX[i1], posY[i1], sparkAngle[j1], sparkDistance[j1]);
                		sparkEnd = Geometry.project(posX[i1], posY[i1], sparkAngle[j1], sparkDistance[j1] - sparkLength[j1]);
                		if(sparkDistance[j1] <= 0)
                		{
                			sparkStart[0] = posX[i1];
                			sparkStart[1] = posY[i1];
                		}
                		if(sparkDistance[j1] - sparkLength[j1] <= 0)
                		{
                			sparkEnd[0] = posX[i1];
                			sparkEnd[1] = posY[i1];
                		}
                		if(sparkStart[0] == posX[i1] && sparkStart[1] == posY[i1])
                		{
                			// A spark that has collapsed to the centre is respawned only during
                			// the first half of the charge (chargeTick < 35 with coolingBonus 70).
                			// After that, sparks stay collapsed.
                			if(chargeTick[i1] < chargeDuration[i1] >> 1)
                			{
                				sparkActive[j1] = false;
                				sparkTick[j1] = 0;
                			}
                		}
                		g.setColor(RandomUtil.nextBounded(2) == 1 ? 10092543 : 6724095);
                		switch(directions[i1])
                        {
                        case 0:
                        	g.drawLine(sparkStart[0] - MainCanvas.cameraX, sparkStart[1] - gun3HalfHeight - MainCanvas.cameraY, sparkEnd[0] - MainCanvas.cameraX, sparkEnd[1] - gun3HalfHeight - MainCanvas.cameraY);
                        	break;
                        case 1:
                        	g.drawLine(sparkStart[0] - MainCanvas.cameraX, sparkStart[1] + gun3HalfHeight - MainCanvas.cameraY, sparkEnd[0] - MainCanvas.cameraX, sparkEnd[1] + gun3HalfHeight - MainCanvas.cameraY);
                        break;
                        case 2:
                        	g.drawLine(sparkStart[0] - gun3HalfWidth - MainCanvas.cameraX, sparkStart[1] - MainCanvas.cameraY, sparkEnd[0] - gun3HalfWidth - MainCanvas.cameraX, sparkEnd[1] - MainCanvas.cameraY);
                        	break;
                        case 3:
                        	g.drawLine(sparkStart[0] + gun3HalfWidth - MainCanvas.cameraX, sparkStart[1] - MainCanvas.cameraY, sparkEnd[0] + gun3HalfWidth - MainCanvas.cameraX, sparkEnd[1] - MainCanvas.cameraY);
                        	break;
                        }
            		}
            	break;

                }

            }
            // explosion animation after a projectile ends
            if(exploding[i1])
            {
                switch(types[i1])
                {
                case 0:
                	sprites[4].setFrame(blastFrame[i1]);
                    ((Layer) sprites[4]).setPosition(posX[i1] - blastHalfWidth - MainCanvas.cameraX, posY[i1] - blastHalfHeight - MainCanvas.cameraY);
                    sprites[4].paint(g);
                break;
                case 1:
                	sprites[5].setFrame(blastFrame[i1]);
                	((Layer) sprites[5]).setPosition(posX[i1] - blast2HalfWidth - MainCanvas.cameraX, posY[i1] - blast2HalfHeight - MainCanvas.cameraY);
                	sprites[5].paint(g);
                	break;

                }
                blastTick[i1]++;
                // The blast shows frames 0 to 3, advancing every second render call, so it lasts 8
                // draws. It advances with render, not updateAll.
                if(blastTick[i1] >= 2)
                {
                	blastFrame[i1]++;
                    blastTick[i1] = 0;
                }
                if(blastFrame[i1] >= 4)
                	exploding[i1] = false;
            }
        }

    }



}
