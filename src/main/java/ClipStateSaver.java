/*
 * Saves the Graphics clip rectangle into one shared static slot and puts it back later, so a
 * nested save overwrites the earlier one. The clip can also be reset to the full MainCanvas
 * screen.
 */
import javax.microedition.lcdui.Graphics;

public final class ClipStateSaver
{
	public static void saveClip(Graphics g)
	{
		lastClipX = g.getClipX();
		lastClipY = g.getClipY();
		lastClipWidth = g.getClipWidth();
		lastClipHeight = g.getClipHeight();
	}

	public static void restoreClip(Graphics g)
	{
		g.setClip(lastClipX, lastClipY, lastClipWidth, lastClipHeight);
	}

	public static void resetClip(Graphics g)
	{
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
	}

	private static int lastClipX = 0;
	private static int lastClipY = 0;
	private static int lastClipWidth = 0;
	private static int lastClipHeight = 0;
}
