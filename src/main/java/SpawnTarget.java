/*
 * Runs one alien enemy from creation to death. The constructor or reset picks type statistics, a
 * random rank and difficulty scaling; spawnAt starts an appearance that paint plays and then ends
 * by placing the enemy and setting it active. While active, update runs each frame: it decides
 * whether the player is seen, writes a fixed pattern of state flags, maps that pattern to a mode
 * and acts on it, with movement passing from moveToward through tryStep (neighbour collider) to
 * tryMove (wall cells, door opening). takeDamage applies armour, pays rewards on the killing hit,
 * may start a flee and knocks the enemy back, and paintEffect plays the death animation. Most
 * timers run against update's own last call, but the attack timer and the charge wind-up use
 * paint's lastDrawTime, so both methods must keep being called.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * An alien of the wave (the keypad version's unnamed.Enemy). Types 0 to 4 use the alien1 to alien5
 * sprites; SpawnScheduler.difficulty holds the difficulty (0 to 2). Its position is kept at three
 * scales: worldX/worldY in 1/16 pixels, pixelX/pixelY in pixels, and tilePos in 20-pixel cells.
 * Facing is 0 down, 1 up, 2 right, 3 left. update derives the mode from the state flags and acts
 * on it; paint draws the enemy and also times the appearance and the charge wind-up.
 */
public final class SpawnTarget {

  /* level
   * 0: normal
   * 1, 2: rare ranks with tripled health and a coloured ring
   */

  /* mode
   * 0: chasing the player
   * 1: fleeing after heavy damage
   * 2: idle
   * 3: ranged attack
   * 4: melee attack
   * 5: wind-up before a charge
   * 6: charging
   * 7: healing
   * 8: wandering / returning to the last seen player tile
   * -1: no valid flag combination
   */

  private static int deathFrameDelay = 4;
  /**
   * Counts live enemies. The constructor and reset each add one, and building slot 0 clears it
   * first. update subtracts one when it retires a dead, unstunned enemy by clearing active. Later
   * updates of that enemy then return at once, so no enemy is subtracted twice. countAlive returns
   * the count.
   */
  private static int enemyCount = 0;

  //------------------------------------------------

  private int mode;
  /**
   * Movement scale: a step is 4 * speed sixteenths of a pixel on the main axis, so type 0 (speed
   * 4) moves 1 px per update and type 1 (speed 8) moves 2 px. Every active update resets it to the
   * type speed, except in mode 6, where the wind-up has multiplied it by eight.
   */
  private int speed;
  /**
   * Side of the view area in cells. Together with viewAhead it sets how far the enemy sees in
   * front of and behind its facing, as traced in update.
   */
  private int viewSize;
  private int viewAhead;
  private int type;       //enemy type
  private int level;      //enemy level
  /**
   * Reach in pixels. update starts melee or ranged when the player is within attackRange
   * horizontally and half of it vertically. The melee hit itself then checks attackRange on both
   * axes.
   */
  private int attackRange;
  /**
   * Milliseconds the attack timer must reach before the attack sequence starts stepping.
   */
  private int attackInterval = -1;
  /**
   * Melee, charge and ranged damage. Each starts at -1 and is only set by the types that use that
   * attack.
   */
  private int damage = -1;
  private int chargeDamage = -1;
  private int rangedDamage = -1;
  /**
   * Pose for each attack phase: 0 draws the standing body frame, and 1 to 3 pick weapon frames.
   * The sequence in update holds each entry for 5 steps.
   */
  private int[] attackFrames;
  /**
   * Number of weapon frames per facing in the weapon sprite, so the frame is facing * spriteStride
   * + pose - 1.
   */
  private int spriteStride;
  /**
   * Weapon sprite offset per facing: a y offset for facings 0 and 1, and an x offset for facings 2
   * and 3.
   */
  private int[] attackOffset = new int[4];
  /**
   * Health restored per 700 ms heal tick. It is set to 90 and doubled for either rank.
   */
  private int healAmount = -1;

  /** Position in 1/16 pixels. */
  private int worldX;
  private int worldY;

  /** Position in pixels. */
  private int pixelX;
  private int pixelY;
  /**
   * Cycles 0..15, one tick per move. setFrame adds animTick / 4 to facing * 4, so each walking
   * pose lasts four moves.
   */
  private int animTick;
  private int frameIndex;
  private int facing;
  /**
   * Screen position of the feet: pixel position plus the offset passed to setScreenPos. Sprites
   * are drawn with their bottom at screenY and centred on screenX.
   */
  private int screenX;
  private int screenY;

  /**
   * The body sprite holds the walking frames and the weapon sprite the attack poses. The spawn
   * sprite holds the appearance animation and is null for type 4. The effect sprite holds the
   * death animation.
   */
  private Sprite bodySprite;
  private Sprite weaponSprite;
  private Sprite spawnSprite;
  private Sprite effectSprite;

  /**
   * Half of the body sprite's size. getCenterY lifts pixelY by halfHeight because pixelY is at the
   * feet.
   */
  private int halfWidth;
  private int halfHeight;
  private int spawnHalfWidth;
  private int widthPx;
  /**
   * Draw anchor. originX is half the sprite width; it centres the sprite and is the half-width of
   * the collider box. originY is a quarter of the height, so the collider box is half the sprite
   * tall.
   */
  private int originX;
  private int originY;
  private int spriteWidth;
  private int spriteHeight;

  //------------------------------------------------

  private boolean flagAlert = false;
  private boolean flagFlee = false;
  private boolean flagIdle = false;
  private boolean flagRanged = false;
  private boolean flagMelee = false;
  private boolean flagWindup = false;
  private boolean flagCharge = false;
  private boolean flagHeal = false;
  private boolean flagWander = false;
  private boolean flagExtra = false;

  /**
   * Last step vector from moveToward, in sixteenths of a pixel.
   */
  private int stepX;
  private int stepY;
  /**
   * The larger of the two absolute offsets, used as the divisor that normalises the step in
   * moveToward.
   */
  private int maxDelta;
  /**
   * Offset in pixels from the enemy's feet to the last target passed to setDelta, which in update
   * is the player. The absolute values are stored alongside.
   */
  private int deltaX;
  private int deltaY;
  private int absDeltaX;
  private int absDeltaY;
  /**
   * Current and maximum health. takeDamage lowers health; healing raises it and clamps it to
   * maxHealth.
   */
  private int health;
  private int maxHealth;
  /**
   * Cell under the feet, pixel / 20, updated by tryMove. getCell returns this array itself, so
   * callers see later moves.
   */
  private int[] tilePos = new int[2];

  /** True when the player is inside the view area and in line of sight. */
  private boolean inRange = false;
  /**
   * Milliseconds waited at a wander spot. A new wander target is picked once it reaches 2000.
   */
  private int wanderElapsed = 0;
  /**
   * Milliseconds of seeing the player, counted toward the next special roll at 4000 ms. Only types
   * 1 and 4 use it.
   */
  private int specialTimer = 0;
  /**
   * Slot number. It is the key for AdjacencyTracker and the value published in
   * MainCanvas.targetIndex, and slot 0 restarts enemyCount.
   */
  private int index = 0;
  private AdjacencyTracker sensor = new AdjacencyTracker();
  /**
   * Set by takeDamage when health reaches 0 or less. Construction and reset clear it.
   */
  public boolean dead;
  private int roll = 0;
  /**
   * Lifecycle: spawnAt sets appearing, paint ends the appearance and sets active, and update
   * clears active after death. update does nothing unless the enemy is active and not appearing.
   */
  private boolean appearing = false;
  private boolean active = false;
  /**
   * Number of path entries copied from Pathfinder.pathBuffer. followPathTo reads waypoints
   * counting back from this end.
   */
  private int pathLength = 133;
  private int[] pathTiles = new int[pathLength];
  private boolean lightArmor = false;
  private boolean heavyArmor = false;
  /**
   * Counts moves; every seventh move runs the door update in tryMove.
   */
  private int doorCheckTick = 0;
  private boolean moved = false;
  /**
   * While stunned, update skips all behaviour and tryStep refuses to move. stunElapsed grows by
   * update time until it reaches stunDuration.
   */
  private boolean stunned = false;
  private int stunElapsed = 0;
  private int stunDuration = 0;
  /**
   * Percent taken off melee (damage type 0) and ranged (damage type 1) hits in takeDamage. update
   * recomputes both on each active update.
   */
  private int armorPercent = 0;
  private int armorPercentRanged = 0;
  /**
   * Damage after armour from the last armoured hit. Knockback moves the enemy lastDamage / 32 px.
   */
  private int lastDamage = 0;
  /**
   * Direction the enemy backs into while fleeing: the reverse of its facing at the hit.
   */
  private int pushDirection = 0;
  /**
   * Whether health was above 0 before the current hit, so rewards are paid only on the hit that
   * kills.
   */
  private boolean wasAlive = true;
  /**
   * Set by takeDamage so the next update treats the player as seen, even from behind.
   */
  private boolean hitThisFrame = false;
  /**
   * Cell chosen for a possible pickup drop. It is kept between kills while it stays open.
   */
  private int dropTileX = 0;
  private int dropTileY = 0;
  private static int hitParticleVx = 0;
  /**
   * Step last handed to tryMove, in sixteenths. tryMove's wall slide, the charge direction and the
   * wind-up facing read it.
   */
  private int dirX;
  private int dirY;
  /**
   * Sidestep size, 4 * speed sixteenths.
   */
  private int moveStep = 0;
  /**
   * Blocked sides reported by the collider. tryStep matches index 0 to dy > 0, 1 to dy < 0, 2 to
   * dx > 0 and 3 to dx < 0.
   */
  private boolean[] blockedSides = new boolean[4];
  /**
   * Toggles between 0 and 1 so the collider is queried on every other step.
   */
  private int collisionTick = 0;
  /**
   * Unit step from moveToward, 4 on the main axis. stepXY holds it multiplied by speed.
   */
  private int unitX;
  private int unitY;
  private int[] stepXY = new int[2];
  /**
   * Number of waypoints left on the current path; followPathTo reads and lowers it.
   */
  private int pathIndex = 0;
  private int waypointX;
  private int waypointY;
  /**
   * Time of the last mode 8 update, used to grow wanderElapsed.
   */
  private long lastWanderTime = 0L;
  /**
   * True when a new wander target must be drawn. update sets it each time the player is seen.
   */
  private boolean needNewTarget = true;
  private int[] wanderTarget = new int[2];
  /**
   * In mode 8, true means walking to lastTile before wandering. Mode 0 sets it, so a lost player
   * is first followed to where they were last seen.
   */
  private boolean followingPath = false;
  /**
   * True when the current wander target still needs a path search.
   */
  private boolean needPath = true;
  /**
   * Asks paint to draw the standing frame facing * 4 instead of the walking frame. paint clears it
   * after each full draw.
   */
  private boolean usingDirFrame = false;
  private int wanderDx = 0;
  private int wanderDy = 0;
  /**
   * Player cell read in update for the view test.
   */
  private int playerTileX;
  private int playerTileY;
  /**
   * Attack sequence position. attackStep counts 0..4 within a phase, attackPhase indexes
   * attackFrames, and attackTimer counts milliseconds toward attackInterval.
   */
  private int attackStep = 0;
  private int attackPhase = 0;
  private int attackTimer = 0;
  /**
   * Player cell at the last readPlayer. The charge ends near it and mode 8 walks back to it.
   */
  private int[] lastTile = new int[2];
  /**
   * Player position in pixels at the last readPlayer. The charge aims here, not at the live
   * position.
   */
  private int[] playerPos = new int[2];
  /**
   * Time of the last special-roll check. It keeps its old value while the player is not seen.
   */
  private long lastCheckTime = 0L;
  private int randomChoice = 0;
  /**
   * Milliseconds spent fleeing; at 3000 the enemy switches to healing.
   */
  private int fleeTimer = 0;
  /**
   * Time of the last active update. The stun, flee and heal timers add the gap since it.
   */
  private long lastThinkTime = 0L;
  /**
   * Signs of the charge's last step, with 0 counted as negative. They let the charge end one cell
   * beyond its target.
   */
  private int[] chargeDir = new int[2];
  /**
   * Heal timers: healElapsed counts to each 700 ms tick, and healTimer counts to the 4000 ms
   * limit.
   */
  private int healElapsed = 0;
  private int healTimer = 0;
  /**
   * Death animation frame, 0 to 5, and the number of calls spent on it; paintEffect advances both.
   */
  private int deathFrame = 0;
  private int deathTick;
  private int particleVx = 0;
  /**
   * Top-left pixel of the spawn cell given to spawnAt.
   */
  private int spawnPixelX = 0;
  private int spawnPixelY = 0;
  /**
   * Picks the appearance variant. The left variant uses spawn frames 0..2 and the full sprite
   * height when placing the enemy. The other uses frames 3..5 shifted 10 px up and left, and half
   * the height.
   */
  private boolean appearLeft = true;
  /**
   * Milliseconds of wind-up counted in paint; the charge starts at 700.
   */
  private int chargeWindup = 0;
  /**
   * Time of the last full paint. The attack timer in update and the wind-up both count from it.
   */
  private long lastDrawTime = 0L;
  /**
   * Ring of the last 10 charge positions as x,y pairs; paint draws a body copy at each. Entries
   * equal to -8455 are empty.
   */
  private int[] trail = new int[20];
  private int trailIndex = 0;
  /**
   * Whether the enemy was outside the canvas at the last paint. Off-screen enemies skip the
   * collider and are not drawn.
   */
  private boolean offscreen = false;
  /**
   * Ring rotation in degrees, 0 to 356 in steps of 4.
   */
  private int arcAngle = 0;
  /**
   * Appearance timing: appearTick counts paints up to 6 per frame, and appearFrame is the current
   * spawn frame.
   */
  private int appearTick = 0;
  private int appearFrame = 0;

  //------------------------------------------------

  SpawnTarget(int index, int spawnX, int spawnY, int type, boolean flag)
  {
    this.index = index;
    this.type = type;

    // The enemy starts neither dead nor active. spawnAt must be called, and paint must run until
    // the appearance ends, before update acts.
    this.dead = false;
    this.active = false;

    // A roll of 20 from nextBounded(40) gives rank 1. A roll of 45 from nextBounded(90)
    // then gives rank 2, overriding it. Otherwise level keeps its default of 0.
    this.roll = RandomUtil.nextBounded(40);
    if (this.roll == 20) this.level = 1;

    this.roll = RandomUtil.nextBounded(90);
    if (this.roll == 45) this.level = 2;

    // Base heal per tick, doubled later for either rank.
    this.healAmount = 90;

    // The type setup must run before the difficulty scaling, which reads the values it sets.
    // Example: type 0 on difficulty 1 gets attackInterval 1000 - 333 = 667 and damage 40 + 6 = 46; on
    // difficulty 2 it gets 500 and 50. Values left at -1 stay -1, since -1 / 6 is 0.
    switch (type)
    {
      case 0:  setupType0();  break;
      case 1:  setupType1();  break;
      case 2:  setupType2();  break;
      case 3:  setupType3();  break;
      case 4:  setupType4();  break;
    } switch (SpawnScheduler.difficulty) {
      case 1:  attackInterval -= (attackInterval / 3);  damage += (damage / 6);  rangedDamage += (rangedDamage / 6);  speed++;  armorPercent = 5; armorPercentRanged = 5;  break;
      case 2:  attackInterval -= (attackInterval / 2);  damage += (damage / 4);  rangedDamage += (rangedDamage / 4);  speed++;  armorPercent = 12; armorPercentRanged = 12; break;
    }

    // Frame sequence in blocks of four per facing (down, up, right, left). Each block goes stand,
    // step, stand, other step, so facing * 4 + animTick / 4 walks through a block and facing * 4
    // alone is a standing pose.
    int frames[] = {0, 1, 0, 2, 3, 4, 3, 5, 6, 7, 6, 8, 9, 10, 9, 11};
    this.bodySprite.setFrameSequence(frames);

    // Sizes are read from the type's walk sprite, so the type setup must already have run.
    this.spriteWidth  = this.bodySprite.getWidth();
    this.spriteHeight = this.bodySprite.getHeight();
    this.widthPx = this.spriteWidth;

    this.originX = this.spriteWidth  >> 1;
    this.originY = this.spriteHeight >> 2;
    // The real position is set when the appearance ends in paint; until then the enemy sits at the
    // origin.
    this.worldX = 0;
    this.worldY = 0;
    this.pixelX = this.worldX >> 4;
    this.pixelY = this.worldY >> 4;

    // Passes the origin through tryMove, which sets facing 0, recomputes pixel and cell, and
    // advances the animation tick and the door counter.
    moveTo(0, 0, 0);

    this.halfWidth  = this.spriteWidth  >> 1;
    this.halfHeight = this.spriteHeight >> 1;
    // Type 4 has no spawn sprite and so no spawn half width.
    this.spawnHalfWidth = (this.spawnSprite == null) ? 0 : this.spawnSprite.getWidth() >> 1;

    // Gives screenX and screenY a first value from the MainCanvas camera; paint recomputes them
    // from its own parameters.
    setScreenPos(-MainCanvas.cameraX, -MainCanvas.cameraY);

    this.tilePos[0] = this.pixelX / 20;
    this.tilePos[1] = this.pixelY / 20;

    // Picks the first walking frame and the idle flags. The mode field itself is only written by
    // update.
    advanceAnimTick();
    setFrame(this.facing);
    setStateIdle();

    // Marks every trail entry empty so no charge copies are drawn.
    fillTrail(this.trail);
    // Sets the plain type speed after the difficulty switch, so the speed there becomes 4, 8 or 5.
    setSpeedByType();

    // Ranks apply after difficulty scaling: health triples, healing doubles, and rank 2 also
    // doubles every damage value. Example: type 0 on difficulty 2 at rank 2 has 1350 health and 100
    // melee damage.
    if (this.level == 1) { this.health *= 3; this.maxHealth *= 3; this.healAmount <<= 1; }
    else if (this.level == 2)    { this.health *= 3; this.maxHealth *= 3; this.damage <<= 1; this.chargeDamage <<= 1; this.rangedDamage <<= 1;  this.healAmount <<= 1; }
    // Building slot 0 restarts the count, so a new wave counts from 1.
    if (index == 0)
      if (enemyCount != 0) enemyCount = 0;

    ++enemyCount;

  }

  public final void reset(int index, int spawnX, int spawnY, int type, boolean flag)
  {
    // Repeats the construction steps on an existing enemy, with smaller difficulty bonuses. Only
    // rank 1 is rolled.
    this.index = index;
    this.type = type;

    this.dead = false;
    this.active = false;

    // Clears the previous rank before rolling again.
    this.level = 0;
    this.roll = RandomUtil.nextBounded(40);
    if (this.roll == 20) this.level = 1;
    this.healAmount = 90;

    switch (type) {
      case 0:  setupType0();  break;
      case 1:  setupType1();  break;
      case 2:  setupType2();  break;
      case 3:  setupType3();  break;
      case 4:  setupType4();  break;
    } switch (SpawnScheduler.difficulty) {
      // Example: type 0 on difficulty 1 gets attackInterval 800 and damage 45; on difficulty 2 it gets 500 and
      // 48.
      case 1:  attackInterval -= (attackInterval / 5);  damage += (damage / 8);  rangedDamage += (rangedDamage / 8);  speed++;  armorPercent = 5; armorPercentRanged = 5;  break;
      case 2: attackInterval -= (attackInterval / 2);  damage += (damage / 5);  rangedDamage += (rangedDamage / 5);  speed++;  armorPercent = 10; armorPercentRanged = 10; break;
    }

    // The new type's sprites bring their own frame sequence and sizes.
    int frames[] = {0, 1, 0, 2, 3, 4, 3, 5, 6, 7, 6, 8, 9, 10, 9, 11};
    this.bodySprite.setFrameSequence(frames);
    this.spriteWidth  = this.bodySprite.getWidth();
    this.spriteHeight = this.bodySprite.getHeight();
    this.widthPx = this.spriteWidth;
    this.originX = this.spriteWidth  >> 1;
    this.originY = this.spriteHeight >> 2;
    this.halfWidth  = this.spriteWidth  >> 1;
    this.halfHeight = this.spriteHeight >> 1;
    this.spawnHalfWidth = (this.spawnSprite == null) ? 0 : this.spawnSprite.getWidth() >> 1;

    // The position goes back to the origin until spawnAt and paint place the enemy again.
    this.worldX = 0;
    this.worldY = 0;
    this.pixelX = this.worldX >> 4;
    this.pixelY = this.worldY >> 4;

    setScreenPos(-MainCanvas.cameraX, -MainCanvas.cameraY);

    this.tilePos[0] = this.pixelX / 20;
    this.tilePos[1] = this.pixelY / 20;

    advanceAnimTick();
    setFrame(this.facing);
    setStateIdle();

    fillTrail(this.trail);
    setSpeedByType();

    if (this.level == 1) { this.health *= 3; this.maxHealth *= 3; this.healAmount <<= 1; }
    else if (this.level == 2)    { this.health *= 3; this.maxHealth *= 3; this.damage <<= 1; this.chargeDamage <<= 1; this.rangedDamage <<= 1;  this.healAmount <<= 1; }
    // As in construction, slot 0 restarts the count.
    if (index == 0)
      if (enemyCount != 0) enemyCount = 0;

    ++enemyCount;

  }


  //------------------------------------------------

  private void setScreenPos(int cameraX, int cameraY)
  {
    // Adds the offset the caller passes. The constructor and reset pass the negated MainCanvas
    // camera; paint passes its own parameters.
    this.screenX = this.pixelX + cameraX;
    this.screenY = this.pixelY + cameraY;
  }



  /**
   * Type 4 sets all three damage values. It has two weapon poses per facing, the huge death sprite
   * and no spawn sprite, which leaves spawnHalfWidth at 0.
   */
  private final void setupType4()
  {
    this.viewSize = 15;
    this.viewAhead = 10;
    this.attackRange = 58;
    this.attackInterval = 1500;
    this.damage = 270;
    this.chargeDamage = 170;
    this.rangedDamage = 220;
    this.attackFrames = new int[]{0, 1, 2, 1, 0};
    this.bodySprite   = AssetLoader.sprites[AssetLoader.spriteAlien5Walk];
    this.weaponSprite = AssetLoader.sprites[AssetLoader.spriteAlien5Attack];
    this.spawnSprite  = null;
    this.effectSprite  = AssetLoader.sprites[AssetLoader.spriteDeathHuge];
    // A stride of 2 matches attackFrames, whose poses only reach 2.
    this.spriteStride = 2;

                // Difficulties 1 and 2 give about 7/6 and 4/3 of the difficulty 0 health.
                switch (SpawnScheduler.difficulty) {
                  case 0:
                    this.health = 50000;
                    this.maxHealth = 50000;
                    break;
                  case 1:
                    this.health = 58333;
                    this.maxHealth = 58333;
                    break;
                  case 2:
                    this.health = 66666;
                    this.maxHealth = 66666;
                    break;
                }

                // Weapon offsets: 2 and -5 shift y for facings down and up; 5 and -7 shift x for
                // facings right and left.
                this.attackOffset[0] = 2;
                this.attackOffset[1] = -5;
                this.attackOffset[2] = 5;
                this.attackOffset[3] = -7;
  }



  /**
   * Type 3 is melee only, and takeDamage never makes it flee.
   */
  private final void setupType3()
  {
    this.viewSize = 9;
    this.viewAhead = 4;
    this.attackRange = 31;
    this.attackInterval = 1800;
    this.damage = 100;
    // Five poses. The melee hit lands in the pose-2 phase, on its third step.
    this.attackFrames = new int[]{0, 1, 2, 3, 0};
    this.bodySprite   = AssetLoader.sprites[AssetLoader.spriteAlien4Walk];
    this.weaponSprite = AssetLoader.sprites[AssetLoader.spriteAlien4Attack];
    this.spawnSprite  = AssetLoader.sprites[AssetLoader.spriteAlien4Appear];
    this.effectSprite  = AssetLoader.sprites[AssetLoader.spriteDeathHuge];
    this.spriteStride = 3;

                switch (SpawnScheduler.difficulty) {
                  case 0:
                    this.health = 2000;
                    this.maxHealth = 2000;
                    break;
                  case 1:
                    this.health = 2400;
                    this.maxHealth = 2400;
                    break;
                  case 2:
                    this.health = 3000;
                    this.maxHealth = 3000;
                    break;
                }

                this.attackOffset[0] = 0;
                this.attackOffset[1] = -5;
                this.attackOffset[2] = 3;
                this.attackOffset[3] = -6;
  }



  /**
   * Type 2 is the ranged type. It has no melee or charge damage, a 100 px reach, and a pose 3,
   * which is the phase that launches its shot.
   */
  private final void setupType2()
  {
    this.viewSize = 10;
    this.viewAhead = 7;
    this.attackRange = 100;
    this.attackInterval = 1500;
    this.rangedDamage = 70;
    // Seven phases of 5 steps, so 35 steps per attack. The shot leaves at the start of the sixth
    // phase, which has pose 3.
    this.attackFrames = new int[]{0, 1, 0, 2, 2, 3, 0};
    this.bodySprite   = AssetLoader.sprites[AssetLoader.spriteAlien3Walk];
    this.weaponSprite = AssetLoader.sprites[AssetLoader.spriteAlien3Attack];
    this.spawnSprite  = AssetLoader.sprites[AssetLoader.spriteAlien3Appear];
    this.effectSprite  = AssetLoader.sprites[AssetLoader.spriteDeathSmall];
    this.spriteStride = 3;

                switch (SpawnScheduler.difficulty) {
                  case 0:
                    this.health = 1000;
                    this.maxHealth = 1000;
                    break;
                  case 1:
                    this.health = 1200;
                    this.maxHealth = 1200;
                    break;
                  case 2:
                    this.health = 1500;
                    this.maxHealth = 1500;
                    break;
                }

                // Type 2 takes 20% less ranged damage. update reapplies this whenever the enemy has
                // neither lightArmor nor heavyArmor.
                this.armorPercentRanged = 20;
                this.attackOffset[0] = -4;
                this.attackOffset[1] = -5;
                this.attackOffset[2] = -1;
                this.attackOffset[3] = -2;
  }



  /**
   * Type 1 adds a charge of 170 damage to its melee, and its speed of 8 is the highest of the
   * types.
   */
  private final void setupType1()
  {
    this.viewSize = 9;
    this.viewAhead = 6;
    this.attackRange = 29;
    this.attackInterval = 800;
    this.damage = 40;
    this.chargeDamage = 170;
    this.attackFrames = new int[]{0, 1, 2, 3, 0};
    this.bodySprite   = AssetLoader.sprites[AssetLoader.spriteAlien2Walk];
    this.weaponSprite = AssetLoader.sprites[AssetLoader.spriteAlien2Attack];
    this.spawnSprite  = AssetLoader.sprites[AssetLoader.spriteAlien2Appear];
    this.effectSprite  = AssetLoader.sprites[AssetLoader.spriteDeathSmall];
    this.spriteStride = 3;

                switch (SpawnScheduler.difficulty) {
                  case 0:
                    this.health = 900;
                    this.maxHealth = 900;
                    break;
                  case 1:
                    this.health = 1080;
                    this.maxHealth = 1080;
                    break;
                  case 2:
                    this.health = 1350;
                    this.maxHealth = 1350;
                    break;
                }

                this.attackOffset[0] = 4;
                this.attackOffset[1] = -2;
                this.attackOffset[2] = 3;
                this.attackOffset[3] = -6;
  }



  /**
   * Type 0 has the shortest reach (20 px) and the lowest health.
   */
  private final void setupType0()
  {
    this.viewSize = 9;
    this.viewAhead = 4;
    this.attackRange = 20;
    this.attackInterval = 1000;
    this.damage = 40;
    this.attackFrames = new int[]{0, 1, 2, 3, 0};
    this.bodySprite   = AssetLoader.sprites[AssetLoader.spriteAlien1Walk];
    this.weaponSprite = AssetLoader.sprites[AssetLoader.spriteAlien1Attack];
    this.spawnSprite  = AssetLoader.sprites[AssetLoader.spriteAlien1Appear];
    this.effectSprite  = AssetLoader.sprites[AssetLoader.spriteDeathSmall];
    this.spriteStride = 3;

                   // As in types 1 to 3, difficulties 1 and 2 give 1.2 and 1.5 times the difficulty 0 health.
                   switch (SpawnScheduler.difficulty) {
                     case 0:
                       this.health = 300;
                       this.maxHealth = 300;
                       break;
                     case 1:
                       this.health = 360;
                       this.maxHealth = 360;
                       break;
                     case 2:
                       this.health = 450;
                       this.maxHealth = 450;
                       break;
                   }

                   this.attackOffset[0] = -2;
                   this.attackOffset[1] = -5;
                   this.attackOffset[2] = 1;
                   this.attackOffset[3] = -5;
  }

  //------------------------------------------------

  public final void setLightArmor(boolean flag) { this.lightArmor = flag; }

  /**
   * Neither construction nor reset clears these flags; they change only through these setters.
   * update turns them into armour percentages, and paint draws a ring for them.
   */
  public final void setHeavyArmor(boolean flag) { this.heavyArmor = flag; }

  /**
   * Same table as getSpeedByType. Any other type leaves speed unchanged.
   */
  private void setSpeedByType()
  {
    switch (this.type)
    {
      case 0:  this.speed = 4;  return;
      case 1:  this.speed = 8;  return;
      case 2:  this.speed = 5;  return;
      case 3:  this.speed = 5;  return;
      case 4:  this.speed = 5;  return;
    }
  }


  /**
   * Returns -1 for a type outside 0..4.
   */
  private int getSpeedByType() {
    switch (this.type) {
      case 0:  return 4;
      case 1:  return 8;
      case 2:  return 5;
      case 3:  return 5;
      case 4:  return 5;
    }
    return -1;
  }


    //------------------------------------------------

    /**
     * Returns the vertical pixel position.
     */
    public final int getPixelY()      { return this.pixelY; }

    public final int getPixelX()      { return this.pixelX; }

    /**
     * pixelX is already the horizontal centre, since paint draws the sprite originX (half its
     * width) to the left of it.
     */
    public final int getCenterX()   { return this.pixelX; }

    /**
     * pixelY is at the feet, so the centre is halfHeight above it.
     */
    public final int getCenterY() { return this.pixelY - this.halfHeight; }

    public final int getHalfWidth() { return this.halfWidth; }

    public final int getHalfHeight() { return this.halfHeight; }

    /**
     * Twice halfHeight. For an odd sprite height such as 31 this gives 30.
     */
    public final int getHeight() { return this.halfHeight << 1; }

    //------------------------------------------------

    /** Moves to the target position, or slides along a wall when the next tile is blocked. */
    private boolean tryMove(int newFacing, int targetX, int targetY)
  {
    // facing keeps the requested direction. A slide below only changes newFacing, which picks the
    // frame.
    this.facing = newFacing;

    // In modes 0, 1 and 8, each check looks at the neighbour cell in the direction of the step. A
    // wall (cell 1) on that side replaces the move with a slide of 4 * speed sixteenths along the
    // other axis, in that axis's sign. With no such component, the enemy keeps advancing only
    // while in the half of its cell away from the wall, which brings it to the cell middle. In
    // other modes the target is taken as given. Example: type 0 stepping right and up into a wall
    // on its right moves 16 sixteenths (1 px) up.
    if ((this.mode != 0 && this.mode != 1 && this.mode != 8) || (dirX <= 0) || (CollisionMap.getCell(this.tilePos[0] + 1, this.tilePos[1]) != 1)) {
      if ((this.mode != 0 && this.mode != 1 && this.mode != 8) || (dirX > 0) || (CollisionMap.getCell(this.tilePos[0] - 1, this.tilePos[1]) != 1)) {
        if ((this.mode != 0 && this.mode != 1 && this.mode != 8) || (dirY <= 0) || (CollisionMap.getCell(this.tilePos[0], this.tilePos[1] + 1) != 1)) {
          if ((this.mode != 0 && this.mode != 1 && this.mode != 8) || (dirY > 0) || (CollisionMap.getCell(this.tilePos[0], this.tilePos[1] - 1) != 1)) {
            // No wall lies in the way, or the mode is not a moving one, so the target position is
            // taken as is.
            this.worldX = targetX;
            this.worldY = targetY;
          } else if (dirX > 0) {
            this.worldX += 4 * speed;
            newFacing = 2;
          } else if (dirX < 0) {
            this.worldX -= 4 * speed;
            newFacing = 3;
          } else if (dirX == 0 && pixelY % 20 > 10) {
            this.worldY -= 4 * speed;
            newFacing = 1;
          }
        } else if (dirX > 0) {
          this.worldX += 4 * speed;
          newFacing = 2;
        } else if (dirX < 0) {
          this.worldX -= 4 * speed;
          newFacing = 3;
        } else if (dirX == 0 && pixelY % 20 < 10) {
          this.worldY += 4 * speed;
          newFacing = 0;
        }
      } else if (dirY < 0) {
        this.worldY -= 4 * speed;
        newFacing = 1;
      } else if (dirY > 0) {
        this.worldY += 4 * speed;
        newFacing = 0;
      } else if (dirY == 0 && pixelX % 20 > 10) {
        this.worldX -= 4 * speed;
        newFacing = 3;
      }
    } else if (dirY < 0) {
      this.worldY -= 4 * speed;
      newFacing = 1;
    } else if (dirY > 0) {
      this.worldY += 4 * speed;
      newFacing = 0;
    } else if (dirY == 0 && pixelX % 20 < 10) {
      this.worldX += 4 * speed;
      newFacing = 2;
    }

    // Derives pixels (16 sixteenths each) and cells (20 px each) from the new world position.
    this.pixelX = this.worldX >> 4;
    this.pixelY = this.worldY >> 4;
    this.tilePos[0] = (this.pixelX / 20);
    this.tilePos[1] = (this.pixelY / 20);

    this.moved = false;
    this.doorCheckTick++;
    // Doors are checked only on every seventh move.
    if (this.doorCheckTick >= 7) {
      this.doorCheckTick = 0;
      // Opens the doors (Enemies) whose cell lies in the two columns and four rows around the
      // enemy, and lets the doors away from it close again.
      if ((this.tilePos[0] - 1 > 0) && (this.tilePos[1] - 2 > 0) && (this.tilePos[1] + 1 < 25)) {
        Enemies.openAt(this.tilePos[0], this.tilePos[1] - 2);
        Enemies.openAt(this.tilePos[0] - 1, this.tilePos[1] - 2);
        Enemies.openAt(this.tilePos[0], this.tilePos[1] - 1);
        Enemies.openAt(this.tilePos[0] - 1, this.tilePos[1] - 1);
        Enemies.openAt(this.tilePos[0], this.tilePos[1]);
        Enemies.openAt(this.tilePos[0] - 1, this.tilePos[1]);
        Enemies.openAt(this.tilePos[0], this.tilePos[1] + 1);
        Enemies.openAt(this.tilePos[0] - 1, this.tilePos[1] + 1);
      }
      Enemies.markLeft(this.tilePos[0], this.tilePos[1]);
    }
    // Each move advances the walking animation, and the frame follows the slide direction.
    advanceAnimTick();
    setFrame(newFacing);
    return true;
  }

  /**
   * A new stun always restarts the count and replaces the duration, so it does not add to the time
   * left. Example: 800 ms into a 1000 ms stun, a call with 500 ends the stun 500 ms later.
   */
  public final void setStunDuration(int duration)
  {
    if (!this.stunned) {
      this.stunned = true;
      this.stunElapsed = 0;
      this.stunDuration = duration;
    }
    else {
      this.stunDuration = duration;
      this.stunElapsed = 0;
    }
  }

  /**
   * Selects mode 0 (chasing).
   */
  private void setStateChasing() {
    this.flagAlert = true;
    this.flagFlee = false;
    this.flagIdle = false;
    this.flagRanged = false;
    this.flagMelee = false;
    this.flagWindup = false;
    this.flagCharge = false;
    this.flagHeal = false;
    this.flagWander = false;
  }

  /**
   * Idle pattern: only flagIdle is set, giving mode 2. The melee, ranged, wind-up and heal
   * patterns also keep flagIdle set, on top of their own flag.
   */
  private void setStateIdle()
  {
    this.flagAlert = false;
    this.flagFlee = false;
    this.flagIdle = true;
    this.flagRanged = false;
    this.flagMelee = false;
    this.flagWindup = false;
    this.flagCharge = false;
    this.flagHeal = false;
    this.flagWander = false;
  }

  /**
   * Only types 2 and 4 can enter mode 3; for other types the flags stay as they were.
   */
  private void setStateRanged()
  {
    if ((this.type == 2) || (this.type == 4)) {
      this.flagAlert = false;
      this.flagFlee = false;
      this.flagIdle = true;
      this.flagRanged = true;
      this.flagMelee = false;
      this.flagWindup = false;
      this.flagCharge = false;
      this.flagHeal = false;
      this.flagWander = false;
    }
  }



  /**
   * Wander pattern, giving mode 8.
   */
  private void setStateWander() {
    this.flagAlert = false;
    this.flagFlee = false;
    this.flagIdle = false;
    this.flagRanged = false;
    this.flagMelee = false;
    this.flagWindup = false;
    this.flagCharge = false;
    this.flagHeal = false;
    this.flagWander = true;
  }

  /**
   * Flee pattern: flagAlert plus flagFlee, giving mode 1.
   */
  private void setStateFlee() {
    this.flagAlert = true;
    this.flagFlee = true;
    this.flagIdle = false;
    this.flagRanged = false;
    this.flagMelee = false;
    this.flagWindup = false;
    this.flagCharge = false;
    this.flagHeal = false;
    this.flagWander = false;
  }

  /**
   * Only types 1 and 4 can wind up; other types keep their flags.
   */
  private void setStateWindup() {
    if ((this.type == 1) || (this.type == 4)) {
      this.flagAlert = false;
      this.flagFlee = false;
      this.flagIdle = true;
      this.flagRanged = false;
      this.flagMelee = false;
      this.flagWindup = true;
      this.flagCharge = false;
      this.flagHeal = false;
      this.flagWander = false;
    }
  }

  /**
   * Melee pattern, giving mode 4. Every type can use it.
   */
  private void setStateMelee() {
    this.flagAlert = false;
    this.flagFlee = false;
    this.flagIdle = true;
    this.flagRanged = false;
    this.flagMelee = true;
    this.flagWindup = false;
    this.flagCharge = false;
    this.flagHeal = false;
    this.flagWander = false;
  }

  /**
   * Heal pattern, giving mode 7. It is set only after a flee has run 3000 ms.
   */
  private void setStateHeal() {
    this.flagAlert = false;
    this.flagFlee = false;
    this.flagIdle = true;
    this.flagRanged = false;
    this.flagMelee = false;
    this.flagWindup = false;
    this.flagCharge = false;
    this.flagHeal = true;
    this.flagWander = false;
  }

  /**
   * Charge pattern: flagAlert plus flagCharge, giving mode 6, for types 1 and 4 only. Only paint's
   * wind-up calls it.
   */
  private void setStateCharge() {
    if ((this.type == 1) || (this.type == 4)) {
      this.flagAlert = true;
      this.flagFlee = false;
      this.flagIdle = false;
      this.flagRanged = false;
      this.flagMelee = false;
      this.flagWindup = false;
      this.flagCharge = true;
      this.flagHeal = false;
      this.flagWander = false;
    }
  }



  /**
   * damageType 0 uses armorPercent and 1 uses armorPercentRanged. Type 2 subtracts the raw amount
   * and skips knockback and particles. knockDir picks one of eight knockback directions. Example:
   * 100 melee damage with lightArmor (20%) takes 100 * 80 / 100 = 80 health; integer division
   * truncates, so 7 damage at 12% takes 6.
   */
  public final void takeDamage(int damage, int damageType, int knockDir)
  {
    // Makes the next update treat the player as seen.
    this.hitThisFrame = true;
    if (this.health > 0)
      this.wasAlive = true;
    else
      this.wasAlive = false;

    switch (damageType) {
      case 0:
        this.lastDamage = (damage * (100 - this.armorPercent) / 100);
        this.health -= this.lastDamage;
        break;
      case 1:
        this.lastDamage = (damage * (100 - this.armorPercentRanged) / 100);
        this.health -= this.lastDamage;
        break;
      case 2:
        // Raw damage leaves lastDamage unchanged.
        this.health -= damage;
        break;
    }

    if (this.health <= 0) {
      this.dead = true;
      if (this.wasAlive) {
        int exp = 0;
        int gold = 0;

        // Base rewards per type; type 4 and any other type fall to the default.
        switch (this.type) {
          case 0:
            exp = 10;
            gold = 80;
            break;
          case 1:
            exp = 12;
            gold = 110;
            break;
          case 2:
            exp = 14;
            gold = 115;
            break;
          case 3:
            exp = 16;
            gold = 125;
            break;
          default:
            exp = 10;
            gold = 100;
            break;
        }

        // Rank 1 triples the rewards and rank 2 quadruples them; SpawnScheduler.phase then raises
        // exp only. Example: type 1 at rank 2 in phase 1 gives exp 12, then 48, then 48 + 32 = 80,
        // and gold 440.
        switch (this.level) {
          case 1:
            exp += (exp * 2);
            gold += (gold * 2);
            break;
          case 2:
            exp += (exp * 3);
            gold += (gold * 3);
            break;
        }

        switch (SpawnScheduler.phase) {
          case 1:
            exp += (exp * 2 / 3);
            break;
          case 2:
            exp += (exp << 1);
            break;
        }

        // The rewards go to HudPanel once per kill.
        HudPanel.addReward(exp, gold);

        // The drop cell is redrawn until it is not a wall (cell value 1). The previous drop cell is
        // kept when it is still open; on the first kill that cell is (0, 0).
        while (CollisionMap.getCell(dropTileX, dropTileY) == 1) {
          this.dropTileX = RandomUtil.nextRange(2, 38);
          this.dropTileY = RandomUtil.nextRange(4, 21);
        }
        // A pickup appears at the drop cell's centre when nextBounded(10) returns 1. A second roll
        // picks its kind, and 15000 is passed as the last argument.
        if (RandomUtil.nextBounded(10) == 1)
          PickupEffect.spawn(this.dropTileX * 20 + 10, this.dropTileY * 20 + 10, RandomUtil.nextBounded(2) == 1 ? 1 : 0, 15000);
      }
    }
    // This check runs even on the killing hit. At or below half health, unless the type is 3 or
    // the enemy is already fleeing, a random roll can switch it to the flee flags (mode 1).
    if ((this.type != 3) &&
        (this.health <= this.maxHealth >> 1) &&
        (!this.flagFlee) && RandomUtil.nextBounded(5) == 2) {
      // Restarts the flee timer and stores the reverse of the current facing: down becomes up, up
      // becomes down, left becomes right and right becomes left.
      this.fleeTimer = 0;
      if (this.facing == 0) this.pushDirection = 1;
      if (this.facing == 1) this.pushDirection = 0;
      if (this.facing == 3) this.pushDirection = 2;
      if (this.facing == 2) this.pushDirection = 3;
      setStateFlee();
    }
    // Knockback is lastDamage / 32 px: 0 down, 1 up, 2 right, 3 left, 4 up-left, 5 up-right, 6
    // down-left, 7 down-right. Only the neighbour cell on the pushed side is checked, both cells
    // for diagonals. A hit under 32 damage therefore moves nothing, and lastDamage 80 pushes 2 px.
    if (damageType != 2) switch (knockDir) {
      case 0:
        if (CollisionMap.getCell(this.tilePos[0], this.tilePos[1] + 1) != 1) moveTo(this.facing, this.pixelX, this.pixelY + (this.lastDamage >> 5)); break;
      case 1:
        if (CollisionMap.getCell(this.tilePos[0], this.tilePos[1] - 1) != 1) moveTo(this.facing, this.pixelX, this.pixelY - (this.lastDamage >> 5)); break;
      case 2:
        if (CollisionMap.getCell(this.tilePos[0] + 1, this.tilePos[1]) != 1) moveTo(this.facing, this.pixelX + (this.lastDamage >> 5), this.pixelY); break;
      case 3:
        if (CollisionMap.getCell(this.tilePos[0] - 1, this.tilePos[1]) != 1) moveTo(this.facing, this.pixelX - (this.lastDamage >> 5), this.pixelY); break;
      case 4:
        if ((CollisionMap.getCell(this.tilePos[0] - 1, this.tilePos[1]) != 1) && (CollisionMap.getCell(this.tilePos[0], this.tilePos[1] - 1) != 1)) moveTo(this.facing, this.pixelX - (this.lastDamage >> 5), this.pixelY - (this.lastDamage >> 5)); break;
      case 5:
        if ((CollisionMap.getCell(this.tilePos[0] + 1, this.tilePos[1]) != 1) && (CollisionMap.getCell(this.tilePos[0], this.tilePos[1] - 1) != 1)) moveTo(this.facing, this.pixelX + (this.lastDamage >> 5), this.pixelY - (this.lastDamage >> 5)); break;
      case 6:
        if ((CollisionMap.getCell(this.tilePos[0] - 1, this.tilePos[1]) != 1) && (CollisionMap.getCell(this.tilePos[0], this.tilePos[1] + 1) != 1)) moveTo(this.facing, this.pixelX - (this.lastDamage >> 5), this.pixelY + (this.lastDamage >> 5)); break;
      case 7:
        if ((CollisionMap.getCell(this.tilePos[0] + 1, this.tilePos[1]) != 1) && (CollisionMap.getCell(this.tilePos[0], this.tilePos[1] + 1) != 1)) moveTo(this.facing, this.pixelX + (this.lastDamage >> 5), this.pixelY + (this.lastDamage >> 5));
    }
    if (damageType != 2) {
      // hitParticleVx is static and shared by all enemies. Its sign sets the direction of the hit
      // particles.
      hitParticleVx = RandomUtil.nextMod(8);

      // Spawns four hit particles from the body centre, each with its own rolled height and upward
      // speed.
      for (int i = 0; i < 4; i++)
        ParticleSystem.spawn(this.pixelX,
                             getCenterY(),
                             getCenterY() + 15 + (RandomUtil.nextBounded(5)),
                             hitParticleVx,
                             -(10 + (RandomUtil.nextBounded(8))),
                             hitParticleVx <= 0 ? -1 : 1,
                             5,
                             0,
                             0,
                             RandomUtil.nextBounded(2) == 0 ? 1 : 2);
    }
  }

  public final boolean isAlive()
  {
    return this.health > 0;
  }

  //------------------------------------------------

  private final void setFrame(int direction)
  {
    // Sequence index is facing * 4 plus animTick / 4. Example: facing 2 with animTick 9 gives 8 +
    // 2 = 10.
    this.frameIndex = (direction << 2) + (this.animTick >> 2);
    this.bodySprite.setFrame(this.frameIndex);
  }

  private final void advanceAnimTick()
  {
    // Wraps from 15 back to 0.
    if (this.animTick < 15) this.animTick++;
    else  this.animTick = 0;
  }



  public final int[] getCell() { return this.tilePos; }

  /**
   * Feet row on screen as of the last setScreenPos.
   */
  public final int getDepthY() { return this.screenY; }

  //------------------------------------------------

  private void moveTo(int direction, int targetX, int targetY)
  {
    // Converts pixels to sixteenths. Everything tryMove does applies, including the door check and
    // the animation tick.
    tryMove(direction, targetX << 4, targetY << 4);
  }

  /** Steps by (dx, dy), turning aside when the collider reports a blocked side. */
  private boolean tryStep(int facing, int dx, int dy)
  {
    // Returns false only here; tryMove always returns true.
    if (this.stunned) return false;

    this.collisionTick++;
    if (this.collisionTick >= 2) this.collisionTick = 0;

    // The collider is queried on alternate calls only, and never while off screen or while the
    // charge flag is set. A charge is therefore not turned aside by it. The box is the
    // sprite's width by half its height, centred 5 px below the feet.
    if ((!this.offscreen) && (!this.flagCharge) && (this.collisionTick != 0)) {
      AdjacencyTracker.setEntry(this.index,
                            this.pixelX -  this.originX,
                            this.pixelY + 5 - this.originY,
                            this.originX << 1,
                            this.originY << 1);
      this.blockedSides = this.sensor.findDirections(this.index);

      // Any blocked side switches the step to a sidestep of moveStep. Each rule applies only when
      // the step heads into that side. It picks the sideways direction from the player offset
      // (deltaX or deltaY), and takes the other way if that side is blocked too. With a zero
      // offset the step is left unchanged.
      if (this.blockedSides[0] || this.blockedSides[1] || this.blockedSides[2] || this.blockedSides[3]) {
        this.moveStep = this.speed << 2;

        // The rules run down, up, left, right, and each tests the step as changed by the earlier
        // ones. So a down-blocked step turned right can be turned again by a blocked right side.
        // Example: moving down, blocked below, with the player to the right and the right side
        // free, the step becomes (moveStep, 0) facing right.
        if (this.blockedSides[0]) {
          if (dy > 0) {
            if ((this.deltaX > 0) && (!this.blockedSides[2]) || (this.deltaX < 0) && (this.blockedSides[3])) {
              dx = this.moveStep;
              dy = 0;
              facing = 2;
            } else if ((this.deltaX > 0) && (this.blockedSides[2]) || (this.deltaX < 0) && (!this.blockedSides[3])) {
              dx = -this.moveStep;
              dy = 0;
              facing = 3;
            }
          }
        }
        if (this.blockedSides[1]) {
          if (dy < 0) {
            if ((this.deltaX > 0) && (!this.blockedSides[2]) || (this.deltaX < 0) && (this.blockedSides[3])) {
              dx = this.moveStep;
              dy = 0;
              facing = 2;
            } else if ((this.deltaX > 0) && (this.blockedSides[2]) || (this.deltaX < 0) && (!this.blockedSides[3])) {
              dx = -this.moveStep;
              dy = 0;
              facing = 3;
            }
          }
        }
        if (this.blockedSides[3]) {
          if (dx < 0) {
            if ((this.deltaY > 0) && (!this.blockedSides[0]) || (this.deltaY < 0) && (this.blockedSides[1])) {
              dx = 0;
              dy = this.moveStep;
              facing = 0;
            } else if ((this.deltaY > 0) && (this.blockedSides[0]) || (this.deltaY < 0) && (!this.blockedSides[1])) {
              dx = 0;
              dy = -this.moveStep;
              facing = 1;
            }
          }
        }
        if (this.blockedSides[2]) {
          if (dx > 0) {
            if ((this.deltaY > 0) && (!this.blockedSides[0]) || (this.deltaY < 0) && (this.blockedSides[1])) {
              dx = 0;
              dy = this.moveStep;
              facing = 0;
            } else if ((this.deltaY > 0) && (this.blockedSides[0]) || (this.deltaY < 0) && (!this.blockedSides[1])) {
              dx = 0;
              dy = -this.moveStep;
              facing = 1;
            }
          }
        }
      }
    }

    // Kept for tryMove's wall slide and for the charge and wind-up, which read the direction of
    // the last step.
    this.dirX = dx;
    this.dirY = dy;

    return tryMove(facing, this.worldX + dx, this.worldY + dy);
  }

  /**
   * Offsets are in pixels from the enemy's feet to the target.
   */
  private final void setDelta(int targetX, int targetY)
  {
    this.deltaX = (targetX - this.pixelX);
    this.deltaY = (targetY - this.pixelY);

    this.absDeltaX = Math.abs(this.deltaX);
    this.absDeltaY = Math.abs(this.deltaY);
  }



  private final void moveToward(int targetX, int targetY)
  {
    setDelta(targetX, targetY);

    if (Math.abs(this.deltaX) > Math.abs(this.deltaY))
      this.maxDelta = Math.abs(this.deltaX);
    else {
      this.maxDelta = Math.abs(this.deltaY);
    }

    if (this.maxDelta != 0) {
      // The unit step is 16 * delta / maxDelta, shifted right by 2: 4 on the main axis and less on
      // the other. Example: offset (30, -10) gives unitX 4 and unitY -5 >> 2 = -2. At speed 4 the
      // step is (16, -8) sixteenths, one pixel right and half a pixel up.
      this.unitX = ((((this.deltaX << 4) << 4) / (this.maxDelta << 4)) >> 2);
      this.unitY = ((((this.deltaY << 4) << 4) / (this.maxDelta << 4)) >> 2);
    } else {
      // At the target the step is zero, but tryStep still runs.
      this.unitX = 0;
      this.unitY = 0;
    }

    this.stepXY = new int[] { this.unitX * this.speed, this.unitY * this.speed };

    this.stepX = this.stepXY[0];
    this.stepY = this.stepXY[1];

    // Facing comes from the previous step in dirX/dirY, and tryStep then computes the new step.
    // The facing therefore follows the motion one step behind.
    setFacingFrom(this.dirX, this.dirY);
    tryStep(this.facing, this.stepX, this.stepY);
  }



  private final void followPathTo(int[] path)
  {
    if (this.pathIndex - 1 >= 0) {
      // Waypoints are read as x,y pairs counting back from pathLength. pathIndex starts at
      // Pathfinder.pathLength and drops by one as each waypoint is reached; 1 reads the target at
      // the end of the array. Example: pathIndex 3 reads path[127] and path[128].
      this.waypointX = path[this.pathLength - (this.pathIndex << 1)];
      this.waypointY = path[this.pathLength - (this.pathIndex << 1) + 1];
    }

    // Aims at the centre of the waypoint cell. With pathIndex 0 the previous waypoint is reused.
    moveToward(this.waypointX * 20 + 10, this.waypointY * 20 + 10);

    // A waypoint counts as reached when the enemy is in its cell and within 8 px of the cell
    // centre on both axes. Reaching the last one ends path following, except when
    // MainCanvas.gameState is 105.
    if ((this.tilePos[0] == this.waypointX) && (this.tilePos[1] == this.waypointY) && (this.absDeltaX <= 8) && (this.absDeltaY <= 8)) {
      if (this.pathIndex - 1 > 0) this.pathIndex -= 1;
      else if (MainCanvas.gameState != 105) this.followingPath = false;
    }
  }

  /**
   * Snapshots the player for the charge and for returning to the last seen cell. Only mode 0, and
   * mode 8 while the player is seen, call it.
   */
  private final void readPlayer(Player player)
  {
    this.playerPos[0] = player.posX;
    this.playerPos[1] = player.posY;

    this.lastTile[0] = player.getTile()[0];
    this.lastTile[1] = player.getTile()[1];
  }

  public final boolean isActive() {
    return this.active;
  }

  public final boolean isAppearing() {
    return this.appearing;
  }

  /**
   * True while the enemy was on the canvas at its last paint.
   */
  public final boolean isTargetable() {
    return !this.offscreen;
  }

  /**
   * True while stunned.
   */
  public final boolean isStunned() {
    return this.stunned;
  }

  /**
   * The cell position, like getCell.
   */
  public final void update(Player player)
  {
    // Nothing happens until the appearance has ended, or after the enemy has been retired.
    if (this.appearing) {
      return;
    }
    if (!this.active) {
      return;
    }

    // Ranked enemies publish their cell, rank and index on every update; with several, the last
    // one updated wins. MainCanvas then marks the aliens within 6 cells of it: rank 1 sets
    // lightArmor (20% armour), rank 2 heavyArmor (50% armour).
    if ((this.level == 1) || (this.level == 2)) {
      MainCanvas.targetPos[0] = this.tilePos[0];
      MainCanvas.targetPos[1] = this.tilePos[1];
      MainCanvas.targetAction = this.level;
      MainCanvas.targetIndex = this.index;
    }
    // Stun time is measured between updates through lastThinkTime, and this runs even for a dead
    // enemy.
    if (this.stunned) {
      if (this.lastThinkTime != 0L) {
        this.stunElapsed += (int) (System.currentTimeMillis() - this.lastThinkTime);
      }
      if (this.stunElapsed >= this.stunDuration) {
        this.stunned = false;
        this.stunElapsed = 0;
    } }
    // Dead or stunned enemies skip all behaviour and go to the retiring branch at the end.
    if ((isAlive()) && (!this.stunned)) {
      // The offsets to the player feed the attack-range test and the attack facing in paint.
      setDelta(player.posX, player.posY);
      // A hit this frame counts as seeing the player, skipping both the view area and line of
      // sight.
      if (this.hitThisFrame) {
        this.inRange = true;
        this.hitThisFrame = false;
      } else {
        this.playerTileX = player.getTile()[0];
        this.playerTileY = player.getTile()[1];

        // view area in front of the enemy, by facing
        switch (this.facing) {
          // The view area is measured in 20-pixel cells from the enemy's cell; viewSize - (viewSize
          // - viewAhead) is just viewAhead. Example: type 0 (viewSize 9, viewAhead 4) facing 0
          // covers columns -4..+4 and rows -5..+4.
          case 0:  if ((this.playerTileX >= this.tilePos[0] - (this.viewSize >> 1)) && (this.playerTileX <= this.tilePos[0] + (this.viewSize >> 1)) && (this.playerTileY <= this.tilePos[1] + (this.viewSize - (this.viewSize - this.viewAhead))) && (this.playerTileY >= this.tilePos[1] - (this.viewSize - this.viewAhead))) this.inRange = true; else  this.inRange = false;
            break;
          // Facing up mirrors facing down: type 0 covers columns -4..+4 and rows -4..+5.
          case 1:  if ((this.playerTileX >= this.tilePos[0] - (this.viewSize >> 1)) && (this.playerTileX <= this.tilePos[0] + (this.viewSize >> 1)) && (this.playerTileY >= this.tilePos[1] - (this.viewSize - (this.viewSize - this.viewAhead))) && (this.playerTileY <= this.tilePos[1] + (this.viewSize - this.viewAhead))) this.inRange = true; else  this.inRange = false;
            break;
          // Facing right covers the rows within viewSize / 2 and the columns from -(viewSize -
          // viewAhead) to +viewAhead. Facing left mirrors it.
          case 2:  if ((this.playerTileY >= this.tilePos[1] - (this.viewSize >> 1)) && (this.playerTileY <= this.tilePos[1] + (this.viewSize >> 1)) && (this.playerTileX <= this.tilePos[0] + (this.viewSize - (this.viewSize - this.viewAhead))) && (this.playerTileX >= this.tilePos[0] - (this.viewSize - this.viewAhead))) this.inRange = true; else  this.inRange = false;
            break;
          case 3:  if ((this.playerTileY >= this.tilePos[1] - (this.viewSize >> 1)) && (this.playerTileY <= this.tilePos[1] + (this.viewSize >> 1)) && (this.playerTileX >= this.tilePos[0] - (this.viewSize - (this.viewSize - this.viewAhead))) && (this.playerTileX <= this.tilePos[0] + (this.viewSize - this.viewAhead))) this.inRange = true; else this.inRange = false;
            break;
        }
        // The view area only counts if no wall cell lies on the cell line between the enemy and
        // the player.
        if ((this.inRange) && (hasLineOfSight(this.tilePos[0], this.tilePos[1], player.getTile()[0], player.getTile()[1]))) this.inRange = true; else {
          this.inRange = false;
        }
      }
      // These checks use the mode from the previous update. If the player is not seen, the enemy
      // wanders unless it is winding up, charging, fleeing or healing. If seen, it chases unless
      // one of those or an attack is under way.
      if ((!this.inRange) && (this.mode != 5) && (this.mode != 6) && (!this.flagFlee) && (!this.flagHeal)) {
        setStateWander();
      } else {
        if ((this.mode != 5) && (this.mode != 6) && (this.mode != 4) && (this.mode != 3) && (!this.flagFlee) && (!this.flagHeal))
          setStateChasing();
        if ((this.type == 1) || (this.type == 4)) {
          // The special timer only grows while the player is seen. lastCheckTime keeps its old
          // value while the player is out of sight, so the first update that sees them again adds
          // the whole gap. Every 4000 ms, a roll of nextBounded(5) gives a wind-up on 1, and for
          // type 4 a ranged attack on 2 or 3.
          if (this.lastCheckTime != 0L) {
            this.specialTimer += (int) (System.currentTimeMillis() - this.lastCheckTime);
          }
          if (this.specialTimer >= 4000) {
            this.randomChoice = RandomUtil.nextBounded(5);
            if (this.randomChoice == 1) {
              setStateWindup();
            }
            if ((this.type == 4) && ((this.randomChoice == 2) || (this.randomChoice == 3))) setStateRanged();
            this.specialTimer = 0;
          }
          this.lastCheckTime = System.currentTimeMillis();
        }
        // Seeing the player drops the current wander target.
        this.needNewTarget = true;
        // Example: type 0, with reach 20, attacks within 20 px horizontally and 10 px vertically.
        // The mode test uses the previous update's mode. So a wind-up chosen in this same update
        // is replaced by the attack when the player is in range.
        if ((this.absDeltaX <= this.attackRange) && (this.absDeltaY <= this.attackRange >> 1) && (this.mode != 5) && (this.mode != 6) && (!this.flagFlee) && (!this.flagHeal))
        {
          if (this.type != 2) {
            setStateMelee();
          } else {
            setStateRanged();
          }
        }
      }
      // Each state setter writes one exact flag pattern, and only those patterns map to a mode:
      // alert gives 0, flee 1, idle 2, ranged 3, melee 4, windup 5, charge 6, heal 7 and wander 8.
      // Any other mix would give -1, which no case below handles, so the enemy would do nothing
      // that update.
      this.mode = this.flagAlert && !this.flagFlee && !this.flagIdle && !this.flagRanged && !this.flagMelee && !this.flagWindup && !this.flagCharge && !this.flagHeal && !this.flagWander ? 0
          : !this.flagAlert && !this.flagFlee && this.flagIdle && !this.flagRanged && !this.flagMelee && !this.flagWindup && !this.flagCharge && !this.flagHeal && !this.flagWander ? 2
          : !this.flagAlert && !this.flagFlee && this.flagIdle && this.flagRanged && !this.flagMelee && !this.flagWindup && !this.flagCharge && !this.flagHeal && !this.flagWander ? 3
          : !this.flagAlert && !this.flagFlee && this.flagIdle && !this.flagRanged && this.flagMelee && !this.flagWindup && !this.flagCharge && !this.flagHeal && !this.flagWander ? 4
          : this.flagAlert && this.flagFlee && !this.flagIdle && !this.flagRanged && !this.flagMelee && !this.flagWindup && !this.flagCharge && !this.flagHeal && !this.flagWander ? 1
          : !this.flagAlert && !this.flagFlee && this.flagIdle && !this.flagRanged && !this.flagMelee && this.flagWindup && !this.flagCharge && !this.flagHeal && !this.flagWander ? 5
          : this.flagAlert && !this.flagFlee && !this.flagIdle && !this.flagRanged && !this.flagMelee && !this.flagWindup && this.flagCharge && !this.flagHeal && !this.flagWander ? 6
          : !this.flagAlert && !this.flagFlee && this.flagIdle && !this.flagRanged && !this.flagMelee && !this.flagWindup && !this.flagCharge && this.flagHeal && !this.flagWander ? 7
          : !this.flagAlert && !this.flagFlee && !this.flagIdle && !this.flagRanged && !this.flagMelee && !this.flagWindup && !this.flagCharge && !this.flagHeal && this.flagWander ? 8 : -1;

      // Armour is recomputed every update, replacing the difficulty armour set at construction.
      // lightArmor gives 20%, heavyArmor gives 50%, and lightArmor wins when both are set.
      if (this.lightArmor) {
        this.armorPercent = 20;
        this.armorPercentRanged = 20;
      } else if (this.heavyArmor) {
        this.armorPercent = 50;
        this.armorPercentRanged = 50;
      } else {
        this.armorPercent = 0;
        this.armorPercentRanged = 0;
        if (this.type == 2) this.armorPercentRanged = 20;
      }
      switch (this.mode) {
        case 0:
          // Chasing steps toward the live player position and records it. It also primes the
          // attack: attackTimer starts at attackInterval, so the first attack after a chase begins
          // at once. A repeat attack while the player stays in range waits the full interval.
          moveToward(player.posX, player.posY);
          readPlayer(player);
          this.chargeWindup = 0;
          this.followingPath = true;
          this.attackStep = 0;
          this.attackPhase = 0;
          this.attackTimer = this.attackInterval;
          break;
        case 1:
          if (this.lastThinkTime != 0L) {
            this.fleeTimer += (int) (System.currentTimeMillis() - this.lastThinkTime);
          }

          // pushDirection is the reverse of the facing at the time of the hit, so the enemy backs
          // away by 4 * speed sixteenths per update. After 3000 ms it switches to the heal flags,
          // which select mode 7 (healing).
          switch (this.pushDirection) {
            case 0: tryStep(this.pushDirection, 0, 4 * this.speed); break;
            case 1: tryStep(this.pushDirection, 0, -(4 * this.speed)); break;
            case 2: tryStep(this.pushDirection, 4 * this.speed, 0); break;
            case 3: tryStep(this.pushDirection, -(4 * this.speed), 0); break;
          }

              if (this.fleeTimer >= 3000) {
                  setStateHeal();
                  this.fleeTimer = 0;
              }

          break;
        case 2:
          // Idle stands still in the standing frame.
          this.usingDirFrame = true;
          break;
        case 3:
        case 4:
          // The timer adds the time since the last full paint, not since the last update.
          this.attackTimer += (int) (System.currentTimeMillis() - this.lastDrawTime);
          if (this.attackTimer >= this.attackInterval) {
            // Once the interval has passed the timer is not reset, so the sequence advances one
            // step per update. Every 5 steps it moves to the next entry of attackFrames, and after
            // the last entry it returns to the chasing flags. Type 0's five entries take 25 updates.
            this.attackStep += 1;
            if (this.attackStep >= 5) {
              this.attackPhase += 1;
              this.attackStep = 0;
            }
            if (this.attackPhase >= this.attackFrames.length) {
              this.attackPhase = 0;
              this.attackTimer = 0;
              setStateChasing();
            }
            // The melee hit lands once per pose-2 phase, on its third step, and only if the player
            // is within attackRange on both axes. The entry test used half the range vertically.
            if ((this.mode == 4) && (this.attackFrames[this.attackPhase] == 2) && (this.attackStep == 2) && (this.absDeltaX <= this.attackRange) && (this.absDeltaY <= this.attackRange))
              player.applyDamage(this.damage, 0);
            // For type 2 only, the ranged shot leaves at the first step of a pose-3 phase.
            // ScoreBoard.spawn gets the facing, a launch point offset from the feet by facing, the
            // value 2 and the centre of the player's bounds.
            if ((this.mode == 3) && (this.attackFrames[this.attackPhase] == 3) && (this.attackStep == 0)) {
              if (this.type == 2) {
                switch (this.facing) {
                  case 0: ScoreBoard.spawn(this.facing, this.pixelX, this.pixelY - 10, 2, player.getBoundsX() + (player.getBoundsWidth() >> 1), player.getBoundsY() + (player.getBoundsHeight() >> 1)); break;
                  case 1: ScoreBoard.spawn(this.facing, this.pixelX, this.pixelY - 10, 2, player.getBoundsX() + (player.getBoundsWidth() >> 1), player.getBoundsY() + (player.getBoundsHeight() >> 1)); break;
                  case 2: ScoreBoard.spawn(this.facing, this.pixelX + 10, this.pixelY - 20, 2, player.getBoundsX() + (player.getBoundsWidth() >> 1), player.getBoundsY() + (player.getBoundsHeight() >> 1)); break;
                  case 3: ScoreBoard.spawn(this.facing, this.pixelX - 7, this.pixelY - 20, 2, player.getBoundsX() + (player.getBoundsWidth() >> 1), player.getBoundsY() + (player.getBoundsHeight() >> 1)); break;
                }
              }
            }
          }
          break;
        case 6:
          // The charge heads for the player position saved at the last readPlayer. In this mode
          // tryStep skips the collider and tryMove skips the wall checks.
          moveToward(this.playerPos[0], this.playerPos[1]);
          // The trail slot cycles 0..9, and each charge step overwrites the oldest pair.
          if (this.trailIndex >= 10) this.trailIndex = 0;
          this.trail[(this.trailIndex << 1)] = this.pixelX;
          this.trail[(this.trailIndex << 1) + 1] = this.pixelY;
          this.trailIndex += 1;
          // Direction signs come from the last step, with zero counted as negative.
          if (this.dirX > 0) {
            if (this.dirY > 0) {
              this.chargeDir[0] = 1;
              this.chargeDir[1] = 1;
            } else {
              this.chargeDir[0] = 1;
              this.chargeDir[1] = -1;
            }
          } else if (this.dirY > 0) {
            this.chargeDir[0] = -1;
            this.chargeDir[1] = 1;
          } else {
            this.chargeDir[0] = -1;
            this.chargeDir[1] = -1;
          }
          // the charge ends on or just past the player's last seen tile
          if (((this.lastTile[0] == this.tilePos[0]) && (this.lastTile[1] == this.tilePos[1])) ||
              ((this.lastTile[0] + this.chargeDir[0] == this.tilePos[0]) && (this.lastTile[1] + this.chargeDir[1] == this.tilePos[1])) ||
              ((this.lastTile[0] == this.tilePos[0]) && (this.lastTile[1] + this.chargeDir[1] == this.tilePos[1])) ||
              ((this.lastTile[0] + this.chargeDir[0] == this.tilePos[0]) && (this.lastTile[1] == this.tilePos[1]))) {
            // The charge is over and speed returns to the type value. The player takes the charge
            // hit only if within 10 px on both axes. The enemy then wanders without first
            // returning to the last seen cell, restarts its special timer and clears the trail.
            setSpeedByType();
            this.absDeltaX = Math.abs(player.posX - this.pixelX);
            this.absDeltaY = Math.abs(player.posY - this.pixelY);
            if ((this.absDeltaY < 10) && (this.absDeltaX < 10)) {
              player.knockback(this.dirX, this.dirY);
              player.setCooldown(1500);
              player.applyDamage(this.chargeDamage, 0);
            }
            setStateWander();
            this.wanderElapsed = 0;
            this.followingPath = false;
            this.specialTimer = 0;
            fillTrail(this.trail);
          }
          break;
        case 7:
          // Every 700 ms of healing adds healAmount. Health above the maximum is clamped and ends
          // the heal at once; landing exactly on the maximum does not, so the heal ends on the
          // next tick. After 4000 ms healing ends anyway, which allows at most 5 ticks. Example:
          // type 0 on difficulty 0 at 120 health goes 210, 300, then 390 clamped to 300.
          if ((this.mode == 7) && (this.lastThinkTime != 0L)) {
            this.healTimer += (int) (System.currentTimeMillis() - this.lastThinkTime);
            this.healElapsed += (int) (System.currentTimeMillis() - this.lastThinkTime);
            if (this.healElapsed >= 700) {
              this.health += this.healAmount;
              ImageEffects.addSprite(AssetLoader.images[AssetLoader.imageStatusbarLifeWarning], this.pixelX, this.pixelY - this.spriteHeight);

              if (this.health > this.maxHealth) {
                this.health = this.maxHealth;
                this.healElapsed = 0;
                this.healTimer = 0;
                setStateChasing();
              }
              this.healElapsed = 0;
            }

            if (this.healTimer >= 4000) {
              this.healTimer = 0;
              this.healElapsed = 0;
              setStateChasing();
            }
          }
          break;
        case 8:
          // While the player is seen, the snapshot keeps being refreshed.
          if (this.inRange) readPlayer(player);

          // The enemy first walks to the centre of the last seen player cell; reaching that cell
          // ends this part.
          if (this.followingPath) {
            moveToward(this.lastTile[0] * 20 + 10, this.lastTile[1] * 20 + 10);
            if ((this.tilePos[0] == this.lastTile[0]) && (this.tilePos[1] == this.lastTile[1])) {
              this.followingPath = false;
            }
            break;
          }

          // lastWanderTime is only refreshed in this mode. The first update after returning adds
          // all the time since the enemy last wandered and can pass 2000 ms at once.
          if ((this.lastWanderTime != 0L) && (this.wanderElapsed < 2000)) {
            this.wanderElapsed += (int) (System.currentTimeMillis() - this.lastWanderTime);
            this.usingDirFrame = true;
          }

          if (this.wanderElapsed >= 2000) {
            if (this.needNewTarget) {
              // Offsets come from nextMod(5) and are subtracted from the current cell. The loop
              // draws again while the chosen cell is a wall.
              this.wanderDx = RandomUtil.nextMod(5);
              this.wanderDy = RandomUtil.nextMod(5);
              do {
                this.wanderDx = RandomUtil.nextMod(5);
                this.wanderDy = RandomUtil.nextMod(5);
              }
              while (CollisionMap.getCell(this.tilePos[0] - this.wanderDx, this.tilePos[1] - this.wanderDy) == 1);
              this.wanderTarget = new int[] { this.tilePos[0] - this.wanderDx, this.tilePos[1] - this.wanderDy };
              this.needNewTarget = false;
              this.needPath = true;
            }
            // A clear line lets the enemy walk straight; otherwise it follows a searched path.
            if (hasLineOfSight(this.tilePos[0], this.tilePos[1], this.wanderTarget[0], this.wanderTarget[1]))
              moveToward(this.wanderTarget[0] * 20 + 10, this.wanderTarget[1] * 20 + 10);
            else {
              // A path is searched once per wander target and copied out of Pathfinder.pathBuffer.
              // needPath is set again when a new target is chosen.
              if (this.needPath) {
                Pathfinder.clearPath();
                Pathfinder.findPath(this.tilePos[0], this.tilePos[1], this.wanderTarget[0], this.wanderTarget[1]);
                for (int i = 0; i < this.pathTiles.length; i++) this.pathTiles[i] = Pathfinder.pathBuffer[i];
                this.needPath = false;
                this.pathIndex = Pathfinder.pathLength;
              }
              followPathTo(this.pathTiles);
            }
            // Reaching the target cell starts another 2000 ms wait and asks for a fresh target.
            if ((this.tilePos[0] == this.wanderTarget[0]) && (this.tilePos[1] == this.wanderTarget[1])) {
              this.wanderElapsed = 0;
              this.needNewTarget = true;
              this.needPath = true;
            }
          }
          this.lastWanderTime = System.currentTimeMillis();
          break;
      }

      // Restores the type speed outside the charge, which undoes the wind-up's eightfold speed
      // once the charge ends.
      if (this.mode != 6) {
        this.speed = getSpeedByType();
      }
      this.lastThinkTime = System.currentTimeMillis();
    } else {
      // A dead enemy is retired here: one is taken off the count and active is cleared, so later
      // updates return at the top. A stunned one keeps its slot, because the stun timer above
      // still runs, and is retired once the stun ends.
      this.lastThinkTime = System.currentTimeMillis();
      if (!this.stunned) {
        enemyCount -= 1;
        this.active = false;
  } } }

  public static final int countAlive() {
    return enemyCount;
  }

    private static void fillTrail(int[] trail) {
    // Writes the marker that paint checks to skip unused trail entries.
    for (int i = 0; i < trail.length; i++)
      trail[i] = -8455;
  }

  private final void setFacingFrom(int dx, int dy)
  {
    // Ties go to the vertical axis, and zero picks up or left. Example: (5, 5) faces down, (0, 0)
    // faces up and (-3, 1) faces left.
    if (Math.abs(dx) > Math.abs(dy)) {
      if (dx > 0) { this.facing = 2; return; } this.facing = 3; return;
    } else {
      if (dy > 0) { this.facing = 0; return; } this.facing = 1;
    }
  }

  /**
   * Walks the cell line in 8.8 fixed point, failing on the first wall (cell 1). It takes maxDelta
   * samples after the start, one cell apart along the main axis. The start cell is checked too,
   * and the end cell is the last sample. Example: from (0, 0) to (4, 2) the step is (256, 128),
   * sampling cells (1, 0), (2, 1), (3, 1) and (4, 2).
   */
  private static boolean hasLineOfSight(int startX, int startY, int endX, int endY) {
    final int rayDirX = endX - startX;
    final int rayDirY = endY - startY;
    // The same cell counts as visible without any wall check.
    if ((rayDirY == 0) && (rayDirX == 0)) return true;
    final int maxDelta;
    if (Math.abs(rayDirX) > Math.abs(rayDirY)) maxDelta = Math.abs(rayDirX); else maxDelta = Math.abs(rayDirY);
    final int stepXFixed = ((rayDirX << 8) << 8) / (maxDelta << 8);
    final int stepYFixed = ((rayDirY << 8) << 8) / (maxDelta << 8);
    int curX = startX << 8;
    int curY = startY << 8;
    final int startCell = CollisionMap.getCell(startX, startY);
    if (startCell == 1) return false;
    for (int i = maxDelta - 1; i >= 0; i--) {
      curX += stepXFixed;
      curY += stepYFixed;
      if (CollisionMap.getCell(curX >> 8, curY >> 8) == 1) return false;
    }
    return true;
  }

  /**
   * Plays the death animation, one tick per call. Frames 0..4 each last deathFrameDelay (4) calls
   * and are drawn over frame 4; from deathFrame 5 on, only frame 4 remains. The particle burst
   * fires once, on the sixth call, when frame 1 has run one tick.
   */
  public final void paintEffect(Graphics g, int cameraX, int cameraY)
  {
    // Refreshes the screen position from this call's offset before drawing.
    setScreenPos(cameraX, cameraY);

    if ((this.deathFrame == 1) && (this.deathTick == 1)) {
      for (int p = 0; p < 3; p++) {
        this.particleVx = RandomUtil.nextMod(15);
        ParticleSystem.spawn(this.pixelX, getCenterY(), getCenterY() + 15, this.particleVx, -(30 + (RandomUtil.nextBounded(12))), this.particleVx < 0 ? -4 : 4, 20, 0, 0, 3);
      }
    }

    if (this.deathFrame >= 5) {
      this.effectSprite.setPosition(this.screenX - this.originX, this.screenY - this.spriteHeight);
      this.effectSprite.setFrame(4);
      this.effectSprite.paint(g);
      return;
    }
    this.effectSprite.setPosition(this.screenX - this.originX, this.screenY - this.spriteHeight);
    this.effectSprite.setFrame(4);
    this.effectSprite.paint(g);
    this.effectSprite.setFrame(this.deathFrame);
    this.effectSprite.paint(g);
    this.deathTick += 1;
    if (this.deathTick >= deathFrameDelay) {
      this.deathFrame += 1;
      this.deathTick = 0;
    }
  }

  /**
   * Starts the appearance in the given cell, and paint then plays it. Left appearances show spawn
   * frames 0..2; the others show frames 3..5, shifted 10 px up and left. Positions here use the
   * MainCanvas camera directly, and paint repositions the sprite on each call from its own
   * parameters.
   */
  public final void spawnAt(boolean left, int col, int row)
  {
    this.appearLeft = left;
    this.appearing = true;
    this.appearFrame = 0;
    this.spawnPixelX = (col * 20);
    this.spawnPixelY = (row * 20);

    if (this.appearLeft)
      switch (this.type) {
        case 0:
          this.spawnSprite.setPosition(this.spawnPixelX + 10 - MainCanvas.cameraX, this.spawnPixelY + 16 - MainCanvas.cameraY);
          break;
        case 1:
          this.spawnSprite.setPosition(this.spawnPixelX + 10 - MainCanvas.cameraX, this.spawnPixelY + 13 - MainCanvas.cameraY);
          break;
        case 2:
          this.spawnSprite.setPosition(this.spawnPixelX + 10 - MainCanvas.cameraX, this.spawnPixelY + 14 - MainCanvas.cameraY);
          break;
        case 3:
          this.spawnSprite.setPosition(this.spawnPixelX + 8 - MainCanvas.cameraX, this.spawnPixelY + 13 - MainCanvas.cameraY);
      }
    else {
      switch (this.type) {
        case 0:
          this.spawnSprite.setPosition(this.spawnPixelX + 10 - MainCanvas.cameraX, this.spawnPixelY + 16 - MainCanvas.cameraY);
          break;
        case 1:
          this.spawnSprite.setPosition(this.spawnPixelX + 10 - MainCanvas.cameraX, this.spawnPixelY + 13 - MainCanvas.cameraY);
          break;
        case 2:
          this.spawnSprite.setPosition(this.spawnPixelX + 10 - MainCanvas.cameraX, this.spawnPixelY + 14 - MainCanvas.cameraY);
          break;
        case 3:
          this.spawnSprite.setPosition(this.spawnPixelX + 8 - MainCanvas.cameraX, this.spawnPixelY + 13 - MainCanvas.cameraY);
      }
      this.spawnSprite.setPosition(this.spawnSprite.getX() - 10, this.spawnSprite.getY() - 10);
    }
    if (this.appearLeft) this.spawnSprite.setFrame(this.appearFrame);
    else this.spawnSprite.setFrame(this.appearFrame + 3);
  }

  public final void paint(Graphics g, int cameraX, int cameraY)
  {
    // The off-screen test uses the screen position from the previous setScreenPos, with a margin
    // of originX sideways and spriteHeight vertically.
    this.offscreen = ((this.screenX < 0 - this.originX) || (this.screenX > MainCanvas.screenWidth + this.originX) || (this.screenY < 0 - this.spriteHeight) || (this.screenY > MainCanvas.screenHeight + this.spriteHeight));

    ClipStateSaver.saveClip(g);

    if (this.appearing) {
      // Every 6 paints the spawn frame counter advances. Frames 0, 1 and 2 are shown in turn, and
      // the appearance ends on the 24th paint.
      this.appearTick += 1;

      // The left variant moves the sprite down a pixel or two over the first frames; the other
      // variant keeps one position per type.
      if (this.appearLeft)
        switch (this.type) {
          case 0:
            if ((this.appearFrame == 0) || (this.appearFrame == 1)) this.spawnSprite.setPosition(this.spawnPixelX + 10 + cameraX, this.spawnPixelY + (this.appearFrame == 0 ? 17 : 19) + cameraY);
            else this.spawnSprite.setPosition(this.spawnPixelX + 10 + cameraX, this.spawnPixelY + 20 + cameraY);
            break;
          case 1:
            if ((this.appearFrame == 0) || (this.appearFrame == 1)) this.spawnSprite.setPosition(this.spawnPixelX + 10 + cameraX, this.spawnPixelY + (this.appearFrame == 0 ? 14 : 16) + cameraY);
            else this.spawnSprite.setPosition(this.spawnPixelX + 10 + cameraX, this.spawnPixelY + 18 + cameraY);
            break;
          case 2:
            if ((this.appearFrame == 0) || (this.appearFrame == 1)) this.spawnSprite.setPosition(this.spawnPixelX + (this.appearFrame == 0 ? 10 : 9) + cameraX, this.spawnPixelY + (this.appearFrame == 0 ? 15 : 16) + cameraY);
            else this.spawnSprite.setPosition(this.spawnPixelX + 9 + cameraX, this.spawnPixelY + 17 + cameraY);
            break;
          case 3:
            if (this.appearFrame == 0) this.spawnSprite.setPosition(this.spawnPixelX + 8 + cameraX, this.spawnPixelY + 15 + cameraY); else if (this.appearFrame == 1) this.spawnSprite.setPosition(this.spawnPixelX + 7 + cameraX, this.spawnPixelY + 16 + cameraY); else this.spawnSprite.setPosition(this.spawnPixelX + 7 + cameraX, this.spawnPixelY + 17 + cameraY);
        }
      else {
        switch (this.type) {
          case 0:
            this.spawnSprite.setPosition(this.spawnPixelX + 10 + cameraX, this.spawnPixelY + 16 + cameraY);
            break;
          case 1:
            this.spawnSprite.setPosition(this.spawnPixelX + 10 + cameraX, this.spawnPixelY + 13 + cameraY);
            break;
          case 2:
            this.spawnSprite.setPosition(this.spawnPixelX + 10 + cameraX, this.spawnPixelY + 14 + cameraY);
            break;
          case 3:
            this.spawnSprite.setPosition(this.spawnPixelX + 8 + cameraX, this.spawnPixelY + 13 + cameraY);
          }
        this.spawnSprite.setPosition(this.spawnSprite.getX() - 10, this.spawnSprite.getY() - 10);
      }

      if (this.appearTick >= 6) {
        // At the end the enemy becomes active, facing down, with the wander flags. Its feet are
        // placed below the spawn cell: sprite height plus a per-type offset for the left variant,
        // half the height for the other. Example: type 0 on the left with a 30 px sprite lands at
        // spawnPixelY + 51, x spawnPixelX + 10 + spawnHalfWidth.
        if (this.appearFrame >= 3) {
          // appearFrame 2 keeps the last frame on show for the final paint.
          this.appearFrame = 2;
          this.appearing = false;
          this.active = true;
          this.facing = 0;

          if (this.appearLeft)
            switch (this.type)
            {
              case 0:
                this.worldX = ((this.spawnPixelX + 10 + this.spawnHalfWidth) << 4);
                this.worldY = ((this.spawnPixelY + this.spriteHeight + 21) << 4);
                break;
              case 1:
                this.worldX = ((this.spawnPixelX + 10 + this.spawnHalfWidth) << 4);
                this.worldY = ((this.spawnPixelY + this.spriteHeight + 19) << 4);
                break;
              case 2:
                this.worldX = ((this.spawnPixelX + 9 + this.spawnHalfWidth) << 4);
                this.worldY = ((this.spawnPixelY + this.spriteHeight + 18) << 4);
                break;
              case 3:
                this.worldX = ((this.spawnPixelX + 7 + this.spawnHalfWidth) << 4);
                this.worldY = ((this.spawnPixelY + this.spriteHeight + 14) << 4);
                break;
            }
          else {
            switch (this.type)
            {
              case 0:
                this.worldX = ((this.spawnPixelX + 10 + this.spawnHalfWidth) << 4);
                this.worldY = ((this.spawnPixelY + (this.spriteHeight >> 1) + 21) << 4);
                break;
              case 1:
                this.worldX = ((this.spawnPixelX + 10 + this.spawnHalfWidth) << 4);
                this.worldY = ((this.spawnPixelY + (this.spriteHeight >> 1) + 19) << 4);
                break;
              case 2:
                this.worldX = ((this.spawnPixelX + 9 + this.spawnHalfWidth) << 4);
                this.worldY = ((this.spawnPixelY + (this.spriteHeight >> 1) + 18) << 4);
                break;
              case 3:
                this.worldX = ((this.spawnPixelX + 7 + this.spawnHalfWidth) << 4);
                this.worldY = ((this.spawnPixelY + (this.spriteHeight >> 1) + 14) << 4);
              }
          }
          this.pixelX = (this.worldX >> 4);
          this.pixelY = (this.worldY >> 4);

          this.tilePos[0] = (this.pixelX / 20);
          this.tilePos[1] = (this.pixelY / 20);
          setScreenPos(cameraX, cameraY);
          setStateWander();
        }

        if (this.appearLeft) this.spawnSprite.setFrame(this.appearFrame);
        else this.spawnSprite.setFrame(this.appearFrame + 3);

        this.appearFrame += 1;
        this.appearTick = 0;
      }

      // The spawn sprite is not drawn when it lies fully left, right or above the canvas, or when
      // its top is within 64 px of the bottom edge or below it.
      if ((this.spawnSprite.getX() + this.spawnSprite.getWidth() <= 0) || (this.spawnSprite.getX() >= MainCanvas.screenWidth) || (this.spawnSprite.getY() + this.spawnSprite.getHeight() <= 0) || (this.spawnSprite.getY() >= MainCanvas.screenHeight - 64)) {
        return;
      }
      this.spawnSprite.paint(g);

      return;
    }

    if (!this.active) {
      return;
    }

    // Recomputes the screen position for drawing; the off-screen test above still used the old
    // one.
    setScreenPos(cameraX, cameraY);
    if ((this.offscreen) || (!isAlive())) return;

    // Modes that stand still ask for the standing frame; otherwise the walking frame is used.
    if (this.usingDirFrame) {
      this.bodySprite.setFrame(this.facing << 2);
    } else {
      setFrame(this.facing);
    }

    // Unranked enemies show one white arc (16777215 is 0xFFFFFF) with lightArmor or heavyArmor. Ranked
    // enemies always show two arcs turning in opposite directions, coloured by rank. arcAngle
    // moves 4 degrees per paint, a full turn every 90 paints.
    if ((this.level != 1) && (this.level != 2)) {
      if (this.lightArmor || this.heavyArmor) {
        this.arcAngle += 4;
        if (this.arcAngle >= 360) this.arcAngle = 0;
        g.setColor(16777215);
        g.drawArc(this.screenX - 10 - 4, this.screenY - 6, 20, 12, this.arcAngle, 270);
      }
    }
    else {
      this.arcAngle += 4;
      if (this.arcAngle >= 360) this.arcAngle = 0;
      if (this.level == 2) g.setColor(16768273);
      else if (this.level == 1) g.setColor(3394815);
      // Both rings are centred 4 px left of the feet, sweep 270 degrees, and turn in opposite
      // directions.
      g.drawArc(this.screenX - 10 - 4, this.screenY - 6, 20, 12, this.arcAngle, 270);
      g.drawArc(this.screenX - 14 - 4, this.screenY - 10, 28, 20, -this.arcAngle, 270);
    }

    switch (this.mode) {
      case 0:
      case 1:
      case 2:
      case 6:
      case 8:
        // A charging enemy first draws a body copy at each filled trail entry, moved onto the
        // screen with the paint offset.
        if (this.mode == 6)
          for (int i = 0; i < 10; i++)
            if (this.trail[(i << 1)] != -8455) {
              this.bodySprite.setPosition(this.trail[(i << 1)] - this.originX + cameraX, this.trail[(i << 1) + 1] - this.spriteHeight + cameraY);
              this.bodySprite.paint(g);
            }
        this.bodySprite.setPosition(this.screenX - this.originX, this.screenY - this.spriteHeight);
        this.bodySprite.paint(g);
        break;
      case 3:
      case 4:
        // An attacking enemy faces the player, using its offset to them.
        setFacingFrom(this.deltaX, this.deltaY);
        this.bodySprite.setPosition(this.screenX - this.originX, this.screenY - this.spriteHeight);
        // Pose 0 draws the standing body frame. Poses 1 to 3 draw only the weapon sprite, at frame
        // facing * spriteStride + pose - 1. Example: type 0 facing right in pose 2 uses weapon
        // frame 7.
        switch (this.attackFrames[this.attackPhase]) {
          case 0:
            this.bodySprite.setFrame(this.facing << 2);
            this.bodySprite.paint(g);
            break;
          case 1:
          case 2:
          case 3:
            this.weaponSprite.setFrame(this.facing * this.spriteStride + (this.attackFrames[this.attackPhase] - 1));
            switch (this.facing)
            {
              case 0:
              case 1:
                // Facings down and up shift the weapon vertically by attackOffset.
                this.weaponSprite.setPosition(this.screenX - this.originX, this.screenY - this.spriteHeight + this.attackOffset[this.facing]);
                break;
              case 2:
              case 3:
                // Facings right and left shift the weapon horizontally. It is also raised 4 px for
                // types 3 and 4, 3 px for types 0 and 2, and not at all for type 1.
                if ((this.type != 1) && (this.type != 2) && (this.type != 0)) {
                  this.weaponSprite.setPosition(this.screenX - this.originX + this.attackOffset[this.facing], this.screenY - this.spriteHeight - 4);
                }
                else if ((this.type == 2) || (this.type == 0)) {
                  this.weaponSprite.setPosition(this.screenX - this.originX + this.attackOffset[this.facing], this.screenY - this.spriteHeight - 3);
                }
                else {
                  this.weaponSprite.setPosition(this.screenX - this.originX + this.attackOffset[this.facing], this.screenY - this.spriteHeight);
                }
                break;
            }
            this.weaponSprite.paint(g);
            break;
        }
        break;
      case 5:
        // The wind-up faces along the last step.
        setFacingFrom(this.dirX, this.dirY);
        this.bodySprite.setPosition(this.screenX - this.originX, this.screenY - this.spriteHeight);
        if (this.lastDrawTime != 0L) {
          this.chargeWindup += (int) (System.currentTimeMillis() - this.lastDrawTime);
        }

        // shake while winding up
        this.bodySprite.setPosition(
            this.screenX - this.originX - RandomUtil.nextMod(3),
            this.screenY - this.spriteHeight - RandomUtil.nextMod(3));

        // Wind-up time is counted only in paint. An off-screen enemy returns earlier in paint, so
        // it never finishes the wind-up. After 700 ms speed becomes eight times the type speed and
        // the charge flags select mode 6; update keeps that speed only while in mode 6. Example:
        // type 1 goes from speed 8 to 64, a step of 4 * 64 = 256 sixteenths (16 px) on the main
        // axis.
        if (this.chargeWindup >= 700) {
          this.chargeWindup = 0;
          this.speed = (getSpeedByType() << 3);
          setStateCharge();
        }
        this.usingDirFrame = true;
        this.bodySprite.paint(g);
        break;
      case 7:
        // Healing shows the walking frame in place, and the enemy does not move while healing.
        setFrame(this.facing);
        this.bodySprite.setPosition(this.screenX - this.originX, this.screenY - this.spriteHeight);
        this.bodySprite.paint(g);
        break;
    }

    // A stunned enemy shows a jagged line across the sprite at random heights, redrawn on each
    // paint.
    if (this.stunned) {
      ImageEffects.drawWaveLine(g,
        10, 4,
        this.screenX - this.halfWidth,
        this.screenY - (RandomUtil.nextBounded(this.spriteHeight)),
        this.screenX + this.halfWidth,
        this.screenY - (RandomUtil.nextBounded(this.spriteHeight)),
        RandomUtil.nextBounded(2) == 1 ? 10092543 : 6724095);
    }

    // Cleared on every full draw. update sets it again in mode 2 and while waiting in mode 8, and
    // paint's wind-up sets it in mode 5.
    this.usingDirFrame = false;
    // Refreshed only after a full draw. While the enemy is not drawn, each update adds the whole
    // time since the last draw to the attack timer, and the wind-up adds it at once on the next
    // draw.
    this.lastDrawTime = System.currentTimeMillis();

    ClipStateSaver.restoreClip(g);
  }
}
