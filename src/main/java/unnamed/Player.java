package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The soldier. x, y is the point between his feet in world pixels; he walks over the 20-pixel
 * cells of CollisionMap and cannot enter a cell of value 1. Directions are 0 down, 1 up, 2 right,
 * 3 left. He carries five guns, one per ValueTable row and per upgrade group: gun 1 the instant
 * beam, gun 2 the splash shot, gun 3 the lightning, gun 4 the meteor volley and gun 5 the railgun
 * (Battlefield's charged beam). Guns 2 to 5 can be taken only once their group is unlocked. A gun
 * fires again once its cooling time (ValueTable column 3, in ms) has passed. Health, kept static
 * for the saved game and the shop, shows on the HUD life bar. Phase 3 is the charge of gun 3 or
 * gun 5; the shots draw the charge under him then.
 *
 * Sprite frames: run body 4 per direction (direction * 4 + step), stand body and both heads 1 per
 * direction, vertical running guns 2 per gun (down, up), the other gun sprites 1 per gun, a shot
 * sprite's frame 0 is its muzzle flash (drawn turned to the direction), steam any frames.
 */
public final class Player implements Renderable {
	/** Physical resistance in percent (group 0), taken off blows. */
	public static int physicalResistance = 0;
	/** Acid resistance in percent (group 3), taken off acid spit. */
	public static int acidResistance = 0;
	private static int health;
	private static int maxHealth = 1000;
	private static boolean charging = false;
	private static int steamTick = 0;

	/** Steps in pixels per tick, made from the walking speed by setSpeed. */
	public int straightStep;
	public int diagStep;
	/** 5 is held: shoot sets it, the release of 5 clears it. */
	public boolean holding = false;

	private Sprite runBody;
	private Sprite standBody;
	private Sprite runHead;
	private Sprite standHead;
	private Sprite gunVertical;
	private Sprite gunHorizontal;
	private Sprite gunBack;
	private Sprite gunFront;
	private Sprite[] shotSprites;
	private Sprite steam;

	private int x;
	private int y;
	private int direction;
	/** Armour level (group 5 ARMOR): every level takes 10 % off all damage. */
	private int armor = 0;
	/** Walking speed in 1/16 px per tick (group 5 SPEED). */
	private int walkSpeed = 48;
	/** Percent taken off every gun's cooling time (group 5 COOLING). */
	private int cooling = 0;
	private int weapon = 0;
	private long readyTime = 0L;
	private int flashTicks = 0;
	private int animTick = 0;
	private boolean running = false;
	private boolean moving = false;
	private int moveState = 0;
	private boolean looping = false;
	private boolean canMove = true;
	private boolean hidden = false;
	private int[] tile = new int[2];

	public Player(int direction, int x, int y, Sprite soldierRun, Sprite soldierStand, Sprite headRun,
			Sprite headStand, Sprite gunsRunVertical, Sprite gunsHorizontal, Sprite gunsBack, Sprite gunsFront,
			Sprite gun1Shot, Sprite gun2Shot, Sprite gun3Shot, Sprite gun4Shot, Sprite gun5Shot, Sprite steamSprite) {
		runBody = soldierRun;
		standBody = soldierStand;
		runHead = headRun;
		standHead = headStand;
		gunVertical = gunsRunVertical;
		gunHorizontal = gunsHorizontal;
		gunBack = gunsBack;
		gunFront = gunsFront;
		shotSprites = new Sprite[]{gun1Shot, gun2Shot, gun3Shot, gun4Shot, gun5Shot};
		steam = steamSprite;
		health = maxHealth;
		setSpeed(walkSpeed);
		place(direction, x, y);
		GameHud.updateHealthBar(health, maxHealth);
	}

	public static int getHealth() {
		return health;
	}

	public static int getMaxHealth() {
		return maxHealth;
	}

	/** A bought revive brings back full health. */
	public static int getReviveHp() {
		return maxHealth;
	}

	/** Ends the charge (phase 3) and stops the railgun's charging sound. */
	public static void stopPlayback() {
		MainMidlet.sound.stop(20);
		charging = false;
		steamTick = 0;
	}

	/** 3 while a gun charges, 2 while 5 is held, 1 running, 0 standing. */
	public final int getPhase() {
		if (charging) {
			return 3;
		}
		if (holding) {
			return 2;
		}
		return moving ? 1 : 0;
	}

	/** 0 after a move, until the next update: the cell under him may have changed. */
	public final int getMoveState() {
		return moveState;
	}

	/**
	 * Damage type 0 is a blow, 1 acid spit. In survival the blow that empties his health offers the
	 * revive (mode 119) once the store's products are known; else health at 0 or below ends the game.
	 */
	public final void applyDamage(int damage, int type) {
		int before = health;
		int resistance = (type == 0 ? physicalResistance : acidResistance) + armor * 10;
		// Three acid levels give 120 %, which would heal him.
		if (resistance > 100) {
			resistance = 100;
		}
		health -= damage * (100 - resistance) / 100;
		GameHud.updateHealthBar(health, maxHealth);
		if (before > 0 && health <= 0 && LootTable.state == 1 && MainCanvas.leaderboardEntries != null) {
			MainCanvas.setMode(119);
			ModeButtonHandler.enterMode(119);
			MainCanvas.redrawDialog = true;
		}
		if (health > 0 && health < maxHealth >> 2) {
			MainMidlet.sound.play(11, 1);
		}
	}

	/** Up to full health, from 0 even when health fell below it: a bought revive. */
	public final void heal(int amount) {
		if (health < 0) {
			health = 0;
		}
		health += amount;
		if (health > maxHealth) {
			health = maxHealth;
		}
		GameHud.updateHealthBar(health, maxHealth);
	}

	public final void adjust(int amount) {
		health += amount;
		GameHud.updateHealthBar(health, maxHealth);
	}

	/** Any value: group 5 HEALTH adds 400 above the largest health. */
	public final void setHealth(int value) {
		health = value;
		GameHud.updateHealthBar(health, maxHealth);
	}

	/** Group 5 ARMOR: the armour level. */
	public final int getArmor() {
		return armor;
	}

	public final void setArmor(int level) {
		armor = level;
	}

	/** Group 5 SPEED: the walking speed in 1/16 px per tick. */
	public final int getSpeed() {
		return walkSpeed;
	}

	public final void setSpeed(int value) {
		walkSpeed = value;
		straightStep = walkSpeed >> 4;
		diagStep = walkSpeed * 181 >> 12;
	}

	/** Group 5 COOLING: percent taken off the cooling time of every gun. */
	public final int getCooling() {
		return cooling;
	}

	public final void setCooling(int percent) {
		cooling = percent;
	}

	/** The middle of the body: what spit aims at and what shots and pickups are measured from. */
	public final int getCenterX() {
		return x;
	}

	public final int getCenterY() {
		return y - (standBody.getHeight() >> 1);
	}

	public final int getHalfWidth() {
		return standBody.getWidth() >> 1;
	}

	public final int getHalfHeight() {
		return standBody.getHeight() >> 1;
	}

	public final int getDrawOrderKey() {
		return y - MainCanvas.cameraY;
	}

	public final int getDirection() {
		return direction;
	}

	public final void setDirection(int dir) {
		direction = dir;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final void setX(int value) {
		place(direction, value, y);
	}

	public final void setY(int value) {
		place(direction, x, value);
	}

	/** The cell he stands in. */
	public final int[] getTilePosition() {
		return tile;
	}

	public final void place(int dir, int px, int py) {
		direction = dir;
		x = px;
		y = py;
		tile[0] = x / 20;
		tile[1] = y / 20;
	}

	/**
	 * Turns to dir and steps by (dx, dy) pixels unless the feet (12 by 6 px) would touch a wall
	 * cell. (0, 0) only turns him. Returns false when blocked or held still by a charging gun.
	 */
	public final boolean tryMove(int dir, int dx, int dy) {
		if (!canMove) {
			return false;
		}
		direction = dir;
		if (CollisionMap.isBlocked(x + dx - 6, y + dy - 6, 12, 6)) {
			return false;
		}
		place(dir, x + dx, y + dy);
		if (dx != 0 || dy != 0) {
			running = true;
		}
		moveState = 0;
		return true;
	}

	public final void setCanMove(boolean value) {
		canMove = value;
	}

	public final void setCharging(boolean value) {
		charging = value;
	}

	public final void resetAnimation() {
		animTick = 0;
	}

	/** The railgun's beam leaves the gun. */
	public final void finishCast() {
		flashTicks = 3;
		MainMidlet.sound.play(21, 1);
	}

	/** A charging alien's blow: the gun cannot fire for ms milliseconds. */
	public final void setCooldown(int ms) {
		readyTime = System.currentTimeMillis() + ms;
	}

	/**
	 * Thrown along the last step (dx, dy) of the alien that charged him, in 1/16 px: a quarter
	 * of it in pixels, unless that would put his feet on a wall.
	 */
	public final void knockback(int dx, int dy) {
		if (!CollisionMap.isBlocked(x + (dx >> 2) - 6, y + (dy >> 2) - 6, 12, 6)) {
			place(direction, x + (dx >> 2), y + (dy >> 2));
		}
		moveState = 0;
	}

	/**
	 * Called every tick while 5 is held: fires the gun once it has cooled. A charging gun fires
	 * nothing more.
	 */
	public final void shoot() {
		if (hidden) {
			return;
		}
		holding = true;
		long now = System.currentTimeMillis();
		if (now < readyTime || charging) {
			return;
		}
		readyTime = now + ValueTable.getValue(weapon, 3) * (100 - cooling) / 100;
		flashTicks = 3;
		int mx = x + muzzleX();
		int my = y + muzzleY();
		switch (weapon) {
			case 0:
				Battlefield.startAction(mx, my, direction, 0);
				MainMidlet.sound.play(8, 1);
				break;
			case 1:
				CombatManager.spawn(direction, mx, my, 0, 0, 0);
				MainMidlet.sound.play(10, 1);
				break;
			case 2:
				CombatManager.spawn(direction, mx, my, 1, 0, 0);
				MainMidlet.sound.play(10, 1);
				break;
			case 3:
				// The volley comes every 100 ms, so its sound loops until 5 is let go.
				Battlefield.startAction(mx, my, direction, 1);
				if (!looping) {
					MainMidlet.sound.play(9, -1);
					looping = true;
				}
				break;
			case 4:
				// The charge sound, stopped if 5 is let go before the beam leaves.
				Battlefield.startAction(mx, my, direction, 2);
				MainMidlet.sound.play(20, 1);
				break;
		}
	}

	/** The trigger: false when 5 is let go. */
	public final void setHolding(boolean value) {
		holding = value;
		if (!value && looping) {
			MainMidlet.sound.stop(9);
			looping = false;
		}
	}

	/** Back to play from the shop or the pause menu. */
	public final void resume() {
		setHolding(false);
		flashTicks = 0;
		GameHud.updateHealthBar(health, maxHealth);
	}

	/** # takes the previous gun that is unlocked. */
	public final void weaponPrev() {
		selectWeapon(4);
	}

	/** * takes the next gun that is unlocked. */
	public final void weaponNext() {
		selectWeapon(1);
	}

	private void selectWeapon(int step) {
		for (int w = (weapon + step) % 5; w != weapon; w = (w + step) % 5) {
			if (UpgradeCatalog.isUnlocked(w)) {
				setHolding(false);
				weapon = w;
				GameHud.markDirty();
				return;
			}
		}
	}

	/** The gun in hand, which is the frame of the HUD's gun icon. */
	public final int getIconFrame() {
		return weapon;
	}

	public final void update() {
		if (hidden) {
			return;
		}
		// running gathers what this tick's keys did; paint shows it
		moving = running;
		running = false;
		if (moving) {
			if (++animTick > 15) {
				animTick = 0;
			}
		} else {
			animTick = 0;
		}
		moveState = 1;
		if (flashTicks > 0) {
			flashTicks--;
		}
		if (charging) {
			steamTick++;
		}
	}

	// the mouth of the gun, from the feet
	private int muzzleX() {
		switch (direction) {
			case 0:
				return 8;
			case 1:
				return -4;
			case 2:
				return 23;
			default:
				return -23;
		}
	}

	private int muzzleY() {
		switch (direction) {
			case 0:
				return -2;
			case 1:
				return -26;
			default:
				return -18;
		}
	}

	public final void paint(Graphics g, int offsetX, int offsetY) {
		if (hidden) {
			return;
		}
		int sx = x + offsetX;
		int sy = y + offsetY;
		boolean walking = moving && !holding;
		if (direction == 1) {
			paintGun(g, sx, sy, walking);
		}
		Sprite body = walking ? runBody : standBody;
		body.setFrame(walking ? (direction << 2) + (animTick >> 2) : direction);
		body.setPosition(sx - (body.getWidth() >> 1), sy - body.getHeight());
		body.paint(g);
		Sprite head = moving ? runHead : standHead;
		head.setFrame(direction);
		head.setPosition(sx - (head.getWidth() >> 1), sy - body.getHeight() - (head.getHeight() >> 1));
		head.paint(g);
		if (direction != 1) {
			paintGun(g, sx, sy, walking);
		}
		if (flashTicks > 0) {
			Sprite shot = shotSprites[weapon];
			shot.setFrame(0);
			switch (direction) {
				case 0:
					shot.setTransform(Sprite.TRANS_ROT90);
					break;
				case 1:
					shot.setTransform(Sprite.TRANS_ROT270);
					break;
				case 3:
					shot.setTransform(Sprite.TRANS_MIRROR);
					break;
			}
			shot.setPosition(sx + muzzleX() - (shot.getWidth() >> 1), sy + muzzleY() - (shot.getHeight() >> 1));
			shot.paint(g);
			// gun 2's and gun 3's sprites also draw CombatManager's shots
			shot.setTransform(Sprite.TRANS_NONE);
		}
		if (charging) {
			steam.setFrame(steamTick % steam.getRawFrameCount());
			steam.setPosition(sx + muzzleX() - (steam.getWidth() >> 1), sy + muzzleY() - steam.getHeight());
			steam.paint(g);
		}
	}

	private void paintGun(Graphics g, int sx, int sy, boolean walking) {
		int mouthX = sx + muzzleX();
		int mouthY = sy + muzzleY();
		Sprite gun;
		switch (direction) {
			case 0:
			case 1:
				if (walking) {
					gun = gunVertical;
					gun.setFrame((weapon << 1) + direction);
				} else {
					gun = direction == 0 ? gunFront : gunBack;
					gun.setFrame(weapon);
				}
				gun.setPosition(mouthX - (gun.getWidth() >> 1), direction == 0 ? mouthY - gun.getHeight() : mouthY);
				break;
			default:
				gun = gunHorizontal;
				gun.setFrame(weapon);
				if (direction == 3) {
					gun.setTransform(Sprite.TRANS_MIRROR);
				}
				gun.setPosition(direction == 2 ? mouthX - gun.getWidth() : mouthX, mouthY - (gun.getHeight() >> 1));
				break;
		}
		gun.paint(g);
		gun.setTransform(Sprite.TRANS_NONE);
	}

	public final void setHidden(boolean value) {
		hidden = value;
	}

	/** Renderable's cell: the one he stands in, as getTilePosition. */
	public final int[] getCell() {
		return tile;
	}

	public final void setCell(int[] cell) {
		place(direction, cell[0] * 20 + 10, cell[1] * 20 + 10);
	}

	/** Renderable's world x, for the camera. */
	public final int getPixelX() {
		return x;
	}

	/** Renderable's world y, for the camera. */
	public final int getPixelY() {
		return y;
	}
}
