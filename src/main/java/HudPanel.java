/*
 * Draws the in-game status bars, meaning the top panel with level, health, ammo and multiplier,
 * and the footer with score, money and the current gun. It also holds the score, money and combo
 * multiplier and stacks short reward messages. All state is static: setup must run first to supply
 * the images, positions and font, and the update methods only store values and set a dirty flag.
 * paintPanel redraws only when the flag is set and clears it afterwards. A low-health alarm keeps
 * the flag set so the flash and pulse keep animating.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HudPanel
{
	public HudPanel()
	{
	}

	public static final void setup(int x, int y, Image frame, Image footer, Image flash, Image segment, Image barTile, Image fillTile, Image multiplierImage, BitmapFont mainFont, BitmapFont altFont)
	{
		active = true;
		frameImage = frame;
		footerImage = footer;
		flashImage = flash;
		segmentImage = segment;
		barTileImage = barTile;
		multiplierIcon = multiplierImage;
		offsetX = x;
		// The top panel is always drawn from y 0, and the y argument is not stored.
		offsetY = 0;
		multiplierBarX = offsetX + 114;
		healthBarX = offsetX + 20;
		levelBarX = offsetX + 27;
		scoreTextX = offsetX + 68;
		moneyTextX = offsetX + 214;
		multiplierTextX = offsetX + 214;
		ammoBarX = offsetX + 60;
		segmentWidth = segment.getWidth();
		segmentHeight = segment.getHeight();
		font = mainFont;
		fillTileWidth = fillTile.getWidth();
		// Build the level bar strip by tiling the fill image
		Graphics stripGraphics = (levelBarImage = Image.createImage(174, 5)).getGraphics();
		for(int tile = 0; tile < 174 / fillTileWidth; tile++)
			stripGraphics.drawImage(fillTile, tile * fillTileWidth, 0, 0);
		System.gc();
		dirty = true;
		clearMessages();
	}

	public static final void updateLevelBar(int value, int max)
	{
		dirty = true;
		levelBarWidth = scaleToWidth(174, value, max);
	}

	public static final void resetLevelBar()
	{
		levelBarWidth = 0;
		dirty = true;
	}

	public static final void updateAmmoBar(int value, int max)
	{
		dirty = true;
		ammoCount = scaleToWidth(14, value, max);
	}

	public static final void resetAmmoBar()
	{
		ammoCount = 0;
		dirty = true;
	}

    /**
     * The result is width·value/max, and value equal to max returns width without dividing, which
     * also covers 0/0. Example: width 174, value 50, max 100 gives 87.
     */
    private static final int scaleToWidth(int width, int value, int max)
    {
        if(value != max)
			return (width * value) / max;
		return width;
    }

	public static final void updateHealthBar(int health, int maxHealth)
	{
		dirty = true;
		healthBarWidth = scaleToWidth(79, health, maxHealth);
		// The alarm starts below a quarter of the maximum. With maxHealth 100, maxHealth>>2 is 25,
		// so a health of 24 turns it on and 25 turns it off and resets the pulse ring.
		if(health < maxHealth >> 2)
		{
			alarmOn = true;
			pulseOn = true;
		} else
		{
			alarmOn = false;
			pulseOn = false;
			pulseSize = 0;
		}
	}

	/**
	 * This is called once per tick. It counts up while a combo is running and drops the multiplier
	 * back to 1 once the timer passes multiplierDuration.
	 */
	public static final void advanceMultiplier()
	{
		if(multiplier > 1)
		{
			multiplierTimer++;
			dirty = true;
			if(multiplierTimer > multiplierDuration)
			{
				multiplierTimer = 0;
				multiplier = 1;
				multiplierDuration = baseMultiplierDuration;
				textBuffer = new StringBuffer(TextWrapper.digitCount(multiplier));
				textBuffer.append(multiplier);
				textBuffer.append(".x");
				multiplierText = textBuffer.toString();
				textBuffer = null;
			}
			// The shift grows from 0 to 68 as the timer nears the duration, and the multiplier
			// icon is drawn 68 - shift to the right of multiplierBarX, so it slides left as the
			// combo runs out.
			multiplierBarShift = scaleToWidth(68, multiplierTimer, multiplierDuration);
		}
	}

	public static final void addReward(int scoreGain, int moneyGain)
	{
		// The multiplier rises before scoring, so the first reward after a reset is doubled. From
		// multiplier 1, a scoreGain of 10 adds 20. Each reward also shortens the next combo window
		// by durationStep.
		multiplier++;
		multiplierTimer = 1;
		multiplierDuration -= durationStep;
		score = score + scoreGain * multiplier;
		money = money + moneyGain * moneyFactor;
		textBuffer = new StringBuffer(TextWrapper.digitCount(score));
		textBuffer.insert(0, score);
		scoreText = TextWrapper.groupDigits(textBuffer, 3);
		textBuffer = new StringBuffer(TextWrapper.digitCount(money));
		textBuffer.insert(0, money);
		moneyText = TextWrapper.groupDigits(textBuffer, 3);
		textBuffer = new StringBuffer(TextWrapper.digitCount(multiplier));
		textBuffer.append(multiplier);
		textBuffer.append(".x");
		multiplierText = textBuffer.toString();
		// The message shows the raw gain, not the multiplied amount.
		if(scoreGain != 0)
		{
			textBuffer = new StringBuffer(TextWrapper.digitCount(scoreGain));
			textBuffer.insert(0, MainCanvas.texts.getString("SCORE"));
			textBuffer.append(" +");
			textBuffer.append(scoreGain);
			pushMessage(textBuffer);
		}
		if(moneyGain != 0)
		{
			textBuffer = new StringBuffer(TextWrapper.digitCount(moneyGain));
			textBuffer.insert(0, MainCanvas.texts.getString("MONEY"));
			textBuffer.append(" +");
			textBuffer.append(moneyGain);
			pushMessage(textBuffer);
		}
		textBuffer = null;
		System.gc();
	}

	public static final void resetProgress()
	{
		multiplierTimer = 0;
		multiplier = 1;
		multiplierDuration = baseMultiplierDuration;
		score = 0;
		money = 0;
		textBuffer = new StringBuffer(TextWrapper.digitCount(score));
		textBuffer.insert(0, score);
		scoreText = TextWrapper.groupDigits(textBuffer, 3);
		textBuffer = new StringBuffer(TextWrapper.digitCount(money));
		textBuffer.insert(0, money);
		moneyText = TextWrapper.groupDigits(textBuffer, 3);
		textBuffer = new StringBuffer(TextWrapper.digitCount(multiplier));
		textBuffer.append(multiplier);
		textBuffer.append(".x");
		multiplierText = textBuffer.toString();
		textBuffer = null;
		System.gc();
	}

	public static final void addMoney(int amount)
	{
		money+= amount * moneyFactor;
		textBuffer = new StringBuffer(TextWrapper.digitCount(money));
		textBuffer.insert(0, money);
		moneyText = TextWrapper.groupDigits(textBuffer, 3);
		textBuffer = null;
		System.gc();
		dirty = true;
	}

	public static final int getMoney()
	{
		return money;
	}

	public static final int getScore()
	{
		return score;
	}

	public static final void markDirty()
	{
		dirty = true;
	}

	public static final void paintPanel(Graphics g)
	{
		// When nothing has changed since the last paint, the caller's screen area is left
		// untouched.
		if(!dirty)
			return;
		g.setClip(0, offsetY, MainCanvas.screenWidth, 40);
		g.drawImage(frameImage, offsetX, offsetY, 0);
		// On screens wider than 240, fill tiles are repeated to the left and right of the frame
		// until they cover the extra width.
		if(MainCanvas.screenWidth > 240)
			for(int j = 0; j <= (MainCanvas.screenWidth - frameImage.getWidth()) / AssetLoader.images[AssetLoader.imageStatusbarUpFillLeft].getWidth(); j++)
			{
				g.drawImage(AssetLoader.images[AssetLoader.imageStatusbarUpFillLeft], offsetX - (j + 1) * AssetLoader.images[AssetLoader.imageStatusbarUpFillLeft].getWidth(), 0, 0);
				g.drawImage(AssetLoader.images[AssetLoader.imageStatusbarUpFillRight], offsetX + frameImage.getWidth() + j * AssetLoader.images[AssetLoader.imageStatusbarUpFillRight].getWidth(), 0, 0);
			}
		g.drawImage(multiplierIcon, multiplierBarX + 68 - multiplierBarShift, offsetY + 17, 0);
		font.draw(g, multiplierTextX - font.stringWidth(multiplierText), 14, multiplierText);
		// Sixteen 5-pixel tiles span 80 pixels, and the clip cuts them to healthBarWidth, which is
		// at most 79.
		g.setClip(healthBarX, 18, healthBarWidth, 5);
		for(int i = 0; i < 16; i++)
			g.drawImage(barTileImage, healthBarX + i * 5, 18, 0);
		g.setClip(levelBarX, 3, levelBarWidth, 5);
		g.drawImage(levelBarImage, levelBarX, 3, 0);
		// The clip is wide enough for 14 segments spaced segmentWidth+3 apart, and ammoCount of
		// them are drawn.
		g.setClip(ammoBarX, 33, 14 * (3 + segmentWidth), segmentHeight);
		for(int k = 0; k < ammoCount; k++)
			g.drawImage(segmentImage, ammoBarX + k * (3 + segmentWidth), 33, 0);

		g.setClip(0, MainCanvas.screenHeight - 24, MainCanvas.screenWidth, 24);
		g.drawImage(footerImage, offsetX, MainCanvas.screenHeight - 24, 0);
		if(MainCanvas.screenWidth > 240)
			for(int l = 0; l <= (MainCanvas.screenWidth - footerImage.getWidth()) / AssetLoader.images[AssetLoader.imageStatusbarBottomFill].getWidth(); l++)
			{
				g.drawImage(AssetLoader.images[AssetLoader.imageStatusbarBottomFill], offsetX - (l + 1) * AssetLoader.images[AssetLoader.imageStatusbarBottomFill].getWidth(), MainCanvas.screenHeight - 24, 0);
				g.drawImage(AssetLoader.images[AssetLoader.imageStatusbarBottomFill], offsetX + footerImage.getWidth() + l * AssetLoader.images[AssetLoader.imageStatusbarBottomFill].getWidth(), MainCanvas.screenHeight - 24, 0);
			}
		AssetLoader.sprites[AssetLoader.spriteGunsInventory].setFrame(MainCanvas.player.getIconFrame());
		AssetLoader.sprites[AssetLoader.spriteGunsInventory].setPosition(MainCanvas.screenWidth - 29 >> 1, MainCanvas.screenHeight - 17);
		AssetLoader.sprites[AssetLoader.spriteGunsInventory].paint(g);
		font.draw(g, scoreTextX - font.stringWidth(scoreText), MainCanvas.screenHeight - 18, scoreText);
		font.draw(g, moneyTextX - font.stringWidth(moneyText), MainCanvas.screenHeight - 18, moneyText);
		// The flag is cleared here and set again just below while the alarm runs, so an alarm
		// forces a repaint on every frame.
		dirty = false;
		if(alarmOn)
		{
			dirty = true;
			blinkCounter++;
			// The flash is shown on counter values 3, 4 and 5 of each 6, so it blinks at half
			// duty.
			if(blinkCounter % 6 > 2)
			{
				g.setClip(offsetX, offsetY, MainCanvas.screenWidth, 40);
				g.drawImage(flashImage, offsetX + 4, 14, 0);
			}
			// The red ring's diameter grows by 20 each frame around the flash point. It stops once
			// its radius reaches the screen width and restarts only when updateHealthBar clears
			// pulseSize.
			if(pulseOn && pulseSize >> 1 < MainCanvas.screenWidth)
			{
				pulseSize+= 20;
				g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
				g.setColor(0xff0000);
				g.drawArc(offsetX + 4 - (pulseSize >> 1), 14 - (pulseSize >> 1), pulseSize, pulseSize, 250, 360);
			}
		}
	}

	public static final void paintMessages(Graphics g)
	{
		// Messages stay visible for 101 paint calls after the last pushMessage and are then
		// cleared. Message 0 sits just above the footer and older ones stack upward.
		if(messageAge > 100)
			return;
		for(int i = 0; i < 4; i++)
		{
			if(messages[i] != null)
				font.draw(g, MainCanvas.screenWidth - 4 - font.stringWidth(messages[i].toString()), MainCanvas.screenHeight - 24 - (i + 1) * (font.getHeight() + 2), messages[i].toString());
		}

		messageAge++;
		if(messageAge > 100)
			clearMessages();
	}

	public static final void pushMessage(StringBuffer message)
	{
		// The first three entries are copied to a backup before shifting so they are not
		// overwritten while being moved. The oldest, index 3, is dropped and the new message takes
		// index 0.
		for(int i = 0; i < 3; i++)
			messageBackup[i] = messages[i];

		for(int k = 0; k < 3; k++)
			messages[k + 1] = messageBackup[k];

		messages[0] = message;
		messageAge = 0;
	}

	private static void clearMessages()
	{
		for(int i = 0; i < 4; i++)
			messages[i] = null;

	}

	/**
	 * addReward lowers this by durationStep per reward, and advanceMultiplier or resetProgress
	 * restores it to baseMultiplierDuration.
	 */
	private static int multiplierDuration = 140;
	private static int baseMultiplierDuration = 140;
	private static int durationStep = 7;
	private static int multiplierBarX = 114;
	private static int multiplierTextX = 214;
	private static int healthBarX = 20;
	private static int levelBarX = 27;
	private static int scoreTextX = 68;
	private static int moneyTextX = 214;
	private static int ammoBarX = 60;
	private static int score = 0;
	private static int money = 0;
	private static int multiplier = 1;
	private static int multiplierTimer = 1;
	private static int moneyFactor = 1;
	private static Image frameImage;
	private static Image footerImage;
	private static Image flashImage;
	private static Image segmentImage;
	private static Image barTileImage;
	private static Image levelBarImage;
	private static Image multiplierIcon;
	private static BitmapFont font;
	private static int offsetX = 0;
	private static int offsetY = 0;
	private static int fillTileWidth = 0;
	private static boolean dirty = true;
	private static int segmentWidth = 0;
	private static int segmentHeight = 0;
	public static boolean active = false;
	private static int levelBarWidth;
	private static int ammoCount;
	private static int multiplierBarShift;
	private static int healthBarWidth;
	private static boolean alarmOn = false;
	private static int blinkCounter = 0;
	private static boolean pulseOn = false;
	private static int pulseSize = 0;
	public static StringBuffer textBuffer;
	private static String scoreText = "0";
	private static String moneyText = "0";
	private static String multiplierText = "1.x";
	private static StringBuffer messages[] = new StringBuffer[4];
	private static StringBuffer messageBackup[] = new StringBuffer[3];
	private static int messageAge = 0;

}
