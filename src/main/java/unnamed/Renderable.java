package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Implementers paint a rows × cols block of frames shifted by the given offsets.
 */
public interface Renderable
{
	public abstract void setHidden(boolean hidden);

	public abstract void setFrames(int[] frames);

	public abstract int[] getCell();

	public abstract int getPixelX();

	public abstract int getPixelY();

	public abstract void paint(Graphics graphics, int offsetX, int offsetY);
}
