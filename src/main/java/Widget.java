/*
 * Contract for an element placed at a grid cell that reports its pixel position, switches
 * visibility and paints itself at a given point.
 */
import javax.microedition.lcdui.Graphics;

public interface Widget
{
    public void setVisible(boolean visible);

    public void setCell(int[] cell);

    public int[] getCell();

    public int getPixelX();

    public int getPixelY();

    public void paint(Graphics graphics, int x, int y);
}
