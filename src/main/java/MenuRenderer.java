/*
 * Hooks for painting a background, a name-entry frame, a selected row and left and right labels,
 * plus one that returns to the main menu.
 */
import javax.microedition.lcdui.Graphics;

public interface MenuRenderer {
    void paintBackground(Graphics graphics);

    void paintNameEntryFrame(Graphics graphics, int x, int y, int width, int height, HighScoreCanvas canvas);

    void paintSelected(Graphics graphics, int x, int y, boolean isHighlighted, boolean showMarker,
                       HighScoreCanvas canvas);

    void returnToMainMenu();

    void paintLeftLabel(Graphics graphics, String text);

    void paintRightLabel(Graphics graphics, String text);
}
