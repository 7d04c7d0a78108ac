import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The soldier. posX, posY is the point between his feet in world pixels; he walks over the
 * 20-pixel cells of CollisionMap and cannot enter a cell of value 1. Directions are 0 down, 1 up,
 * 2 right, 3 left. He carries five guns, one per PriceTable row and per shop column: gun 1 the
 * instant beam, gun 2 the splash shot, gun 3 the lightning, gun 4 the meteor volley and gun 5 the
 * charged beam. Guns 2 to 5 can be taken only once their shop column is unlocked. A gun fires
 * again once its cooling time (PriceTable column 3, in ms) has passed. Health shows on the HUD
 * life bar. State 3 is the charge of gun 3 or gun 5; the shots draw the charge under him then.
 *
 * Sprite frames: run body 4 per direction (direction * 4 + step), stand body and both heads 1 per
 * direction, vertical running guns 2 per gun (down, up), the other gun sprites 1 per gun, a shot
 * sprite's frame 0 is its muzzle flash (drawn turned to the direction), steam any frames.
 */
public final class Player implements Widget
{
	public int posX;
	public int posY;
	public int diagStep;
	public int straightStep;
	/** Physical resistance in percent (shop column 0), taken off melee damage. */
	public static int physicalResistance = 0;
	/** Acid resistance in percent (shop column 3), taken off acid spit. */
	public static int acidResistance = 0;
	private static int maxHealth = 1000;
	private static boolean charging = false;
	private static int steamTick = 0;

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

	private int direction;
	private int health;
	/** Armour level (shop ARMOR): every level takes 10 % off all damage. */
	private int armorLevel = 0;
	/** Walking speed in 1/16 px per tick (shop SPEED). */
	private int speed = 48;
	/** Percent taken off every gun's cooling time (shop COOLING). */
	private int coolingPercent = 0;
	private int weapon = 0;
	private long readyTime = 0L;
	private int flashTicks = 0;
	private int animTick = 0;
	private boolean running = false;
	private boolean moving = false;
	private int moveState = 0;
	private boolean active = false;
	private boolean held = false;
	private boolean canMove = true;
	private boolean paused = false;
	private boolean visible = true;
	private int[] tile = new int[2];

	Player(int dir, int x, int y, Sprite soldierRun, Sprite soldierStand, Sprite headRun, Sprite headStand, Sprite gunsRunVertical, Sprite gunsHorizontal, Sprite gunsBack, Sprite gunsFront, Sprite gun1Shot, Sprite gun2Shot, Sprite gun3Shot, Sprite gun4Shot, Sprite gun5Shot, Sprite steamSprite)
	{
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
		setSpeed(speed);
		place(dir, x, y);
		HudPanel.updateHealthBar(health, maxHealth);
	}

	public static final int getMaxHealth()
	{
		return maxHealth;
	}

	/** Ends the charge state (3). */
	public static final void resetStatics()
	{
		charging = false;
		steamTick = 0;
	}

	public final void setPaused(boolean value)
	{
		paused = value;
	}

	/** 3 while a gun charges, 2 while the trigger is held, 1 running, 0 standing. */
	public final int getState()
	{
		if(charging)
			return 3;
		if(active)
			return 2;
		return moving ? 1 : 0;
	}

	/** 0 after a move, until the next update: the cell under him may have changed. */
	public final int getMoveState()
	{
		return moveState;
	}

	public final int getHealth()
	{
		return health;
	}

	public final void setHealth(int value)
	{
		health = value;
	}

	/** Melee hits are type 0, acid spit type 1. */
	public final void applyDamage(int damage, int type)
	{
		int resistance = (type == 0 ? physicalResistance : acidResistance) + armorLevel * 10;
		health -= damage * (100 - resistance) / 100;
		HudPanel.updateHealthBar(health, maxHealth);
	}

	/** Shop HEALTH: the new largest health; the health gained comes with it. */
	public final void setMaxHealth(int value)
	{
		health += value - maxHealth;
		maxHealth = value;
		HudPanel.updateHealthBar(health, maxHealth);
	}

	/** Shop ARMOR: the armour level. */
	public final int getArmor()
	{
		return armorLevel;
	}

	public final void setArmor(int level)
	{
		armorLevel = level;
	}

	/** Shop SPEED: the walking speed in 1/16 px per tick. */
	public final int getSpeed()
	{
		return speed;
	}

	public final void setSpeed(int value)
	{
		speed = value;
		straightStep = speed >> 4;
		diagStep = speed * 181 >> 12;
	}

	/** Shop COOLING: percent taken off the cooling time of every gun. */
	public final int getCooling()
	{
		return coolingPercent;
	}

	public final void setCooling(int percent)
	{
		coolingPercent = percent;
	}

	/** Top left corner and size of the body, the box that pickups touch. */
	public final int getBoundsX()
	{
		return posX - (standBody.getWidth() >> 1);
	}

	public final int getBoundsY()
	{
		return posY - standBody.getHeight();
	}

	public final int getBoundsWidth()
	{
		return standBody.getWidth();
	}

	public final int getBoundsHeight()
	{
		return standBody.getHeight();
	}

	public final int getDepthY()
	{
		return posY - MainCanvas.cameraY;
	}

	public final int getDirection()
	{
		return direction;
	}

	public final int[] getTile()
	{
		return tile;
	}

	public final void place(int dir, int x, int y)
	{
		direction = dir;
		posX = x;
		posY = y;
		tile[0] = posX / 20;
		tile[1] = posY / 20;
	}

	/**
	 * Turns to dir and steps by (dx, dy) unless the feet (12 by 6 px) would touch a wall cell.
	 * (0, 0) only turns him. Returns false when blocked or held still by a charging gun.
	 */
	public final boolean tryMove(int dir, int dx, int dy)
	{
		if(!canMove)
			return false;
		direction = dir;
		if(CollisionMap.collides(posX + dx - 6, posY + dy - 6, 12, 6))
			return false;
		place(dir, posX + dx, posY + dy);
		if(dx != 0 || dy != 0)
			running = true;
		moveState = 0;
		return true;
	}

	public final void setCanMove(boolean value)
	{
		canMove = value;
	}

	public final void setCharging(boolean value)
	{
		charging = value;
	}

	public final void resetAnimation()
	{
		animTick = 0;
	}

	/** The charged beam leaves the gun. */
	public final void finishCast()
	{
		flashTicks = 3;
	}

	/** A charging alien's blow: the gun cannot fire for ms milliseconds. */
	public final void setCooldown(int ms)
	{
		readyTime = System.currentTimeMillis() + ms;
	}

	/**
	 * Thrown along the last step (dx, dy) of the alien that charged him, in 1/16 px: a quarter
	 * of it in pixels, unless that would put his feet on a wall.
	 */
	public final void knockback(int dx, int dy)
	{
		if(!CollisionMap.collides(posX + (dx >> 2) - 6, posY + (dy >> 2) - 6, 12, 6))
			place(direction, posX + (dx >> 2), posY + (dy >> 2));
		moveState = 0;
	}

	/** Called every tick while 5 is held: fires the gun once it has cooled. */
	public final void fire()
	{
		if(paused)
			return;
		held = true;
		long now = System.currentTimeMillis();
		if(now < readyTime)
			return;
		readyTime = now + PriceTable.getValue(weapon, 3) * (100 - coolingPercent) / 100;
		flashTicks = 3;
		int x = posX + muzzleX();
		int y = posY + muzzleY();
		switch(weapon)
		{
		case 0: Projectiles.startAction(x, y, direction, 0); break;
		case 1: ScoreBoard.spawn(direction, x, y, 0, 0, 0); break;
		case 2: ScoreBoard.spawn(direction, x, y, 1, 0, 0); break;
		case 3: Projectiles.startAction(x, y, direction, 1); break;
		case 4: Projectiles.startAction(x, y, direction, 2); break;
		}
	}

	/** The trigger: false when 5 is let go. */
	public final void setHolding(boolean value)
	{
		active = value;
		held = value;
	}

	/** Back to play from the shop or the pause menu. */
	public final void resume()
	{
		setHolding(false);
		flashTicks = 0;
		HudPanel.updateHealthBar(health, maxHealth);
	}

	public final void weaponNext()
	{
		do
			weapon = (weapon + 1) % 5;
		while(!Upgrades.isUnlocked(weapon));
		HudPanel.markDirty();
	}

	public final void weaponPrev()
	{
		do
			weapon = (weapon + 4) % 5;
		while(!Upgrades.isUnlocked(weapon));
		HudPanel.markDirty();
	}

	public final int getIconFrame()
	{
		return weapon;
	}

	public final void update()
	{
		if(paused)
			return;
		// running and held gather what this tick's input did; paint shows it
		moving = running;
		running = false;
		active = held;
		held = false;
		if(moving)
		{
			if(++animTick > 15)
				animTick = 0;
		} else
			animTick = 0;
		moveState = 1;
		if(flashTicks > 0)
			flashTicks--;
		if(charging)
			steamTick++;
	}

	// the mouth of the gun, from the feet
	private int muzzleX()
	{
		switch(direction)
		{
		case 0: return 8;
		case 1: return -4;
		case 2: return 23;
		default: return -23;
		}
	}

	private int muzzleY()
	{
		switch(direction)
		{
		case 0: return -2;
		case 1: return -26;
		default: return -18;
		}
	}

	public final void paint(Graphics g, int offsetX, int offsetY)
	{
		if(!visible)
			return;
		int x = posX + offsetX;
		int y = posY + offsetY;
		if(direction == 1)
			paintGun(g, x, y);
		Sprite body = moving && !active ? runBody : standBody;
		body.setFrame(moving && !active ? (direction << 2) + (animTick >> 2) : direction);
		body.setPosition(x - (body.getWidth() >> 1), y - body.getHeight());
		body.paint(g);
		Sprite head = moving ? runHead : standHead;
		head.setFrame(direction);
		head.setPosition(x - (head.getWidth() >> 1), y - body.getHeight() - (head.getHeight() >> 1));
		head.paint(g);
		if(direction != 1)
			paintGun(g, x, y);
		if(flashTicks > 0)
		{
			Sprite shot = shotSprites[weapon];
			shot.setFrame(0);
			switch(direction)
			{
			case 0: shot.setTransform(Sprite.TRANS_ROT90); break;
			case 1: shot.setTransform(Sprite.TRANS_ROT270); break;
			case 3: shot.setTransform(Sprite.TRANS_MIRROR); break;
			}
			shot.setPosition(x + muzzleX() - (shot.getWidth() >> 1), y + muzzleY() - (shot.getHeight() >> 1));
			shot.paint(g);
			shot.setTransform(Sprite.TRANS_NONE);
		}
		if(charging)
		{
			steam.setFrame(steamTick % steam.getRawFrameCount());
			steam.setPosition(x + muzzleX() - (steam.getWidth() >> 1), y + muzzleY() - steam.getHeight());
			steam.paint(g);
		}
	}

	private void paintGun(Graphics g, int x, int y)
	{
		int mouthX = x + muzzleX();
		int mouthY = y + muzzleY();
		Sprite gun;
		switch(direction)
		{
		case 0:
		case 1:
			if(moving && !active)
			{
				gun = gunVertical;
				gun.setFrame((weapon << 1) + direction);
			} else
			{
				gun = direction == 0 ? gunFront : gunBack;
				gun.setFrame(weapon);
			}
			gun.setPosition(mouthX - (gun.getWidth() >> 1), direction == 0 ? mouthY - gun.getHeight() : mouthY);
			break;
		default:
			gun = gunHorizontal;
			gun.setFrame(weapon);
			if(direction == 3)
				gun.setTransform(Sprite.TRANS_MIRROR);
			gun.setPosition(direction == 2 ? mouthX - gun.getWidth() : mouthX, mouthY - (gun.getHeight() >> 1));
			break;
		}
		gun.paint(g);
		gun.setTransform(Sprite.TRANS_NONE);
	}

	public final void setVisible(boolean value)
	{
		visible = value;
	}

	/** The cell he stands in. */
	public final int[] getCell()
	{
		return tile;
	}

	public final void setCell(int[] cell)
	{
		place(direction, cell[0] * 20 + 10, cell[1] * 20 + 10);
	}

	/** World x, for the camera. */
	public final int getPixelX()
	{
		return posX;
	}

	/** World y, for the camera. */
	public final int getPixelY()
	{
		return posY;
	}
}
