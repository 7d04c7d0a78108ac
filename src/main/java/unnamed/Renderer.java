package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Drawing contract. drawNameEntryFrame takes a size w, h, a position x, y and a NameEntryScreen.
 */
public interface Renderer {
    void render(Graphics g);
    void drawNameEntryFrame(Graphics g, int w, int h, int x, int y, NameEntryScreen screen);

    void returnToMainMenu();

    void drawLabel(Graphics g, String text);
    void drawHighlight(Graphics g, String text);
    void drawShadow(Graphics g, String text);
}
