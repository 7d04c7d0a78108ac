package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Implementers stand on a map cell at a world pixel position, and paint themselves shifted by the
 * given offsets.
 */
public interface Renderable
{
	public abstract void setHidden(boolean hidden);

	public abstract void setCell(int[] cell);

	public abstract int[] getCell();

	public abstract int getPixelX();

	public abstract int getPixelY();

	public abstract void paint(Graphics graphics, int offsetX, int offsetY);
}
