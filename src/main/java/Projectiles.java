/*
 * Runs three of the soldier's guns as static state: mode 0 an instant beam, mode 1 a volley of
 * three falling streaks, and mode 2 a beam that charges, fires and then dissolves. startAction
 * records a shot at the muzzle. update, called each tick with the player and the enemy array,
 * deals the damage and advances the timers. paint draws against MainCanvas's camera, and for mode
 * 0 it also ends the shot by clearing pending. The request fields (posX, posY, direction, mode,
 * reach, cell, pending) hold only the latest shot for all modes, while the volley uses a ring of
 * 120 streak slots and the charged beam a ring of 15 overlay slots.
 */
import javax.microedition.lcdui.Graphics;

public final class Projectiles {
    // === Configuration ===
    private static int trailLength = 80;         // maximum length of the dissolving beam
    /**
     * frame goes up once every this many updates, so a charged beam shows frame 0 and frame 1 for
     * about five updates each before it starts to dissolve at frame 2.
     */
    private static int animInterval = 5;             // ticks between animation frames
    /**
     * This also shapes the charge ellipse: it grows in both axes while stage is below 3 * 10 >> 2
     * = 7 and flattens after that. The ammo bar is drawn against this value.
     */
    private static int phaseLength = 10;              // charge steps before the beam fires
    /**
     * This is added to a streak's travel distance on each update once its delay has passed. For
     * example, with a reach of 100 a streak that meets nothing is cleared on its tenth moving
     * update, when travel reaches 100.
     */
    private static int fallSpeed = 10;                 // pixels per update for projectiles

    // === Request state ===
    private static int posX, posY;   // base position for weapons
    /**
     * Both hold 0 down, 1 up, 2 right, 3 left and 0/1/2 for the gun mode, from the latest
     * startAction. Update and paint branch on them, so a new shot redirects all later handling of
     * pending.
     */
    private static int direction;                  // last requested direction
    private static int mode;                       // last requested weapon mode
    /**
     * For mode 0 this ends as the drawn length of the trace, in pixels from the muzzle, once walls
     * and targets have shortened it. For mode 1 it is the travel at which a streak is dropped. The
     * full-width frames of the charged beam are also drawn this long.
     */
    private static int reach;                     // calculated range of effect
    /**
     * Mode 0 sets it in startAction and paint clears it. Mode 1 sets it and leaves it set, so the
     * volley keeps moving each update. Mode 2 has it set by update when the charge completes, and
     * the next update clears it after dealing the damage.
     */
    private static boolean pending = false;         // effect waiting to be applied and drawn
    /**
     * This starts at -1 so the first charged shot takes slot 0. The damage update marks this slot
     * active, and the frame 0 and 1 beam and the arcs read their anchor at this index.
     */
    private static int slotIndex = -1;          // slot of the latest charged beam

    // === Runtime arrays ===
    private static int[] offsets = new int[240];    // per-slot offsets for projectiles
    /**
     * These are the x (2s) and y (2s+1) of the muzzle when the volley was fired. They never
     * change; the head is this point plus the travel in offsets.
     */
    private static int[] positions = new int[240];    // per-slot X,Y starting positions
    /**
     * startAction sets this, and clearSlot resets it on a wall, a hit or the end of the range.
     */
    private static boolean[] inUse = new boolean[120];     // slot active state
    /**
     * This stays false until the first update of the slot picks its length. paint draws only slots
     * that have both inUse and started set.
     */
    private static boolean[] started = new boolean[120];   // slot started state

    // === Temporary timing arrays ===
    private static int[] phase = new int[120];
    /**
     * delay is the number of updates before a streak starts moving, ticks counts updates since it
     * started, and travelDirection is kept per slot so a later shot does not turn streaks already
     * in flight.
     */
    private static int[] delay = new int[120];
    private static int[] ticks = new int[120];
    private static int[] travelDirection = new int[120];

    // === Targeting ===
    private static boolean hit = false;        // did projectile hit something?
    private static int hitIndex = 0;      // index of enemy hit

    /**
     * This is the ring index into the 120 streak slots. A volley takes three slots in a row, so
     * after 40 volleys new streaks overwrite the oldest.
     */
    private static int nextSlot = 0;     // next projectile slot
    /**
     * Each charged shot starts these at 10 by 16 and 8 by 12. paint subtracts the current frame
     * from them on every draw.
     */
    private static int[] leftArcWidth = new int[15];              // flash arc size
    private static int[] leftArcHeight = new int[15];             // flash arc size
    private static int[] rightArcWidth = new int[15];              // flash arc size
    private static int[] rightArcHeight = new int[15];             // flash arc size
    /**
     * anchors holds each charged shot's muzzle in world pixels and facings its direction. Both are
     * fixed at startAction, so the beam stays where it was fired even if the soldier moves.
     */
    private static int[][] anchors = new int[15][2];      // overlay anchor points
    private static int[] types = new int[15];               // overlay weapon types
    private static int[] facings = new int[15];              // overlay orientation
    private static boolean[] fired = new boolean[15];
    /**
     * The beam is cut into segments only once, on its first active update. The segment arrays
     * below then shrink during paint.
     */
    private static boolean[] segmentsBuilt = new boolean[15];        // beam segments built flag
    private static int[] segmentTotal = new int[15];                // total beam length
    private static int[][] segmentDraws = new int[15][12];          // draws since each segment last shrank
    private static int[][] segmentLengths = new int[15][12];          // segment lengths
    private static int[][] segmentCenters = new int[15][12];          // segment centers
    private static int[] frame = new int[15];              // overlay pulse frame
    private static int[] frameTicks = new int[15];              // overlay pulse counter
    private static boolean[] dissolved = new boolean[15];        // beam dissolved flag
    /**
     * startAction does not reset this. A completed charge leaves it at 1, so a reused slot's first
     * charge step comes one update sooner than a fresh slot's.
     */
    private static int[] chargeTicks = new int[15];              // ticks since last charge step
    /**
     * This counts from 0 up to phaseLength and is set back to 0 when the charge completes.
     */
    private static int[] stage = new int[15];              // charge step

    private static int[] ageTicks = new int[15];              // overlay lifetime timer
    /**
     * The scans run over every entry of the enemy array and skip the dead ones through isAlive.
     */
    private static int entityCount;                                // enemy count from last update

    /**
     * Walks cell by cell from (coordA, coordB) toward side and returns how many cells it passed
     * before the first cell whose CollisionMap value is neither 0 nor 3. It returns -1 when every
     * cell short of the limit is clear. Sides 0 and 1 read limitY and sides 2 and 3 read limitX.
     * Example: side 0 from row 5 with limitY 9 tests rows 5 to 8, and a blocked row 7 returns 2.
     */
    private static int findClearDistance(int side, int coordA, int coordB, int limitX, int limitY) {
        switch (side) {
            case 0: {  // scan downward for the first blocking tile
                // If the limit is not past the start, span is 0 or less and the scan returns -1.
                // For example, posY 105 with a reach of 10 gives a limit of 115 / 20 = 5, which is
                // the start row.
                int span = limitY - coordB;
                for (int step = 0; step < span; step++) {
                    if (CollisionMap.getCell(coordA, coordB + step) != 0
                            && CollisionMap.getCell(coordA, coordB + step) != 3) {
                        return step;
                    }
                }
            } break;
            case 1: {  // scan upward for the first blocking tile
                int span = coordB - limitY;
                for (int step = 0; step < span; step++) {
                    if (CollisionMap.getCell(coordA, coordB - step) != 0
                            && CollisionMap.getCell(coordA, coordB - step) != 3) {
                        return step;
                    }
                }
            } break;
            case 2: {  // scan rightward for the first blocking tile
                int span = limitX - coordA;
                for (int step = 0; step < span; step++) {
                    if (CollisionMap.getCell(coordA + step, coordB) != 0
                            && CollisionMap.getCell(coordA + step, coordB) != 3) {
                        return step;
                    }
                }
            } break;
            case 3: {  // scan leftward for the first blocking tile
                int span = coordA - limitX;
                for (int step = 0; step < span; step++) {
                    if (CollisionMap.getCell(coordA - step, coordB) != 0
                            && CollisionMap.getCell(coordA - step, coordB) != 3) {
                        return step;
                    }
                }
            } break;
        }
        return -1;
    }

    /**
     * Records a shot from the muzzle (px, py) facing dir. Player passes mode 0 for gun 1, mode 1
     * for gun 4 and mode 2 for gun 5. Modes 0 and 1 set pending for the next update. Mode 2 only
     * starts a charge, and pending is set by update once the charge completes.
     */
    public static final void startAction(int px, int py, int dir, int mode) {

        // reach is column 4 of the PriceTable row chosen by weaponRow(0, mode). Mode 0 may
        // shorten it in update to a wall or a target.
        reach = PriceTable.getValue(PriceTable.weaponRow(0, mode), 4);// calculate effect range
        // This is the muzzle's cell. Every target filter compares enemies' getCell() with it, so
        // streaks already in flight are filtered against the cell of the latest shot.
        cell[0] = px / 20;
        cell[1] = py / 20;

        switch (mode) {
            case 0: { // instant beam
                posX = px;
                posY = py;
                Projectiles.mode = mode;
                pending = true;
                direction = dir;
            } break;
            case 1: { // meteor volley
                posX = px;
                posY = py;
                Projectiles.mode = mode;
                pending = true;
                direction = dir;
                // The three streaks take consecutive slots as lanes 0, 1 and 2, and the slot index
                // wraps to 0 after 119.
                for (int spawn = 0; spawn < 3; spawn++) {
                    inUse[nextSlot] = true;
                    ticks[nextSlot] = 0;
                    travelDirection[nextSlot] = dir;
                    positions[nextSlot << 1] = px;
                    positions[(nextSlot << 1) + 1] = py;
                    delay[nextSlot] = RandomUtil.nextBounded(6);
                    if (spawn == 1) {
                        // ticks is raised before it is compared with delay, so on its first update
                        // lane 1 has ticks 1 >= -5 and moves at once. The side lanes wait for
                        // their random delay.
                        delay[nextSlot] = -5;
                    }
                    phase[nextSlot] = spawn;
                    if (++nextSlot >= 120) {
                        nextSlot = 0;
                    }
                }
            } break;
            case 2: { // charged beam
                trailLength = PriceTable.getValue(PriceTable.weaponRow(0, mode), 4);
                posX = px;
                posY = py;
                Projectiles.mode = mode;
                // A mode 0 or mode 1 request still waiting is dropped here. The damage waits until
                // update finishes the charge and sets pending again.
                pending = false;
                direction = dir;
                // The slots form a ring of 15, so the sixteenth charged shot restarts slot 0 even
                // while that slot's beam is still dissolving.
                if (++slotIndex >= 15) {
                    slotIndex = 0;
                }
                charging[slotIndex] = true;
                active[slotIndex] = false;
                types[slotIndex] = mode;
                stage[slotIndex] = 0;
                anchors[slotIndex][0] = px;
                anchors[slotIndex][1] = py;
                facings[slotIndex] = dir;
                segmentTotal[slotIndex] = 0;
                fired[slotIndex] = false;
                segmentsBuilt[slotIndex] = false;
                frameTicks[slotIndex] = 0;
                frame[slotIndex] = 0;
                // The ellipse grows from nothing. paint skips it while either size is 0 or less.
                sizes[slotIndex][0] = 0;
                sizes[slotIndex][1] = 0;
                leftArcWidth[slotIndex] = 10;
                leftArcHeight[slotIndex] = 16;
                rightArcWidth[slotIndex] = 8;
                rightArcHeight[slotIndex] = 12;
            } break;
        }
    }

    private static int[] cell = new int[2];

    private static int cycleIndex = 0;          // rotating spawn phase

    /**
     * Draws a broken line from (x1, y1) to (x2, y2), one step per pixel of the longer axis,
     * tracking the position in 8.8 fixed point. The colour changes at each quarter of the length,
     * from white through yellows to orange.
     */
    private static void drawSparkLine(Graphics graphics, int unusedA, int unusedB, int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        int length;
        if (Math.abs(dx) > Math.abs(dy)) {
            length = Math.abs(dx);
        } else {
            length = Math.abs(dy);
        }
        int gap = RandomUtil.nextBounded(20);
        int burst = 0;
        int stepX, stepY;
        if (length != 0) {
            // (d << 16) / (length << 8) equals d * 256 / length, the step in 1/256 pixel. Example:
            // dx 30 and dy 10 give length 30, stepX 256 (one pixel) and stepY 85, so y moves one
            // pixel about every third step.
            stepX = (dx << 8 << 8) / (length << 8);
            stepY = (dy << 8 << 8) / (length << 8);
        } else {
            stepX = 0;
            stepY = 0;
        }
        int fx = x1 << 8;
        int fy = y1 << 8;
        graphics.drawLine(x1, y1, x1, y1);
        for (int step = 1; step <= length; step++) {
            if (step == 1) {
                graphics.setColor(0xffffff);
            }
            // For a line of 40 steps the colour changes at steps 10, 20 and 30. For a length below
            // 4, length >> 2 is 0 and no step matches, so the whole line stays white.
            if (step == length >> 2) {
                graphics.setColor(0xffff79);
            }
            if (step == 2 * (length >> 2)) {
                graphics.setColor(0xffba44);
            }
            if (step == 3 * (length >> 2)) {
                graphics.setColor(0xff7020);
            }
            fx += stepX;
            fy += stepY;
            // A point is drawn only on steps where gap is 0 and a fresh burst roll is above 0; a
            // burst roll of 0 rolls a new gap. While burst is 0, every step rolls gap again, so a
            // dark run ends only when a gap roll comes up 0, and a lit run ends when a burst roll
            // comes up 0.
            if (gap > 0) {
                gap--;
            } else {
                burst = RandomUtil.nextBounded(10);
            }
            if (burst > 0) {
                burst--;
                graphics.drawLine(fx >> 8, fy >> 8, fx >> 8, fy >> 8);
            } else {
                gap = RandomUtil.nextBounded(20);
            }
        }
    }

    /**
     * Called once per tick with the enemies the shots may hit. It first applies the pending
     * request of the current mode, then steps all 15 charged-beam slots: a charging slot advances
     * its charge, and an active slot advances its frame and builds its segments once.
     */
    public static final void update(Player player, SpawnTarget[] enemies) {
        entityCount = enemies.length;
        // For mode 0, pending stays set until paint draws the trace and clears it. Each update
        // that runs before that paint repeats the scan and the damage.
        if (pending) {
            // Start new weapon
            switch (mode) {
                case 0: { // instant trace
                    switch (direction) {
                        case 0: {  // DOWN
                            foundTarget = false;
                            targetIndex = -1;
                            // (posY + reach) / 20 is the row where the full reach ends. The scan
                            // tests the rows from the muzzle's row up to the row before that one.
                            scanLimit = (posY + reach) / 20;
                            int clearDist;
                            if ((clearDist = findClearDistance(0, cell[0], posY / 20, cell[0], scanLimit)) != -1
                                    && CollisionMap.getCell(MainCanvas.player.getTile()[0], MainCanvas.player.getTile()[1] - 1) != 1) {
                                // The trace is cut at the top edge of the first blocked row, and
                                // only when the cell above the player's tile is not 1. Example:
                                // posY 105 with a block 2 rows down gives 2 * 20 - 5 = 35, so the
                                // trace ends at y 140, the top of row 7.
                                reach = clearDist * 20 - posY % 20;
                            }
                            for (int idx = 0; idx < entityCount; idx++) {
                                // A candidate must be alive, with getCell()[1] >= cell[1] and
                                // getCell()[0] within one of cell[0]. Its getPixelX() plus or
                                // minus getHalfWidth() must cover posX, and its getPixelY() must lie
                                // between posY and posY + reach.
                                if (enemies[idx].isAlive() && enemies[idx].getCell()[1] >= cell[1] && enemies[idx].getCell()[0] >= cell[0] - 1
                                        && enemies[idx].getCell()[0] <= cell[0] + 1 && enemies[idx].getPixelX() + enemies[idx].getHalfWidth() >= posX
                                        && enemies[idx].getPixelX() - enemies[idx].getHalfWidth() <= posX && enemies[idx].getPixelY() <= posY + reach
                                        && enemies[idx].getPixelY() >= posY) {
                                    foundTarget = true;
                                    if (targetIndex == -1) {
                                        targetIndex = idx;
                                    }
                                    // Keeps the candidate with the smallest getPixelY(), the nearest
                                    // one going down. Only that one enemy takes PriceTable row 0
                                    // damage.
                                    if (enemies[idx].getPixelY() < enemies[targetIndex].getPixelY()) {
                                        targetIndex = idx;
                                    }
                                }
                            }
                            if (foundTarget) {
                                // The drawn trace is shortened to end at the target's
                                // getCenterY().
                                reach = enemies[targetIndex].getCenterY() - posY;
                                // Damage comes from PriceTable row 0, columns 1 and 2, which is
                                // gun 1's row, and the beam's direction is passed with it.
                                enemies[targetIndex].takeDamage(PriceTable.getValue(0, 1), PriceTable.getValue(0, 2), direction);
                            }
                        } break;
                        case 1: {  // UP
                            foundTarget = false;
                            targetIndex = -1;
                            scanLimit = (posY - reach) / 20;
                            int clearDist;
                            if ((clearDist = findClearDistance(1, cell[0], posY / 20, cell[0], scanLimit)) != -1
                                    && CollisionMap.getCell(MainCanvas.player.getTile()[0], MainCanvas.player.getTile()[1] - 1) != 1) {
                                // Going up, the trace ends at the bottom edge of the blocked row.
                                // Example: posY 105 with a block at step 2 (row 3, y 60 to 79)
                                // gives 5 + 1 * 20 = 25, so the trace ends at y 80.
                                reach = posY % 20 + (clearDist - 1) * 20;
                            }
                            for (int idx = 0; idx < entityCount; idx++) {
                                if (enemies[idx].isAlive() && enemies[idx].getCell()[1] <= cell[1] && enemies[idx].getCell()[0] >= cell[0] - 1
                                        && enemies[idx].getCell()[0] <= cell[0] + 1 && enemies[idx].getPixelX() + enemies[idx].getHalfWidth() >= posX
                                        && enemies[idx].getPixelX() - enemies[idx].getHalfWidth() <= posX && enemies[idx].getPixelY() >= posY - reach
                                        && enemies[idx].getPixelY() <= posY) {
                                    foundTarget = true;
                                    if (targetIndex == -1) {
                                        targetIndex = idx;
                                    }
                                    if (enemies[idx].getPixelY() > enemies[targetIndex].getPixelY()) {
                                        targetIndex = idx;
                                    }
                                }
                            }
                            if (foundTarget) {
                                reach = posY - enemies[targetIndex].getCenterY();
                                enemies[targetIndex].takeDamage(PriceTable.getValue(0, 1), PriceTable.getValue(0, 2), direction);
                            }
                        } break;
                        case 2: {  // RIGHT
                            foundTarget = false;
                            targetIndex = -1;
                            scanLimit = (posX + reach) / 20;
                            int clearDist;
                            // The scan runs along row cell[1] + 1, the row below the muzzle's
                            // cell, starting from the muzzle's column. The trace then ends at the
                            // left edge of the first blocked column.
                            if ((clearDist = findClearDistance(2, posX / 20, cell[1] + 1, scanLimit, cell[1])) != -1
                                    && CollisionMap.getCell(MainCanvas.player.getTile()[0], MainCanvas.player.getTile()[1] - 1) != 1) {
                                reach = clearDist * 20 - posX % 20;
                            }
                            for (int idx = 0; idx < entityCount; idx++) {
                                // For a sideways trace, the enemy's body from getPixelY() -
                                // getHeight() down to getPixelY() must contain posY. Its column
                                // must be at or past the muzzle's column and its row within one of
                                // it. The smallest getPixelX() wins.
                                if (enemies[idx].isAlive() && enemies[idx].getCell()[0] >= cell[0] && enemies[idx].getCell()[1] >= cell[1] - 1
                                        && enemies[idx].getCell()[1] <= cell[1] + 1 && enemies[idx].getPixelY() >= posY
                                        && enemies[idx].getPixelY() - enemies[idx].getHeight() <= posY && enemies[idx].getPixelX() <= posX + reach
                                        && enemies[idx].getPixelX() >= posX) {
                                    foundTarget = true;
                                    if (targetIndex == -1) {
                                        targetIndex = idx;
                                    }
                                    if (enemies[idx].getPixelX() < enemies[targetIndex].getPixelX()) {
                                        targetIndex = idx;
                                    }
                                }
                            }
                            if (foundTarget) {
                                reach = enemies[targetIndex].getCenterX() - posX;
                                enemies[targetIndex].takeDamage(PriceTable.getValue(0, 1), PriceTable.getValue(0, 2), direction);
                            }
                        } break;
                        case 3: {  // LEFT
                            foundTarget = false;
                            targetIndex = -1;
                            scanLimit = (posX - reach) / 20;
                            int clearDist;
                            if ((clearDist = findClearDistance(3, posX / 20, cell[1] + 1, scanLimit, cell[1])) != -1
                                    && CollisionMap.getCell(MainCanvas.player.getTile()[0], MainCanvas.player.getTile()[1] - 1) != 1) {
                                // This mirrors the upward case: the trace ends at the right edge
                                // of the blocked column. Example: posX 47 with a block at step 2
                                // gives 7 + 20 = 27, ending at x 20.
                                reach = posX % 20 + (clearDist - 1) * 20;
                            }
                            for (int idx = 0; idx < entityCount; idx++) {
                                if (enemies[idx].isAlive() && enemies[idx].getCell()[0] <= cell[0] && enemies[idx].getCell()[1] >= cell[1] - 1
                                        && enemies[idx].getCell()[1] <= cell[1] + 1 && enemies[idx].getPixelY() >= posY
                                        && enemies[idx].getPixelY() - enemies[idx].getHeight() <= posY && enemies[idx].getPixelX() >= posX - reach
                                        && enemies[idx].getPixelX() <= posX) {
                                    foundTarget = true;
                                    if (targetIndex == -1) {
                                        targetIndex = idx;
                                    }
                                    if (enemies[idx].getPixelX() > enemies[targetIndex].getPixelX()) {
                                        targetIndex = idx;
                                    }
                                }
                            }
                            if (foundTarget) {
                                reach = posX - enemies[targetIndex].getCenterX();
                                enemies[targetIndex].takeDamage(PriceTable.getValue(0, 1), PriceTable.getValue(0, 2), direction);
                            }
                        } break;
                    }
                } break;
                case 1: { // meteorite fall
                    for (int slot = 0; slot < 120; slot++) {
                        if (inUse[slot]) {
                            if (!started[slot]) {
                                // The streak's drawn length comes from RandomUtil.nextRange(5,
                                // 15), and its travel starts at 0. Both are set on the first
                                // update that sees the slot, not in startAction.
                                offsets[slot << 1] = RandomUtil.nextRange(5, 15);
                                offsets[(slot << 1) + 1] = 0;
                                started[slot] = true;
                                if (++cycleIndex >= 3) {
                                    cycleIndex = 0;
                                }
                            }
                            if (started[slot]) {
                                ticks[slot]++;
                                if (ticks[slot] >= delay[slot]) {
                                    offsets[(slot << 1) + 1] += fallSpeed;
                                    hit = false;
                                    hitIndex = 0;
                                    // Only the middle streak tests walls and enemies. Its outcome
                                    // ends all three lanes, so the side lanes pass through
                                    // anything until lane 1 stops them or they run out of range.
                                    if (phase[slot] == 1) {
                                        switch (travelDirection[slot]) {
                                            case 0: {
                                                // The head's cell is tested for value 1 only, unlike
                                                // findClearDistance, which blocks on any value other
                                                // than 0 and 3. A wall clears slot - 1 to slot + 1,
                                                // which is the whole volley because lane 1 sits
                                                // between its two side lanes.
                                                if (CollisionMap.getCell(positions[slot << 1] / 20,
                                                        (positions[(slot << 1) + 1] + offsets[(slot << 1) + 1]) / 20) == 1) {
                                                    for (int off = -1; off < 2; off++) {
                                                        int target;
                                                        clearSlot(target = slot + off);
                                                        offsets[(target << 1) + 1] = 0;
                                                        offsets[target << 1] = 0;
                                                    }
                                                }
                                                // Candidates must be alive, with getCell()[1] >=
                                                // cell[1] and getCell()[0] within one of cell[0],
                                                // and their getPixelX() plus or minus getHalfWidth()
                                                // span must cover the streak's x. The first one
                                                // whose getPixelY() the head has reached is taken.
                                                for (int ei = 0; ei < entityCount; ei++) {
                                                    if (enemies[ei].isAlive() && enemies[ei].getCell()[1] >= cell[1]
                                                            && enemies[ei].getCell()[0] >= cell[0] - 1
                                                            && enemies[ei].getCell()[0] <= cell[0] + 1
                                                            && enemies[ei].getPixelX() + enemies[ei].getHalfWidth() >= positions[slot << 1]
                                                            && enemies[ei].getPixelX() - enemies[ei].getHalfWidth() <= positions[slot << 1]) {
                                                        if (positions[(slot << 1) + 1] + offsets[(slot << 1) + 1] >= enemies[ei].getPixelY()) {
                                                            hit = true;
                                                            hitIndex = ei;
                                                            break;
                                                        }
                                                        hit = false;
                                                    }
                                                }
                                                if (hit) {
                                                    offsets[(slot << 1) + 1] = enemies[hitIndex].getPixelY();
                                                    offsets[slot << 1] = 0;
                                                    // A hit clears the slot at once, so the streak is
                                                    // not drawn again, and deals PriceTable row 3 damage
                                                    // in the volley's direction.
                                                    clearSlot(slot);
                                                    enemies[hitIndex].takeDamage(PriceTable.getValue(3, 1), PriceTable.getValue(3, 2), travelDirection[slot]);
                                                }
                                            } break;
                                            // Going up, the head is at y - travel, and a candidate
                                            // is reached once the head is at or above its
                                            // getPixelY().
                                            case 1: {
                                                if (CollisionMap.getCell(positions[slot << 1] / 20,
                                                        (positions[(slot << 1) + 1] - offsets[(slot << 1) + 1]) / 20) == 1) {
                                                    for (int off = -1; off < 2; off++) {
                                                        int target;
                                                        clearSlot(target = slot + off);
                                                        offsets[(target << 1) + 1] = 0;
                                                        offsets[target << 1] = 0;
                                                    }
                                                }
                                                for (int ei = 0; ei < entityCount; ei++) {
                                                    if (enemies[ei].isAlive() && enemies[ei].getCell()[1] <= cell[1]
                                                            && enemies[ei].getCell()[0] >= cell[0] - 1
                                                            && enemies[ei].getCell()[0] <= cell[0] + 1
                                                            && enemies[ei].getPixelX() + enemies[ei].getHalfWidth() >= positions[slot << 1]
                                                            && enemies[ei].getPixelX() - enemies[ei].getHalfWidth() <= positions[slot << 1]) {
                                                        if (positions[(slot << 1) + 1] - offsets[(slot << 1) + 1] <= enemies[ei].getPixelY()) {
                                                            hit = true;
                                                            hitIndex = ei;
                                                            break;
                                                        }
                                                        hit = false;
                                                    }
                                                }
                                                if (hit) {
                                                    offsets[(slot << 1) + 1] = enemies[hitIndex].getPixelY();
                                                    offsets[slot << 1] = 0;
                                                    clearSlot(slot);
                                                    enemies[hitIndex].takeDamage(PriceTable.getValue(3, 1), PriceTable.getValue(3, 2), travelDirection[slot]);
                                                }
                                            } break;
                                            // For a rightward volley the test is on the cell that
                                            // lies the streak's length ahead of the head, in the
                                            // row below the launch row, matching the row that
                                            // findClearDistance scans.
                                            case 2: {
                                                if (CollisionMap.getCell((positions[slot << 1] + offsets[(slot << 1) + 1] + offsets[slot << 1]) / 20,
                                                        positions[(slot << 1) + 1] / 20 + 1) == 1) {
                                                    for (int off = -1; off < 2; off++) {
                                                        int target;
                                                        clearSlot(target = slot + off);
                                                        offsets[(target << 1) + 1] = 0;
                                                        offsets[target << 1] = 0;
                                                    }
                                                }
                                                for (int ei = 0; ei < entityCount; ei++) {
                                                    if (enemies[ei].isAlive() && enemies[ei].getCell()[0] >= cell[0]
                                                            && enemies[ei].getCell()[1] >= cell[1] - 1
                                                            && enemies[ei].getCell()[1] <= cell[1] + 1
                                                            && enemies[ei].getPixelY() >= positions[(slot << 1) + 1]
                                                            && enemies[ei].getPixelY() - enemies[ei].getHeight() <= positions[(slot << 1) + 1]) {
                                                        // A rightward head reaches a candidate once x +
                                                        // travel is at or past its getPixelX(). The first
                                                        // candidate in array order that is reached is taken,
                                                        // not the nearest one.
                                                        if (positions[slot << 1] + offsets[(slot << 1) + 1] >= enemies[ei].getPixelX()) {
                                                            hit = true;
                                                            hitIndex = ei;
                                                            break;
                                                        }
                                                        hit = false;
                                                    }
                                                }
                                                if (hit) {
                                                    offsets[(slot << 1) + 1] = enemies[hitIndex].getPixelX();
                                                    offsets[slot << 1] = 0;
                                                    clearSlot(slot);
                                                    enemies[hitIndex].takeDamage(PriceTable.getValue(3, 1), PriceTable.getValue(3, 2), travelDirection[slot]);
                                                }
                                            } break;
                                            case 3: {
                                                // Leftward, the head's own cell x - travel is
                                                // tested, again in the row below the launch row.
                                                if (CollisionMap.getCell((positions[slot << 1] - offsets[(slot << 1) + 1]) / 20,
                                                        positions[(slot << 1) + 1] / 20 + 1) == 1) {
                                                    for (int off = -1; off < 2; off++) {
                                                        int target;
                                                        clearSlot(target = slot + off);
                                                        offsets[(target << 1) + 1] = 0;
                                                        offsets[target << 1] = 0;
                                                    }
                                                }
                                                for (int ei = 0; ei < entityCount; ei++) {
                                                    if (enemies[ei].isAlive() && enemies[ei].getCell()[0] <= cell[0]
                                                            && enemies[ei].getCell()[1] >= cell[1] - 1
                                                            && enemies[ei].getCell()[1] <= cell[1] + 1
                                                            && enemies[ei].getPixelY() >= positions[(slot << 1) + 1]
                                                            && enemies[ei].getPixelY() - enemies[ei].getHeight() <= positions[(slot << 1) + 1]) {
                                                        if (positions[slot << 1] - offsets[(slot << 1) + 1] <= enemies[ei].getPixelX()) {
                                                            hit = true;
                                                            hitIndex = ei;
                                                            break;
                                                        }
                                                        hit = false;
                                                    }
                                                }
                                                if (hit) {
                                                    offsets[(slot << 1) + 1] = enemies[hitIndex].getPixelX();
                                                    offsets[slot << 1] = 0;
                                                    clearSlot(slot);
                                                    enemies[hitIndex].takeDamage(PriceTable.getValue(3, 1), PriceTable.getValue(3, 2), travelDirection[slot]);
                                                }
                                            } break;
                                        }
                                    }
                                    // Only lane 1 can leave hit set, because hit is reset for
                                    // every slot before the lane test. This block therefore runs
                                    // for the middle streak and also ends its two side lanes,
                                    // zeroing their lengths.
                                    if (hit) {
                                        switch (travelDirection[slot]) {
                                            case 0:
                                            case 1: {
                                                offsets[((slot - 1) << 1) + 1] = enemies[hitIndex].getPixelY();
                                                offsets[((slot + 1) << 1) + 1] = enemies[hitIndex].getPixelY();
                                            } break;
                                            case 2:
                                            case 3: {
                                                offsets[((slot - 1) << 1) + 1] = enemies[hitIndex].getPixelX();
                                                offsets[((slot + 1) << 1) + 1] = enemies[hitIndex].getPixelX();
                                            } break;
                                        }
                                        clearSlot(slot + 1);
                                        clearSlot(slot - 1);
                                        offsets[slot - 1 << 1] = 0;
                                        offsets[slot + 1 << 1] = 0;
                                    }
                                    // A streak that travels its full reach is dropped. For
                                    // example, with a reach of 100 and a fallSpeed of 10 this
                                    // happens after ten moving updates.
                                    if (offsets[(slot << 1) + 1] >= reach) {
                                        clearSlot(slot);
                                    }
                                }
                            }
                        }
                    }
                } break;
                // The charged beam hits every living enemy in its lane, with no range limit and no
                // wall test. It deals PriceTable row 4 damage once, in the single update after the
                // charge completes.
                case 2: { // charged beam damage
                    switch (direction) {
                        case 0: {
                            for (int ei = 0; ei < entityCount; ei++) {
                                if (enemies[ei].isAlive() && enemies[ei].getCell()[1] >= cell[1] && enemies[ei].getCell()[0] >= cell[0] - 1
                                        && enemies[ei].getCell()[0] <= cell[0] + 1 && enemies[ei].getPixelX() + enemies[ei].getHalfWidth() >= posX
                                        && enemies[ei].getPixelX() - enemies[ei].getHalfWidth() <= posX) {
                                    enemies[ei].takeDamage(PriceTable.getValue(4, 1), PriceTable.getValue(4, 2), direction);
                                }
                            }
                        } break;
                        case 1: {
                            for (int ei = 0; ei < entityCount; ei++) {
                                if (enemies[ei].isAlive() && enemies[ei].getCell()[1] <= cell[1] && enemies[ei].getCell()[0] >= cell[0] - 1
                                        && enemies[ei].getCell()[0] <= cell[0] + 1 && enemies[ei].getPixelX() + enemies[ei].getHalfWidth() >= posX
                                        && enemies[ei].getPixelX() - enemies[ei].getHalfWidth() <= posX) {
                                    enemies[ei].takeDamage(PriceTable.getValue(4, 1), PriceTable.getValue(4, 2), direction);
                                }
                            }
                        } break;
                        case 2: {
                            for (int ei = 0; ei < entityCount; ei++) {
                                if (enemies[ei].isAlive() && enemies[ei].getCell()[0] >= cell[0] && enemies[ei].getCell()[1] >= cell[1] - 1
                                        && enemies[ei].getCell()[1] <= cell[1] + 1 && enemies[ei].getPixelY() >= posY
                                        && enemies[ei].getPixelY() - enemies[ei].getHeight() <= posY) {
                                    enemies[ei].takeDamage(PriceTable.getValue(4, 1), PriceTable.getValue(4, 2), direction);
                                }
                            }
                        } break;
                        case 3: {
                            for (int ei = 0; ei < entityCount; ei++) {
                                if (enemies[ei].isAlive() && enemies[ei].getCell()[0] <= cell[0] && enemies[ei].getCell()[1] >= cell[1] - 1
                                        && enemies[ei].getCell()[1] <= cell[1] + 1 && enemies[ei].getPixelY() >= posY
                                        && enemies[ei].getPixelY() - enemies[ei].getHeight() <= posY) {
                                    enemies[ei].takeDamage(PriceTable.getValue(4, 1), PriceTable.getValue(4, 2), direction);
                                }
                            }
                        } break;
                    }
                    // From here paint draws the beam and update animates it. frame starts at 0,
                    // from startAction.
                    active[slotIndex] = true;
                    pending = false;
                } break;
            }
        }

        // Update each active weapon
        for (int slot = 0; slot < 15; slot++) {
            if (charging[slot]) {
                switch (types[slot]) {
                    case 2: {
                        // The bar gets stage + 2 out of phaseLength, so it starts at 2 out of 10
                        // as the charge begins.
                        HudPanel.updateAmmoBar(stage[slot] + 2, phaseLength);
                        // chargeTicks is reset here and then incremented below in the same update, so
                        // a charge step happens every second update. Ten steps take about twenty
                        // updates.
                        if (chargeTicks[slot] >= 2) {
                            player.setCharging(true);
                            stage[slot]++;
                            chargeTicks[slot] = 0;
                            // Sizes by stage: stages 1 to 6 give 1 by 1 up to 6 by 6. Stages 7 to
                            // 10 then give 7 by 4, 8 by 2, 9 by 0 and 10 by -2. From stage 9 on,
                            // paint draws no ellipse.
                            if (stage[slot] < 3 * phaseLength >> 2) {
                                sizes[slot][0] += 1;
                                sizes[slot][1] += 1;
                            } else {
                                sizes[slot][0] += 1;
                                sizes[slot][1] -= 2;
                            }
                            // Completing the charge turns pending on, so the next update deals the
                            // damage. It also lets the soldier leave state 3, shows his muzzle
                            // flash and empties the ammo bar.
                            if (stage[slot] >= phaseLength) {
                                stage[slot] = 0;
                                pending = true;
                                charging[slot] = false;
                                player.setCharging(false);
                                player.finishCast();
                                HudPanel.resetAmmoBar();
                            }
                        }
                    } break;
                }
                // This runs for every charging slot whatever its type, after any step this update,
                // so a step leaves it at 1.
                chargeTicks[slot]++;
            }
            if (active[slot]) {
                switch (types[slot]) {
                    case 2: {
                        // frame goes 0, 1, 2 and on, one step every animInterval updates. paint
                        // treats 0 and 1 as the full-width beam and anything from 2 up as the
                        // dissolve.
                        frameTicks[slot] = frameTicks[slot] + 1;
                        if (frameTicks[slot] >= animInterval) {
                            frame[slot] = frame[slot] + 1;
                            frameTicks[slot] = 0;
                        }
                        if (!segmentsBuilt[slot]) {
                            int seg;
                            for (seg = 0; seg < 12; seg++) {
                                // Example with trailLength 80: segment lengths 15, 18, 19 and 20
                                // give totals 15, 33, 52 and 72. A next roll of 14 would make 86,
                                // so that segment is trimmed to 8, the total becomes 80 and its
                                // centre lands at 76.
                                segmentLengths[slot][seg] = RandomUtil.nextBounded(trailLength >> 2);
                                segmentTotal[slot] += segmentLengths[slot][seg];
                                segmentCenters[slot][seg] = segmentTotal[slot] - (segmentLengths[slot][seg] >> 1);
                                segmentDraws[slot][seg] = 0;
                                // A total that lands exactly on reach ends the build early, with
                                // that segment left untrimmed.
                                if (segmentTotal[slot] == reach) {
                                    break;
                                }
                                if (seg != 11 && segmentTotal[slot] <= trailLength) {
                                    continue;
                                }
                                // last or overlong segment: trim it so the total matches trailLength
                                segmentTotal[slot] -= segmentLengths[slot][seg];
                                segmentLengths[slot][seg] = trailLength - segmentTotal[slot];
                                segmentTotal[slot] += segmentLengths[slot][seg];
                                segmentCenters[slot][seg] = segmentTotal[slot] - (segmentLengths[slot][seg] >> 1);
                                break;
                            }
                            segmentsBuilt[slot] = true;
                            break;
                        }
                    } continue;
                }
                ageTicks[slot]++;
            }
        }
    }

    // === FX sparks ===
    private static int sparkOrange = 0xFF7020;
    private static int sparkYellow = 0xFFBA44;
    private static int sparkWhite = 0xFFFF79;
    private static int sparkSize = 0;
    private static int lineHalf;
    private static int sparkColor = 0;
    private static int sparkVx = 0;
    private static int sparkType;

    /**
     * Frees a streak slot. Because started is cleared too, a reused slot rolls a new length on its
     * first update. The offsets are left as they are; callers zero them where needed.
     */
    private static final void clearSlot(int slot) {
        started[slot] = false;
        inUse[slot] = false;
    }

    /**
     * The line runs from x - width/2 to x + width/2 inclusive. A width of 7 covers 7 pixels, and a
     * width of 8 covers 9.
     */
    private static void drawHorizontalBar(Graphics graphics, int x, int y, int width) {
        lineHalf = width >> 1;
        graphics.drawLine(x - lineHalf, y, x + lineHalf, y);
    }

    private static void drawVerticalBar(Graphics graphics, int x, int y, int height) {
        lineHalf = height >> 1;
        graphics.drawLine(x, y - lineHalf, x, y + lineHalf);
    }

    // === Runtime arrays ===
    private static boolean[] charging = new boolean[15];             // overlay charging flags
    /**
     * This holds the width and height of each slot's charge ellipse in pixels.
     */
    private static int[][] sizes = new int[15][2];
    /**
     * update sets this when it deals the beam's damage, and paint clears it once every segment has
     * shrunk to nothing.
     */
    private static boolean[] active = new boolean[15];

    /**
     * Emits three sparks at (x, y), each with a random colour and size. All three share one random
     * sideways speed; a speed of 0 or less passes -1 as the drag, otherwise 1.
     */
    private static final void spawnSparks(int x, int y) {
        sparkVx = RandomUtil.nextMod(8);
        for (int spark = 0; spark < 3; spark++) {
            if ((sparkType = RandomUtil.nextBounded(3)) == 0) {
                sparkColor = sparkOrange;
                sparkSize = RandomUtil.nextBounded(3) + 1;
            } else if (sparkType == 1) {
                sparkColor = sparkYellow;
                sparkSize = RandomUtil.nextBounded(2) + 1;
            } else if (sparkType == 2) {
                sparkColor = sparkWhite;
                sparkSize = RandomUtil.nextBounded(2) + 1;
            }
            // The spark starts upward at -(10 + roll) with a gravity of 5 and lands on a floor 15
            // pixels below its start. Example: a speed of -14 moves it by -14, -9, -4, +1, +6,
            // +11, +16 and +21. On the eighth update it reaches the floor and goes out, because
            // sparks have no rest time.
            ParticleSystem.spawn(x, y, y + 15, sparkVx, -(10
                    + RandomUtil.nextBounded(8)), sparkVx <= 0 ? -1
                    : 1, 5, sparkSize, sparkColor, 0);
        }
    }


    /**
     * Draws in three passes: the charge ellipses, the charged beams, then the pending mode 0 trace
     * or the volley. Call it after update each tick: the mode 0 trace and its damage are both
     * keyed to pending, and this method is what clears it.
     */
    public static final void paint(Graphics graphics) {
        // Render overlay circles (type 2)
        for (int slot = 0; slot < 15; slot++) {
            if (charging[slot]) {
                switch (types[slot]) {
                    case 2: {
                        graphics.setColor(0xff0000);
                        int circleX = anchors[slot][0] - MainCanvas.cameraX;
                        int circleY = anchors[slot][1] - MainCanvas.cameraY;
                        int circleW = sizes[slot][0];
                        int circleH = sizes[slot][1];
                        // The ellipse is centred on the anchor, and it is skipped when either size
                        // is 0 or less, as at charge stages 9 and 10.
                        if (circleW > 0 && circleH > 0) {
                            graphics.fillArc(circleX - (circleW >> 1), circleY - (circleH >> 1), circleW, circleH, 0, 360);
                        }
                        graphics.setColor(0xcc0000);
                        int outlineX = anchors[slot][0] - MainCanvas.cameraX;
                        int outlineY = anchors[slot][1] - MainCanvas.cameraY;
                        int outlineW = sizes[slot][0];
                        int outlineH = sizes[slot][1];
                        if (outlineW > 0 && outlineH > 0) {
                            graphics.drawArc(outlineX - (outlineW >> 1), outlineY - (outlineH >> 1), outlineW, outlineH, 0, 360);
                        }
                    } break;
                }
            }
        }

        // Render weapon visuals
        for (int slot = 0; slot < 15; slot++) {
            if (active[slot]) {
                switch (types[slot]) {
                    case 2: {
                        // Frame 0 draws the beam five lines wide and frame 1 three lines wide,
                        // each reaching reach pixels from the anchor. From frame 2 on, the
                        // segments dissolve instead.
                        if (frame[slot] < 2) {
                            switch (facings[slot]) {
                                case 0:
                                case 1: {
                                    if (frame[slot] == 0) {
                                        // The outer pair of lines is 0xffaa22, the next pair is
                                        // 0xff7722 and the centre line is pure red.
                                        for (int off = -2; off <= 2; off++) {
                                            if (off == -2 || off == 2) {
                                                graphics.setColor(0xffaa22);
                                            }
                                            if (off == -1 || off == 1) {
                                                graphics.setColor(0xff7722);
                                            }
                                            if (off == 0) {
                                                graphics.setColor(0xff0000);
                                            }
                                            graphics.drawLine(anchors[slotIndex][0] + off - MainCanvas.cameraX, anchors[slotIndex][1] - MainCanvas.cameraY,
                                                    anchors[slotIndex][0] + off - MainCanvas.cameraX, anchors[slotIndex][1] + (facings[slot] == 0 ? reach : -reach) - MainCanvas.cameraY);
                                        }
                                    } else if (frame[slot] == 1) {
                                        for (int off = -1; off <= 1; off++) {
                                            if (off == -1 || off == 1) {
                                                graphics.setColor(0xff7722);
                                            }
                                            if (off == 0) {
                                                graphics.setColor(0xff0000);
                                            }
                                            graphics.drawLine(anchors[slotIndex][0] + off - MainCanvas.cameraX, anchors[slotIndex][1] - MainCanvas.cameraY,
                                                    anchors[slotIndex][0] + off - MainCanvas.cameraX, anchors[slotIndex][1] + (facings[slot] == 0 ? reach : -reach) - MainCanvas.cameraY);
                                        }
                                    }
                                } break;
                                case 2:
                                case 3: {
                                    if (frame[slot] == 0) {
                                        for (int off = -2; off <= 2; off++) {
                                            if (off == -2 || off == 2) {
                                                graphics.setColor(0xffaa22);
                                            }
                                            if (off == -1 || off == 1) {
                                                graphics.setColor(0xff7722);
                                            }
                                            if (off == 0) {
                                                graphics.setColor(0xff0000);
                                            }
                                            graphics.drawLine(anchors[slotIndex][0] - MainCanvas.cameraX, anchors[slotIndex][1] + off - MainCanvas.cameraY,
                                                    anchors[slotIndex][0] - MainCanvas.cameraX + (facings[slot] == 2 ? reach : -reach), anchors[slotIndex][1] + off - MainCanvas.cameraY);
                                        }
                                    } else if (frame[slot] == 1) {
                                        for (int off = -1; off <= 1; off++) {
                                            if (off == -1 || off == 1) {
                                                graphics.setColor(0xff7722);
                                            }
                                            if (off == 0) {
                                                graphics.setColor(0xff0000);
                                            }
                                            graphics.drawLine(anchors[slotIndex][0] - MainCanvas.cameraX, anchors[slotIndex][1] + off - MainCanvas.cameraY,
                                                    anchors[slotIndex][0] - MainCanvas.cameraX + (facings[slot] == 2 ? reach : -reach), anchors[slotIndex][1] + off - MainCanvas.cameraY);
                                        }
                                    }
                                } break;
                            }
                        } else {
                            // dissolved starts true on each paint and is cleared by any segment
                            // still longer than zero. Once no segment is left, the slot stops
                            // being active.
                            dissolved[slot] = true;
                            graphics.setColor(0xff0000);
                            for (int seg = 0; seg < 12; seg++) {
                                // Shrinking is driven by paint, not update: segmentDraws counts
                                // draws of the segment. A segment is cut by 3 pixels once it has
                                // been drawn three times since the last cut, so a 20-pixel segment
                                // is drawn 21 times.
                                if (segmentDraws[slot][seg] > 2) {
                                    segmentLengths[slot][seg] = segmentLengths[slot][seg] - 3;
                                    segmentDraws[slot][seg] = 0;
                                }
                                if (segmentLengths[slot][seg] > 0) {
                                    switch (facings[slot]) {
                                        case 0:
                                            // Each segment is drawn centred at its centre distance
                                            // from the anchor, along the facing. Up and left
                                            // subtract that distance instead of adding it.
                                            drawVerticalBar(graphics, anchors[slot][0] - MainCanvas.cameraX, anchors[slot][1] + segmentCenters[slot][seg] - MainCanvas.cameraY, segmentLengths[slot][seg]);
                                            break;
                                        case 1:
                                            drawVerticalBar(graphics, anchors[slot][0] - MainCanvas.cameraX, anchors[slot][1] - segmentCenters[slot][seg] - MainCanvas.cameraY, segmentLengths[slot][seg]);
                                            break;
                                        case 2:
                                            drawHorizontalBar(graphics, anchors[slot][0] + segmentCenters[slot][seg] - MainCanvas.cameraX, anchors[slot][1] - MainCanvas.cameraY, segmentLengths[slot][seg]);
                                            break;
                                        case 3:
                                            drawHorizontalBar(graphics, anchors[slot][0] - segmentCenters[slot][seg] - MainCanvas.cameraX, anchors[slot][1] - MainCanvas.cameraY, segmentLengths[slot][seg]);
                                            break;
                                    }
                                    segmentDraws[slot][seg] = segmentDraws[slot][seg] + 1;
                                    if (segmentLengths[slot][seg] > 0) {
                                        dissolved[slot] = false;
                                    }
                                }
                            }
                            if (dissolved[slot]) {
                                active[slot] = false;
                            }
                        }
                        // Each paint subtracts the current frame from every arc size. The arcs
                        // hold their size during frame 0 and shrink faster as frame rises.
                        leftArcWidth[slot] = leftArcWidth[slot] - frame[slot];
                        leftArcHeight[slot] = leftArcHeight[slot] - frame[slot];
                        rightArcWidth[slot] = rightArcWidth[slot] - frame[slot];
                        rightArcHeight[slot] = rightArcHeight[slot] - frame[slot];
                        // The arcs are drawn only while rightArcWidth, the smallest size, is 0 or
                        // more. Example: during frame 1 each paint takes 1 off, so 8 reaches -1 on
                        // the ninth paint, and a higher frame ends the arcs sooner.
                        if (rightArcWidth[slot] >= 0) {
                            graphics.setColor(0xff0000);
                            switch (facings[slot]) {
                                case 0:
                                    // Vertical facings pass the arc's height as its width, so the
                                    // longer side lies across the beam: 16 wide by 10 tall,
                                    // centred 5 pixels below the anchor. The second arc is 12 by 8
                                    // at 8 pixels. Each sweeps 320 of 360 degrees clockwise from
                                    // 250.
                                    graphics.drawArc(anchors[slotIndex][0] - MainCanvas.cameraX - (leftArcHeight[slot] >> 1),
                                            anchors[slotIndex][1] - MainCanvas.cameraY + 5 - (leftArcWidth[slot] >> 1), leftArcHeight[slot], leftArcWidth[slot], 250, -320);
                                    graphics.drawArc(anchors[slotIndex][0] - MainCanvas.cameraX - (rightArcHeight[slot] >> 1),
                                            anchors[slotIndex][1] - MainCanvas.cameraY + 8 - (rightArcWidth[slot] >> 1), rightArcHeight[slot], rightArcWidth[slot], 250, -320);
                                    break;
                                case 1:
                                    graphics.drawArc(anchors[slotIndex][0] - MainCanvas.cameraX - (leftArcHeight[slot] >> 1),
                                            anchors[slotIndex][1] - MainCanvas.cameraY - 5 - (leftArcWidth[slot] >> 1), leftArcHeight[slot], leftArcWidth[slot], 250, -320);
                                    graphics.drawArc(anchors[slotIndex][0] - MainCanvas.cameraX - (rightArcHeight[slot] >> 1),
                                            anchors[slotIndex][1] - MainCanvas.cameraY - 8 - (rightArcWidth[slot] >> 1), rightArcHeight[slot], rightArcWidth[slot], 250, -320);
                                    break;
                                case 2:
                                    // Horizontal facings keep the sizes as given: 10 wide by 16
                                    // tall, centred 6 pixels to the right, and 8 by 12 at 9
                                    // pixels. Each sweeps 325 degrees clockwise from 170.
                                    graphics.drawArc(anchors[slotIndex][0] - MainCanvas.cameraX + 6 - (leftArcWidth[slot] >> 1),
                                            anchors[slotIndex][1] - MainCanvas.cameraY - (leftArcHeight[slot] >> 1), leftArcWidth[slot], leftArcHeight[slot], 170, -325);
                                    graphics.drawArc(anchors[slotIndex][0] - MainCanvas.cameraX + 9 - (rightArcWidth[slot] >> 1),
                                            anchors[slotIndex][1] - MainCanvas.cameraY - (rightArcHeight[slot] >> 1), rightArcWidth[slot], rightArcHeight[slot], 170, -325);
                                    break;
                                case 3:
                                    graphics.drawArc(anchors[slotIndex][0] - MainCanvas.cameraX - 5 - (leftArcWidth[slot] >> 1),
                                            anchors[slotIndex][1] - MainCanvas.cameraY - (leftArcHeight[slot] >> 1), leftArcWidth[slot], leftArcHeight[slot], 20, 320);
                                    graphics.drawArc(anchors[slotIndex][0] - MainCanvas.cameraX - 8 - (rightArcWidth[slot] >> 1),
                                            anchors[slotIndex][1] - MainCanvas.cameraY - (rightArcHeight[slot] >> 1), rightArcWidth[slot], rightArcHeight[slot], 20, 320);
                                    break;
                            }
                        }
                    } break;
                }
            }
        }

        // Draw the pending instant beam or the falling projectiles
        if (pending) {
            switch (mode) {
                // The trace runs from the muzzle to its shortened end, and sparks are thrown up
                // from that end. The sparks carry world coordinates because ParticleSystem
                // subtracts the camera itself.
                case 0: {
                    switch (direction) {
                        case 0:
                            drawSparkLine(graphics, 10, 20, posX - MainCanvas.cameraX, posY - MainCanvas.cameraY, posX - MainCanvas.cameraX, posY + reach - MainCanvas.cameraY);
                            spawnSparks(posX, posY + reach);
                            break;
                        case 1:
                            drawSparkLine(graphics, 10, 20, posX - MainCanvas.cameraX, posY - MainCanvas.cameraY, posX - MainCanvas.cameraX, posY - reach - MainCanvas.cameraY);
                            spawnSparks(posX, posY - reach);
                            break;
                        case 2:
                            drawSparkLine(graphics, 10, 20, posX - MainCanvas.cameraX, posY - MainCanvas.cameraY, posX + reach - MainCanvas.cameraX, posY - MainCanvas.cameraY);
                            spawnSparks(posX + reach, posY);
                            break;
                        case 3:
                            drawSparkLine(graphics, 10, 20, posX - MainCanvas.cameraX, posY - MainCanvas.cameraY, posX - reach - MainCanvas.cameraX, posY - MainCanvas.cameraY);
                            spawnSparks(posX - reach, posY);
                            break;
                    }
                    // The instant trace is drawn for a single paint; clearing pending here ends
                    // it.
                    pending = false;
                    return;
                }
                case 1: {
                    graphics.setColor(0xff0000);
                    // Each streak is a red line from its head back along its length, and the three
                    // lanes sit 0, 2 and 4 pixels apart across the travel direction. Slots not yet
                    // started are skipped.
                    for (int slot = 0; slot < 120; slot++) {
                        if (inUse[slot] && started[slot]) {
                            switch (travelDirection[slot]) {
                                case 0: {
                                    if (phase[slot] == 0) {
                                        graphics.drawLine(positions[slot << 1] - MainCanvas.cameraX,
                                                positions[(slot << 1) + 1] + offsets[(slot << 1) + 1] - MainCanvas.cameraY, positions[slot << 1] - MainCanvas.cameraX,
                                                positions[(slot << 1) + 1] + offsets[(slot << 1) + 1] - offsets[slot << 1] - MainCanvas.cameraY);
                                    } else if (phase[slot] == 1) {
                                        graphics.drawLine(positions[slot << 1] + 2 - MainCanvas.cameraX,
                                                positions[(slot << 1) + 1] + offsets[(slot << 1) + 1] - MainCanvas.cameraY,
                                                positions[slot << 1] + 2 - MainCanvas.cameraX,
                                                positions[(slot << 1) + 1] + offsets[(slot << 1) + 1] - offsets[slot << 1] - MainCanvas.cameraY);
                                    } else if (phase[slot] == 2) {
                                        graphics.drawLine(positions[slot << 1] + 4 - MainCanvas.cameraX,
                                                positions[(slot << 1) + 1] + offsets[(slot << 1) + 1] - MainCanvas.cameraY,
                                                positions[slot << 1] + 4 - MainCanvas.cameraX,
                                                positions[(slot << 1) + 1] + offsets[(slot << 1) + 1] - offsets[slot << 1] - MainCanvas.cameraY);
                                    }
                                } break;
                                case 1: {
                                    if (phase[slot] == 0) {
                                        graphics.drawLine(positions[slot << 1] - MainCanvas.cameraX,
                                                positions[(slot << 1) + 1] - offsets[(slot << 1) + 1] - MainCanvas.cameraY, positions[slot << 1] - MainCanvas.cameraX,
                                                positions[(slot << 1) + 1] - offsets[(slot << 1) + 1] + offsets[slot << 1] - MainCanvas.cameraY);
                                    } else if (phase[slot] == 1) {
                                        graphics.drawLine(positions[slot << 1] + 2 - MainCanvas.cameraX,
                                                positions[(slot << 1) + 1] - offsets[(slot << 1) + 1] - MainCanvas.cameraY,
                                                positions[slot << 1] + 2 - MainCanvas.cameraX,
                                                positions[(slot << 1) + 1] - offsets[(slot << 1) + 1] + offsets[slot << 1] - MainCanvas.cameraY);
                                    } else if (phase[slot] == 2) {
                                        graphics.drawLine(positions[slot << 1] + 4 - MainCanvas.cameraX,
                                                positions[(slot << 1) + 1] - offsets[(slot << 1) + 1] - MainCanvas.cameraY,
                                                positions[slot << 1] + 4 - MainCanvas.cameraX,
                                                positions[(slot << 1) + 1] - offsets[(slot << 1) + 1] + offsets[slot << 1] - MainCanvas.cameraY);
                                    }
                                } break;
                                case 2: {
                                    if (phase[slot] == 0) {
                                        graphics.drawLine(positions[slot << 1] + offsets[(slot << 1) + 1] - MainCanvas.cameraX,
                                                positions[(slot << 1) + 1] - MainCanvas.cameraY,
                                                positions[slot << 1] + offsets[(slot << 1) + 1] - offsets[slot << 1] - MainCanvas.cameraX,
                                                positions[(slot << 1) + 1] - MainCanvas.cameraY);
                                    } else if (phase[slot] == 1) {
                                        graphics.drawLine(positions[slot << 1] + offsets[(slot << 1) + 1] - MainCanvas.cameraX,
                                                positions[(slot << 1) + 1] + 2 - MainCanvas.cameraY,
                                                positions[slot << 1] + offsets[(slot << 1) + 1] - offsets[slot << 1] - MainCanvas.cameraX,
                                                positions[(slot << 1) + 1] + 2 - MainCanvas.cameraY);
                                    } else if (phase[slot] == 2) {
                                        graphics.drawLine(positions[slot << 1] + offsets[(slot << 1) + 1] - MainCanvas.cameraX,
                                                positions[(slot << 1) + 1] + 4 - MainCanvas.cameraY,
                                                positions[slot << 1] + offsets[(slot << 1) + 1] - offsets[slot << 1] - MainCanvas.cameraX,
                                                positions[(slot << 1) + 1] + 4 - MainCanvas.cameraY);
                                    }
                                } break;
                                case 3: {
                                    if (phase[slot] == 0) {
                                        graphics.drawLine(positions[slot << 1] - offsets[(slot << 1) + 1] - MainCanvas.cameraX,
                                                positions[(slot << 1) + 1] - MainCanvas.cameraY,
                                                positions[slot << 1] - offsets[(slot << 1) + 1] + offsets[slot << 1] - MainCanvas.cameraX,
                                                positions[(slot << 1) + 1] - MainCanvas.cameraY);
                                    } else if (phase[slot] == 1) {
                                        graphics.drawLine(positions[slot << 1] - offsets[(slot << 1) + 1] - MainCanvas.cameraX,
                                                positions[(slot << 1) + 1] + 2 - MainCanvas.cameraY,
                                                positions[slot << 1] - offsets[(slot << 1) + 1] + offsets[slot << 1] - MainCanvas.cameraX,
                                                positions[(slot << 1) + 1] + 2 - MainCanvas.cameraY);
                                    } else if (phase[slot] == 2) {
                                        graphics.drawLine(positions[slot << 1] - offsets[(slot << 1) + 1] - MainCanvas.cameraX,
                                                positions[(slot << 1) + 1] + 4 - MainCanvas.cameraY,
                                                positions[slot << 1] - offsets[(slot << 1) + 1] + offsets[slot << 1] - MainCanvas.cameraX,
                                                positions[(slot << 1) + 1] + 4 - MainCanvas.cameraY);
                                    }
                                } break;
                            }
                        }
                    }
                } break;
            }
        }
    }

    // === Targeting scan state ===
    private static int scanLimit;     // temporary target scan limit
    private static boolean foundTarget;    // enemy detected in current targeting scan
    private static int targetIndex;     // index of targeted enemy
}
