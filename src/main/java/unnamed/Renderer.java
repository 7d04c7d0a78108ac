package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Drawing contract. drawNameEntryFrame takes a position x, y, a size width, height and a NameEntryScreen.
 */
public interface Renderer {
    void render(Graphics g);
    void drawNameEntryFrame(Graphics g, int x, int y, int width, int height, NameEntryScreen screen);

    void returnToMainMenu();

    void drawLeftLabel(Graphics g, String text);
    void drawRightLabel(Graphics g, String text);
    void drawCenteredLabel(Graphics g, String text);
}
