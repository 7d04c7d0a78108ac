/*
 * Runs every projectile of the game in a fixed pool of 50 slots. spawn fills the next slot in
 * round-robin order. Each call to update moves, collides, ages and retires every active slot.
 * paint draws each slot and also applies the lightning arcs' stun and damage. All state is static,
 * held in parallel arrays indexed by slot, plus a few values shared by all slots (charging,
 * impact, hitDirection, arcIndex) and one spark set shared by every type 1 shot. setup must run
 * before update or paint, because it fills the sprite table, half sizes, enemy list and player
 * that both of them read.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import unnamed.Geometry;

/**
 * Projectile pool: 50 slots held in parallel arrays indexed by slot. Type 0 and type 1 are player
 * shots, and type 1 charges and then throws lightning arcs. Type 2 shots fly toward a point and
 * hurt the player. Sprite indices: 0 gun_2, 1 gun_3, 2 alien V, 3 alien H, 4 and 5 blasts.
 * The six public tuning values are what the shop raises: splashDamage is the splash damage,
 * splashRange the splash range in cells, arcDamage the bolt damage, arcStunTime the stun time
 * of a bolt in ms, chargeTime the charge time in ticks and maxArcs the bolt count.
 */
public final class ScoreBoard
{
    /**
     * Half sizes are filled by setup from the sprite sizes (width >> 1, height >> 1). They centre
     * a sprite on posX/posY, so a 24 px wide sprite gives 12. The two gun_3 values also offset the
     * charge sparks.
     */
    public static int gun3HalfWidth;
    public static int gun3HalfHeight;
    private static int gun2HalfWidth;
    private static int gun2HalfHeight;
    private static int gun2BlastHalfWidth;
    private static int gun2BlastHalfHeight;
    private static int gun3BlastHalfWidth;
    private static int gun3BlastHalfHeight;
    private static int alienVHalfWidth;
    private static int alienVHalfHeight;
    private static int alienHHalfWidth;
    private static int alienHHalfHeight;
    /**
     * Copied into chargeDuration only when a type 1 shot spawns, so a new value affects later
     * shots only.
     */
    public static int chargeTime = 70;
    /**
     * The arc loops in update and paint run up to maxArcs, so resetTargets must follow any change
     * before a type 1 shot is updated or painted.
     */
    public static int maxArcs = 3;
    /**
     * Half-width in degrees of the spark angle wedge that is mirrored in paint. sparkUpperLimit is
     * 360 - 50, the same wedge edge for the wedge that wraps around 0.
     */
    private static int sparkSpread = 50;
    private static int sparkUpperLimit = 310;
    public static int splashRange = 4;
    public static int splashDamage = 70;
    /**
     * Round-robin cursor into the pool. spawn writes here without checking active, so the 51st
     * spawn overwrites slot 0 even if that shot is still in flight.
     */
    private static int nextSlot = 0;
    private static int[] types = new int[50];
    private static Sprite[] sprites = new Sprite[6];
    private static int[] posX = new int[50];
    private static int[] posY = new int[50];
    /**
     * Direction codes as update moves them: 0 adds speed to y, 1 subtracts from y, 2 adds to x and
     * 3 subtracts from x.
     */
    private static int[] directions = new int[50];
    /**
     * age counts updates after the charge phase ends, because the charge branch skips the aging
     * step. When it reaches lifetime, the shot ends.
     */
    private static int[] age = new int[50];
    private static int[] lifetime = new int[50];
    private static int[] speed = new int[50];
    private static boolean[] active = new boolean[50];
    private static int[] animTick = new int[50];
    private static int[] animFrame = new int[50];
    /**
     * chargeTick is set to 1 by spawn and grows by one on every update while the slot is active.
     * It is set back to 0 when the lifetime ends. chargeDuration is 0 for types 0 and 2, so they
     * never wait.
     */
    private static int[] chargeTick = new int[50];
    private static int[] chargeDuration = new int[50];
    /**
     * Cell coordinates from setGridCell, in 20 px cells. Used for wall tests, splash squares and
     * arc range.
     */
    private static int[][] gridCell = new int[50][2];
    private static int[] targetX = new int[50];
    private static int[] targetY = new int[50];
    /**
     * Set by spawn and cleared after the first update of a type 2 shot, so its velocity is
     * computed only once.
     */
    private static boolean[] needsAim = new boolean[50];
    /**
     * Set by deactivate and cleared by paint after the last blast frame. While it is set, the
     * blast is drawn at the shot's last position.
     */
    private static boolean[] exploding = new boolean[50];
    private static SpawnTarget[] enemies;
    private static int enemyCount;
    private static Player player;
    /**
     * Shared by all slots and read by paint to decide whether charge sparks are drawn.
     */
    private static boolean charging = false;
    /**
     * Reset per moving slot in update. Set by a wall or enemy hit, and it triggers the splash pass
     * for that slot.
     */
    private static boolean impact = false;
    /**
     * Static so that it keeps the last computed code when an enemy is within the 1 px dead zone of
     * the lifetime-end blast.
     */
    private static int hitDirection = 0;
    /**
     * Per-slot scratch values written by computeDelta and computeVelocity. deltaX/deltaY are
     * target minus shot, and the abs values feed the box overlap tests.
     */
    private static int[] stepX = new int[50];
    private static int[] stepY = new int[50];
    private static int[] maxDelta = new int[50];
    private static int[] absDeltaX = new int[50];
    private static int[] absDeltaY = new int[50];
    private static int[] deltaX = new int[50];
    private static int[] deltaY = new int[50];
    /**
     * Per-slot x,y step for type 2 shots. computeVelocity replaces the inner array each time it
     * aims.
     */
    private static int[][] velocity = new int[50][2];
    /**
     * Holds x,y pairs per arc, hence maxArcs << 1 (6 for 3 arcs). Arc arrays take maxArcs at
     * allocation time, so a changed maxArcs applies only after resetTargets.
     */
    private static int[][] arcPoints = new int[50][maxArcs << 1];
    /**
     * arcDistance holds each arc's distance along the travel axis, arcEnemy the enemy index an arc
     * is bound to, and arcLocked whether that binding is live.
     */
    private static int[][] arcDistance = new int[50][maxArcs];
    private static int[][] arcEnemy = new int[50][maxArcs];
    private static boolean[][] arcLocked = new boolean[50][maxArcs];
    /**
     * One cursor shared by all type 1 slots, so one shot's locking moves the starting arc for the
     * next.
     */
    private static int arcIndex = 0;
    /**
     * Milliseconds passed to setStunDuration on every paint while an arc is locked. arcDamage is
     * dealt per locked arc on damage frames.
     */
    public static int arcStunTime = 1500;
    public static int arcDamage = 1;
    /**
     * 15 sparks shared by all type 1 shots rather than kept per slot. Spawning a new type 1 shot
     * resets them all.
     */
    private static int[] sparkAngle = new int[15];
    private static int[] sparkDistance = new int[15];
    private static int[] sparkLength = new int[15];
    private static int[] sparkTick = new int[15];
    private static boolean[] sparkActive = new boolean[15];
    /**
     * Replaced by the arrays Geometry.project returns each time a spark is drawn.
     */
    private static int[] sparkStart = new int[2];
    private static int[] sparkEnd = new int[2];
    /**
     * Blast animation frame and the paint-call counter that advances it, kept per slot.
     */
    private static int[] blastFrame = new int[50];
    private static int[] blastTick = new int[50];

    /**
     * Clears every slot's active flag, so no shot of the last game stays in flight.
     */
    public static final void reset()
    {
        active = new boolean[50];
    }

    /**
     * Only non-null sprites replace table entries, so a null keeps the earlier sprite. On the
     * first call all six must be given, or the getWidth calls below throw. alienV goes to index 2
     * and alienH to index 3. enemyList must not be null, since its length is read, and it is kept
     * as the same array object.
     */
    public static final void setup(Sprite gun_2, Sprite gun_3, Sprite alienV, Sprite alienH, Sprite gun2Blast, Sprite gun3Blast, SpawnTarget[] enemyList, Player playerEntity)
    {
        if(gun_2 != null)
        	sprites[0] = gun_2;
        if(gun_3 != null)
        	sprites[1] = gun_3;
        if(alienH != null)
        	sprites[3] = alienH;
        if(alienV != null)
        	sprites[2] = alienV;
        if(gun2Blast != null)
        	sprites[4] = gun2Blast;
        if(gun3Blast != null)
        	sprites[5] = gun3Blast;

        gun2BlastHalfWidth = sprites[4].getWidth() >> 1;
        gun2BlastHalfHeight = sprites[4].getHeight() >> 1;
        gun3BlastHalfWidth = sprites[5].getWidth() >> 1;
        gun3BlastHalfHeight = sprites[5].getHeight() >> 1;
        gun2HalfWidth = sprites[0].getWidth() >> 1;
        gun2HalfHeight = sprites[0].getHeight() >> 1;
        gun3HalfWidth = sprites[1].getWidth() >> 1;
        gun3HalfHeight = sprites[1].getHeight() >> 1;
        alienVHalfWidth = sprites[2].getWidth() >> 1;
        alienVHalfHeight = sprites[2].getHeight() >> 1;
        alienHHalfWidth = sprites[3].getWidth() >> 1;
        alienHHalfHeight = sprites[3].getHeight() >> 1;
        // enemyCount is taken once here, so enemies added to a new array later are not seen until
        // setup runs again.
        enemies = enemyList;
        player = playerEntity;
        enemyCount = enemyList.length;
    }

    /**
     * Starts a shot in the slot under nextSlot, resets its per-slot state and advances the cursor.
     * aimX/aimY are only used by type 2, which flies toward that point. Type 1 also clears the
     * shared sparks and its own arc locks.
     */
    public static final void spawn(int direction, int xPos, int yPos, int type, int aimX, int aimY)
    {
        types[nextSlot] = type;
        posX[nextSlot] = xPos;
        posY[nextSlot] = yPos;
        directions[nextSlot] = direction;
        targetX[nextSlot] = aimX;
        targetY[nextSlot] = aimY;
        needsAim[nextSlot] = true;
        blastFrame[nextSlot] = 0;
        age[nextSlot] = 0;
        active[nextSlot] = true;
        animTick[nextSlot] = 0;
        // Starting at 1 puts every shot through update's charge branch. With chargeDuration 0, the
        // first increment to 2 already fails the wait test, so types 0 and 2 move on their first
        // update.
        chargeTick[nextSlot] = 1;
        switch(type)
        {
        case 1:
        	// Fresh point arrays and cleared sparks, so a new charge starts its spark burst from
        	// nothing.
        	sparkStart = new int[2];
        	sparkEnd = new int[2];
        	for(int i = 0; i < 15; i++)
        	{
        		sparkActive[i] = false;
        		sparkTick[i] = 0;
        		sparkDistance[i] = 0;
        		sparkAngle[i] = 0;
        		sparkLength[i] = 0;
        	}
        	break;
        }
        setGridCell(nextSlot, xPos, yPos);
        // Only arc locks are cleared on spawn. Stale points are re-seeded by the 60 px distance
        // test in paint.
        if(type == 1)
        	for(int i = 0; i < maxArcs; i++)
        		arcLocked[nextSlot][i] = false;

        // speed, lifetime and charge time per projectile type
        switch(type)
        {
        case 0:
        	speed[nextSlot] = 4;
        	// Lifetime in updates for the player guns comes from column 4 of the PriceTable row
        	// that weaponRow picks for this type.
        	lifetime[nextSlot] = PriceTable.getValue(PriceTable.weaponRow(1, type), 4);
        	chargeDuration[nextSlot] = 0;
        break;
        case 1:
        	speed[nextSlot] = 1;
        	lifetime[nextSlot] = PriceTable.getValue(PriceTable.weaponRow(1, type), 4);
        	// Example with chargeTime 70: each update raises chargeTick 2, 3, …, and the shot
        	// stays charging for 68 updates (ticks 2 to 69). It starts moving on the 69th, when
        	// the tick equals 70 and the player is released.
        	chargeDuration[nextSlot] = chargeTime;
        break;
        case 2:
        	speed[nextSlot] = 6;
        	// Alien shots live 60 updates and take no upgrade values.
        	lifetime[nextSlot] = 60;
        	chargeDuration[nextSlot] = 0;
        break;
        }
        // Wraps after slot 49 back to 0.
        if(++nextSlot >= 50)
        	nextSlot = 0;
    }

    /**
     * Integer division maps pixels to 20 px cells, so x = 45 gives cell 2. Java division truncates
     * toward zero, so x = -5 also gives cell 0.
     */
    private static final void setGridCell(int i, int xPos, int yPos)
    {
        gridCell[i][0] = xPos / 20;
        gridCell[i][1] = yPos / 20;
    }

    /**
     * Walks the slots in index order. The player passed in gets the charge calls. Alien-shot hits
     * use the player stored by setup instead.
     */
    public static final void update(Player entity)
    {
        for(int i = 0; i < 50; i++)
        	if(active[i])
            {
        		// The flag is shared by every slot. Each active non-type-2 slot clears it and a
        		// charging one sets it, so the last slot processed decides what paint sees.
        		if(types[i] != 2)
        			charging = false;
            // True for every active slot, since spawn sets 1 and only lifetime end sets 0. The
            // tick keeps counting after the charge, so the equality below matches once.
            if(chargeTick[i] >= 1)
            {
            	chargeTick[i]++;
            	// Fires once per type 1 shot, on the update where the charge completes, and hands
            	// control back to the player.
            	if(chargeTick[i] == chargeDuration[i] && types[i] == 1)
            	{
            		// The player passed in must not be null whenever a type 1 shot is active, or
            		// these calls throw.
            		HudPanel.resetAmmoBar();
            		entity.resetAnimation();
            		entity.setCanMove(true);
            		entity.setCharging(false);
            	}
            	// continue skips movement, animation and aging, so a charging shot stays in place
            	// and its lifetime does not run.
            	if(chargeTick[i] < chargeDuration[i])
            	{
            		charging = true;
            		HudPanel.updateAmmoBar(chargeTick[i], chargeDuration[i]);
            		if(types[i] == 1)
            		{
            			entity.resetAnimation();
            			entity.setCanMove(false);
            			entity.setCharging(true);
            		}
            		continue;
            	}
            }
            // Player shots move straight along their direction by speed pixels, then are tested
            // against walls and enemies.
            if(types[i] != 2)
            {
	            switch(directions[i])
	            {
	            case 0: posY[i] += speed[i]; break;
	            case 1: posY[i] -= speed[i]; break;
	            case 2: posX[i] += speed[i]; break;
	            case 3: posX[i] -= speed[i]; break;
	            }
	            impact = false;
	            setGridCell(i, posX[i], posY[i]);
	            switch(directions[i])
	            {
	            case 0:
	            case 1:
	            	// Vertical shots test the wall cell they are in, while horizontal shots test
	            	// the cell one row lower. A horizontal shot at y = 45 (row 2) checks row 3.
	            	// Cell value 1 stops the shot and counts as an impact.
	            	if(CollisionMap.getCell(gridCell[i][0], gridCell[i][1]) == 1)
	            	{
	            		impact = true;
	                    // After deactivate the slot is still processed to the end of this
	                    // iteration: enemy tests, splash, animation and aging still run for this
	                    // frame.
	                    deactivate(i);
	            	}
	            break;
	            case 2:
	            case 3:
	            	if(CollisionMap.getCell(gridCell[i][0], gridCell[i][1] + 1) == 1)
	            	{
	            		impact = true;
	                    deactivate(i);
	            	}
	            break;
	            }
	            // Type 1 makes no contact hits and no splash. It deals damage only through arcs
	            // and its lifetime-end blast.
	            if(types[i] != 1)
	            {
		            // Only active, living enemies that are not appearing can be hit. The break
		            // after the first overlap means one enemy at most takes direct damage per
		            // update.
		            for(int j = 0; j < enemyCount; j++)
		            if(enemies[j].isActive())
		            {
		            	if(enemies[j].isAlive())
		            		if(!enemies[j].isAppearing())
		                {
		            		computeDelta(posX[i], posY[i], enemies[j].getCenterX(), enemies[j].getCenterY(), i);
		                    // Box overlap of centres using the alienV half sizes for every shot
		                    // type. With an enemy half width of 10 and alienVHalfWidth of 4, a hit
		                    // needs |dx| < 14 px.
		                    if(absDeltaX[i] < enemies[j].getHalfWidth() + alienVHalfWidth && absDeltaY[i] < enemies[j].getHalfHeight() + alienVHalfHeight)
			                {
			                	switch(types[i])
			                	{
			                	case 0:
			                		impact = true;
			                		// Damage amount and second argument come from PriceTable row
			                		// 1. The shot's own direction is passed as the hit direction.
			                		enemies[j].takeDamage(PriceTable.getValue(1, 1), PriceTable.getValue(1, 2), directions[i]);
			                        deactivate(i);
			                		break;
			                	}
			                	break;
			                }
		                }
		            }
		            // splash damage to enemies around the impact cell
		            if(impact)
		            {
		                // Runs after any impact, wall or enemy. It damages every living, active
		                // enemy whose cell lies within splashRange cells on both axes, a 9 by 9
		                // cell square for range 4. The enemy hit directly is inside that square
		                // too, so it takes the splash as well.
		                for(int j = 0; j < enemyCount; j++)
		                if(enemies[j].isAlive())
		                if(enemies[j].isActive())
		                if(enemies[j].getCell()[0] >= gridCell[i][0] - splashRange && enemies[j].getCell()[0] <= gridCell[i][0] + splashRange)
		                if(enemies[j].getCell()[1] >= gridCell[i][1] - splashRange && enemies[j].getCell()[1] <= gridCell[i][1] + splashRange)
		                {
		                    computeDelta(posX[i], posY[i], enemies[j].getCenterX(), enemies[j].getCenterY(), i);
		                    SpawnTarget target = enemies[j];
		                    // The direction code comes from the signs of enemy minus shot, with a
		                    // ±1 px dead zone. Diagonals are checked first, then x, then y. dx =
		                    // 5, dy = 0 gives 2 (same as the +x move code), and dx = -5, dy = -5
		                    // gives 4. An enemy within 1 px on both axes takes no splash.
		                    if(deltaX[i] < -1 && deltaY[i] < -1)
		                        target.takeDamage(splashDamage, 1, 4);
		                    else
		                    if(deltaX[i] > 1 && deltaY[i] > 1)
		                        target.takeDamage(splashDamage, 1, 7);
		                    else
		                    if(deltaX[i] < -1 && deltaY[i] > 1)
		                        target.takeDamage(splashDamage, 1, 6);
		                    else
		                    if(deltaX[i] > 1 && deltaY[i] < -1)
		                        target.takeDamage(splashDamage, 1, 5);
		                    else
		                    if(deltaX[i] > 1)
		                        target.takeDamage(splashDamage, 1, 2);
		                    else
		                    if(deltaX[i] < -1)
		                        target.takeDamage(splashDamage, 1, 3);
		                    else
		                    if(deltaY[i] > 1)
		                        target.takeDamage(splashDamage, 1, 0);
		                    else
		                    if(deltaY[i] < -1)
		                        target.takeDamage(splashDamage, 1, 1);
		                }
		            }
	            }
            }
            else
            {
            	// Type 2 shots skip the collision map and fly on their stored velocity until they
            	// hit the player or age out.
            	if(needsAim[i])
            	{
            			// Alien shots aim once, at spawn's aim point (targetX, targetY), and then fly
            			// straight. For type 2, speed 6 >> 2 = 1, so velocity is the raw step: at
            			// most 4 px per frame on the longer axis.
            			computeVelocity(posX[i], posY[i], targetX[i], targetY[i], i, speed[i] >> 2);
            			needsAim[i] = false;
            	}
                // The distance to the player's bounds centre is taken before this frame's step, so
                // the hit test below uses the position from before the move.
                computeDelta(posX[i], posY[i], player.getBoundsX() + (player.getBoundsWidth() >> 1), player.getBoundsY() + (player.getBoundsHeight() >> 1), i);
                posX[i] += velocity[i][0];
                posY[i] += velocity[i][1];
            }
            // Frames advance every 10 updates for types 0 and 2 and every 3 for type 1. The wrap
            // to 0 follows the hit checks.
            animTick[i]++;
            switch(types[i])
            {
            case 0:
            if(animTick[i] >= 10)
            {
                animFrame[i]++;
                animTick[i] = 0;
            }
            break;
            case 1:
            	if(animTick[i] >= 3)
                {
                    animFrame[i]++;
                    animTick[i] = 0;
                }
            break;
            case 2:
            	if(animTick[i] >= 10)
                {
                    animFrame[i]++;
                    animTick[i] = 0;
                }
            	// Vertical alien shots use the alienV half sizes and horizontal ones the alienH
            	// half sizes against the player's half bounds. A hit deals 70 and ends the shot
            	// without deactivate, so no blast is flagged.
            	switch(directions[i])
                {
                case 0:
                case 1:
                	if(absDeltaX[i] < (player.getBoundsWidth() >> 1) + alienVHalfWidth)
                		if(absDeltaY[i] < (player.getBoundsHeight() >> 1) + alienVHalfHeight)
	                	{
                			player.applyDamage(70, 1);
	            			active[i] = false;
	                	}
                	break;
                case 2:
                case 3:
                	if(absDeltaX[i] < (player.getBoundsWidth() >> 1) + alienHHalfWidth)
                		if(absDeltaY[i] < (player.getBoundsHeight() >> 1) + alienHHalfHeight)
	                	{
                			player.applyDamage(70, 1);
	            			active[i] = false;
	                	}
                	break;
                }
        	break;

            }
            // Types 0 and 2 cycle frames 0 to 1, and type 1 cycles 0 to 3. The sprite frame
            // offsets in paint rely on these ranges.
            switch(types[i])
	        {
            case 0:
            case 2:
	        	if(animFrame[i] >= 2)
	            	animFrame[i] = 0;
                break;
	        case 1:
	        	if(animFrame[i] >= 4)
	        		animFrame[i] = 0;
	        	break;

	        }

	        age[i]++;
            // At lifetime end, a type 1 shot damages every living, active enemy within 2 cells on
            // both axes (a 5 by 5 cell square), using PriceTable row 2. Its direction code uses
            // the same sign rules as the splash.
            if(age[i] >= lifetime[i])
            {
            	if(types[i] == 1)
            		for(int j = 0; j < enemyCount; j++)
            		if(enemies[j].isAlive())
            		if(enemies[j].isActive())
            		if(enemies[j].getCell()[0] >= gridCell[i][0] - 2 && enemies[j].getCell()[0] <= gridCell[i][0] + 2)
                    	if(enemies[j].getCell()[1] >= gridCell[i][1] - 2 && enemies[j].getCell()[1] <= gridCell[i][1] + 2)
	                    {
	                		computeDelta(posX[i], posY[i], enemies[j].getCenterX(), enemies[j].getCenterY(), i);
		                	if(deltaX[i] < -1 && deltaY[i] < -1)
		                		hitDirection = 4;
		                	else
		                	if(deltaX[i] > 1 && deltaY[i] > 1)
		                		hitDirection = 7;
		                	else
		                	if(deltaX[i] < -1 && deltaY[i] > 1)
		                		hitDirection = 6;
		                	else
		                	if(deltaX[i] > 1 && deltaY[i] < -1)
		                		hitDirection = 5;
		                	else
		                	if(deltaX[i] > 1)
		                		hitDirection = 2;
		                	else
		                	if(deltaX[i] < -1)
		                		hitDirection = 3;
		                	else
		                	if(deltaY[i] > 1)
		                		hitDirection = 0;
		                	else
		                	if(deltaY[i] < -1)
		                		hitDirection = 1;
		                	enemies[j].takeDamage(PriceTable.getValue(2, 1), PriceTable.getValue(2, 2), hitDirection);
	                    }
            	// This reset sits outside the type test, so it runs for every type. The 5000
            	// coordinates are far from any shot, so the 60 px test in paint re-seeds these
            	// points the next time the slot is a type 1 shot.
            	for(int k = 0; k < maxArcs; k++)
		        {
		           arcLocked[i][k] = false;
		           arcPoints[i][k*2] = 5000;
		           arcPoints[i][k*2+1] = 5000;
		        }
            	deactivate(i);
                // Clearing the tick ends the charge state for the slot until spawn sets it to 1
                // again.
                chargeTick[i] = 0;
            }
        }


    }

    /**
     * Ends the shot and starts its blast. The position is left as it is, so the blast appears
     * where the shot stopped.
     */
    private static final void deactivate(int i)
    {
        active[i] = false;
        exploding[i] = true;
    }

    /**
     * Stores target minus source and the absolute values under slot i. Callers read them right
     * after the call, and each new call overwrites them.
     */
    private static final void computeDelta(int x1, int y1, int x2, int y2, int i)
    {
        deltaX[i] = x2 - x1;
        deltaY[i] = y2 - y1;
        absDeltaX[i] = Math.abs(deltaX[i]);
        absDeltaY[i] = Math.abs(deltaY[i]);
    }

    /**
     * Scales the vector to the target so its longer axis becomes ±4. (d << 8) / (max << 4) is d *
     * 16 / max, truncated toward zero, and >> 2 then divides by 4, rounding down. dx = -100, dy =
     * 50 gives max 100, steps -16 >> 2 = -4 and 8 >> 2 = 2, so velocity is (-4, 2) times speed.
     */
    private static final void computeVelocity(int x1, int y1, int x2, int y2, int i, int speed)
    {
    	computeDelta(x1, y1, x2, y2, i);
    	if(absDeltaX[i] > absDeltaY[i])
    		maxDelta[i] = absDeltaX[i];
    	else
    		maxDelta[i] = absDeltaY[i];

    	// A target on the shot's own position gives zero velocity, so the shot stays put instead
    	// of dividing by zero.
    	if(maxDelta[i] == 0)
    	{
        	stepX[i] = 0;
        	stepY[i] = 0;
    	}
    	else
    	{
	    	stepX[i] = ((deltaX[i] << 4) << 4) / (maxDelta[i] << 4);
	    	stepY[i] = ((deltaY[i] << 4) << 4) / (maxDelta[i] << 4);
	    	stepX[i] >>= 2;
	    	stepY[i] >>= 2;
    	}
    	velocity[i] = new int[]{stepX[i] * speed, stepY[i] * speed};
    }

    /**
     * Reallocates the arc arrays for all 50 slots at the current maxArcs. Every lock is dropped
     * and every point returns to 0, including those of shots in flight.
     */
    public static final void resetTargets()
    {
        arcPoints = new int[50][maxArcs << 1];
        arcDistance = new int[50][maxArcs];
        arcEnemy = new int[50][maxArcs];
        arcLocked = new boolean[50][maxArcs];
    }

    /**
     * Draws every slot. For type 1, paint is also where arcs lock, stun and damage, so that
     * gameplay runs at the paint rate. Types 0 and 2 always pass the charge test, since their
     * chargeDuration is 0.
     */
    public static final void paint(Graphics g)
    {
        for(int i = 0; i < 50; i++)
        {
        	if(active[i] && chargeTick[i] >= chargeDuration[i])
            {
                switch(types[i])
                {
                case 1:
                	// lock arcs onto enemies near the projectile
	                for(int j = 0; j < enemyCount; j++)
	    	        {
	    	            // Dead or inactive enemies never take a new arc.
	    	            if(!enemies[j].isActive())
	    	            	continue;
	    	            if(!enemies[j].isAlive())
	    	            	continue;
	    	            // arcIndex is one static cursor shared by all slots. It moves on past locked
	    	            // arcs to a free one, and the scan stops for this frame when none is free or
	    	            // when it wraps to 0 after a lock. An enemy holds at most one arc of a shot.
	    	            int tried = 0;
	    	            while(tried < maxArcs && arcLocked[i][arcIndex])
	    	            {
	    	            	if(++arcIndex >= maxArcs)
	    	            		arcIndex = 0;
	    	            	tried++;
	    	            }
	    	            if(tried == maxArcs)
	    	            	break;
	    	            int held = 0;
	    	            while(held < maxArcs && !(arcLocked[i][held] && arcEnemy[i][held] == j))
	    	            	held++;
	    	            if(held < maxArcs)
	    	            	continue;
	    	            // An enemy must lie within 3 cells of the shot on both axes (a 7 by 7 cell
	    	            // square) to be locked.
	    	            if(enemies[j].getCell()[0] < gridCell[i][0] - 3)
	    	            	continue;
	    	            if(enemies[j].getCell()[0] > gridCell[i][0] + 3)
	    	            	continue;
	    	            if(enemies[j].getCell()[1] < gridCell[i][1] - 3)
	    	            	continue;
	    	            if(enemies[j].getCell()[1] > gridCell[i][1] + 3)
	    	            	continue;
	    	            // The arc end point is set to the enemy's pixel position when it locks.
	    	            // Later frames measure locked arcs from the enemy's current position
	    	            // instead.
	    	            arcEnemy[i][arcIndex] = j;
	                    arcLocked[i][arcIndex] = true;
	    	            arcPoints[i][arcIndex * 2] = enemies[j].getPixelX();
	    	            arcPoints[i][arcIndex * 2 + 1] = enemies[j].getPixelY();
	    	            arcIndex++;
	    	            if(arcIndex >= maxArcs)
	    	            {
	    	                arcIndex = 0;
	    	                break;
	    	            }
	                }
	    	        // Updates, draws and applies each arc. Unlocked arcs measure from their stored
	    	        // point, and locked arcs from their enemy's current pixel position, along the
	    	        // travel axis only.
	    	        for(int j = 0; j < maxArcs; j++)
	    	        {
	    	            switch(directions[i])
	    	            {
	    	            case 0:
	    	            case 1:
	    	                if(!arcLocked[i][j])
                            {
	    	                    arcDistance[i][j] = Math.abs(arcPoints[i][j*2+1] - posY[i]);
	    	                } else
                            {
	    	                    arcDistance[i][j] = Math.abs(posY[i] - enemies[arcEnemy[i][j]].getPixelY());
	    	                }
	    	            break;
	    	            case 2:
	    	            case 3:
	    	                if(!arcLocked[i][j])
                            {
	    	                    arcDistance[i][j] = Math.abs(arcPoints[i][j*2] - posX[i]);
	    	                } else
                            {
	    	                    arcDistance[i][j] = Math.abs(posX[i] - enemies[arcEnemy[i][j]].getPixelX());
	    	                }
	    	            break;

	    	            }
	    	            // Distance is measured only along the shot's travel axis. Past 60 px the
	    	            // arc is released and its end point re-seeded near the shot with
	    	            // RandomUtil.nextMod(30).
	    	            if(arcDistance[i][j] > 60)
	    	            {
	    	            	arcPoints[i][j * 2] = posX[i] + RandomUtil.nextMod(30);
	    	            	arcPoints[i][j * 2 + 1] = posY[i] + RandomUtil.nextMod(30);
	    	            	arcLocked[i][j] = false;
	    	            }
	    	            // The colour is picked at random between two values on each paint, so the
	    	            // arc flickers.
	    	            ImageEffects.drawWaveLine(g, 10, 4, posX[i] - MainCanvas.cameraX, posY[i] - MainCanvas.cameraY, arcPoints[i][j*2] - MainCanvas.cameraX, arcPoints[i][j*2+1] - MainCanvas.cameraY, RandomUtil.nextBounded(2) == 1 ? 10092543 : 6724095);
	    	            if(arcLocked[i][j])
	    	            {
	    	                // The stun is renewed on every paint while an arc is locked. Damage is
	    	                // dealt on each paint made while age is a multiple of 4, so its rate
	    	                // depends on how many paints happen per update.
	    	                enemies[arcEnemy[i][j]].setStunDuration(arcStunTime);
	    	                if(age[i] % 4 == 0)
	    	                    enemies[arcEnemy[i][j]].takeDamage(arcDamage, 2, directions[i]);
	    	            }
	    	            // An arc whose enemy died or left is released here, so the next lock scan
	    	            // can give it a new enemy.
	    	            if(!enemies[arcEnemy[i][j]].isAlive() || !enemies[arcEnemy[i][j]].isActive())
	    	            {
	    	                arcLocked[i][j] = false;
	    	                arcDistance[i][j] = 120;
	    	            }
	                }
	            break;
                }
                switch(types[i])
                {
                case 0:
                	// gun_2 uses frames 1 to 2 when moving vertically and 5 to 6 when moving
                	// horizontally.
                	sprites[0].setPosition(posX[i] - gun2HalfWidth - MainCanvas.cameraX, posY[i] - gun2HalfHeight - MainCanvas.cameraY);
                	switch(directions[i])
                    {
                    case 0:
                    case 1:
                        sprites[0].setFrame(1 + animFrame[i]);
                    	break;
                    case 2:
                    case 3:
                        sprites[0].setFrame(5 + animFrame[i]);
                    break;
                    }
                    sprites[0].paint(g);
                break;
                case 1:
                	// A type 1 shot has no sprite. It is drawn as five wave lines and a filled
                	// triangle with corners jittered by nextMod(6) around its position. The
                	// triangle uses whatever colour the Graphics context already holds.
                	for (int k = 0; k < 5; k++)
                    	ImageEffects.drawWaveLine(g, 10, 10, posX[i] - MainCanvas.cameraX - RandomUtil.nextMod(6), posY[i] - MainCanvas.cameraY - RandomUtil.nextMod(6), posX[i] - MainCanvas.cameraX - RandomUtil.nextMod(6), posY[i] - MainCanvas.cameraY - RandomUtil.nextMod(6), RandomUtil.nextBounded(2) == 1 ? 10092543 : 16777215);
                	g.fillTriangle(posX[i] - MainCanvas.cameraX - RandomUtil.nextMod(6), posY[i] - MainCanvas.cameraY - RandomUtil.nextMod(6), posX[i] - MainCanvas.cameraX - RandomUtil.nextMod(6), posY[i] - MainCanvas.cameraY - RandomUtil.nextMod(6), posX[i] - MainCanvas.cameraX - RandomUtil.nextMod(6), posY[i] - MainCanvas.cameraY - RandomUtil.nextMod(6));
                break;
                case 2:
                	// Alien frames 0 to 1 serve directions 0 and 2, and frames 2 to 3 serve
                	// directions 1 and 3, in the vertical or horizontal sheet.
                	switch(directions[i])
                    {
                    case 0:
                    	sprites[2].setPosition(posX[i] - alienVHalfWidth - MainCanvas.cameraX, posY[i] - alienVHalfHeight - MainCanvas.cameraY);
                        sprites[2].setFrame(0 + animFrame[i]);
                        sprites[2].paint(g);
                    break;
                    case 1:
                        sprites[2].setPosition(posX[i] - alienVHalfWidth - MainCanvas.cameraX, posY[i] - alienVHalfHeight - MainCanvas.cameraY);
                        sprites[2].setFrame(2 + animFrame[i]);
                        sprites[2].paint(g);
                    break;
                    case 2:
                    	sprites[3].setPosition(posX[i] - alienHHalfWidth - MainCanvas.cameraX, posY[i] - alienHHalfHeight - MainCanvas.cameraY);
                    	sprites[3].setFrame(0 + animFrame[i]);
                        sprites[3].paint(g);
                    break;
                    case 3:
                    	sprites[3].setPosition(posX[i] - alienHHalfWidth - MainCanvas.cameraX, posY[i] - alienHHalfHeight - MainCanvas.cameraY);
                    	sprites[3].setFrame(2 + animFrame[i]);
                        sprites[3].paint(g);
                    break;
                    }
                break;

                }
            }
            // sparks drawn while the shot is charging
            if(active[i] && charging)
            {
                // Sparks draw for an active type 1 slot whenever the shared charging flag is set.
                // They come from the shared pool of 15.
                switch(types[i])
                {
                case 1:
                	for(int j = 0; j < 15; j++)
            		{
                		if(!sparkActive[j])
	                	{
	                		// A new spark gets a random angle. Angles inside the 100° wedge around
	                		// one axis are mirrored across it, so sparks avoid one side. For
	                		// direction 0, 250 becomes 70 and 300 becomes 120. For direction 3, 20
	                		// becomes 160 and 340 becomes 200.
	                		sparkAngle[j] = RandomUtil.nextRange(0, 360);

	                		switch(directions[i])
	                		{
	                		case 0:
		                		if(sparkAngle[j] < 270 + sparkSpread && sparkAngle[j] > 270 - sparkSpread)
		                			if(sparkAngle[j] <= 270)
		                				sparkAngle[j] = 90 - (270 - sparkAngle[j]);
		                			else
		                				sparkAngle[j] = 90 + (sparkAngle[j] - 270);
		                		break;
	                		case 1:
	                			if(sparkAngle[j] < 90 + sparkSpread && sparkAngle[j] > 90 - sparkSpread)
	                				if(sparkAngle[j] <= 90)
		                				sparkAngle[j] = 270 + (90 - sparkAngle[j]);
		                			else
		                				sparkAngle[j] = 270 - (sparkAngle[j] - 90);
	                			break;
	                		case 2:
	                			if(sparkAngle[j] < 180 + sparkSpread && sparkAngle[j] > 180 - sparkSpread)
	                				if(sparkAngle[j] <= 180)
		                				sparkAngle[j] = 180 - sparkAngle[j];
		                			else
		                				sparkAngle[j] = 180 + (360 - sparkAngle[j]);
	                			break;
	                		case 3:
	                			if(sparkAngle[j] < sparkSpread)
	                				sparkAngle[j] = 180 - sparkAngle[j];
	                			if(sparkAngle[j] > sparkUpperLimit)
	                				sparkAngle[j] = 180 + (360 - sparkAngle[j]);
	                		break;
	                		}

	                		// Start distance and streak length come from nextRange, and the spark
	                		// stays active until it is recycled below.
	                		sparkDistance[j] = RandomUtil.nextRange(10, 50);
	                		sparkLength[j] = RandomUtil.nextRange(2, 7);
	                		sparkActive[j] = true;
	                	}
	                	// Every second paint a spark moves 6 px closer to the shot, so the sparks
	                	// converge on the centre.
	                	sparkTick[j]++;
                		if(sparkTick[j] > 1)
                		{
                			sparkDistance[j] -= 6;
                			sparkTick[j] = 0;
                		}

                		// The start point is projected at the spark's distance and the end point
                		// the streak length nearer the shot. Each point is clamped to the centre
                		// once its distance is 0 or less.
                		sparkStart = Geometry.project(posX[i], posY[i], sparkAngle[j], sparkDistance[j]);
                		sparkEnd = Geometry.project(posX[i], posY[i], sparkAngle[j], sparkDistance[j] - sparkLength[j]);
                		if(sparkDistance[j] <= 0)
                		{
                			sparkStart[0] = posX[i];
                			sparkStart[1] = posY[i];
                		}
                		if(sparkDistance[j] - sparkLength[j] <= 0)
                		{
                			sparkEnd[0] = posX[i];
                			sparkEnd[1] = posY[i];
                		}
                		// A spark that reached the centre is recycled only during the first half
                		// of the charge, ticks below 35 for a duration of 70. Later ones stay at
                		// the centre, so the burst thins out toward the end.
                		if(sparkStart[0] == posX[i] && sparkStart[1] == posY[i])
                		{
                			if(chargeTick[i] < chargeDuration[i] >> 1)
                			{
                				sparkActive[j] = false;
                				sparkTick[j] = 0;
                			}
                		}
                		g.setColor(RandomUtil.nextBounded(2) == 1 ? 10092543 : 6724095);
                		// Each spark line is shifted half a gun_3 sprite back, opposite to the
                		// direction of travel.
                		switch(directions[i])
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
            if(exploding[i])
            {
                // The blast sprite matches the shot type. Type 2 has no blast sprite, so its
                // exploding phase after aging out only runs the counter.
                switch(types[i])
                {
                case 0:
                	sprites[4].setFrame(blastFrame[i]);
                    sprites[4].setPosition(posX[i] - gun2BlastHalfWidth - MainCanvas.cameraX, posY[i] - gun2BlastHalfHeight - MainCanvas.cameraY);
                    sprites[4].paint(g);
                break;
                case 1:
                	sprites[5].setFrame(blastFrame[i]);
                	sprites[5].setPosition(posX[i] - gun3BlastHalfWidth - MainCanvas.cameraX, posY[i] - gun3BlastHalfHeight - MainCanvas.cameraY);
                	sprites[5].paint(g);
                	break;

                }
                // The counter runs once per paint while the slot is exploding, even for a slot
                // that is active again.
                blastTick[i]++;
                // The blast shows frames 0 to 3, advancing every second paint call, so it lasts 8
                // draws. It advances with paint, not update.
                if(blastTick[i] >= 2)
                {
                	blastFrame[i]++;
                    blastTick[i] = 0;
                }
                if(blastFrame[i] >= 4)
                	exploding[i] = false;
            }
        }

    }



}
