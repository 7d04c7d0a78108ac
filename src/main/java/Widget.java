import javax.microedition.lcdui.Graphics;

public interface Widget
{
    public void setVisible(boolean visible);

    public void setData(int[] data);

    public int[] getData();

    public int getWidth();

    public int getHeight();

    public void paint(Graphics graphics, int x, int y);
}
