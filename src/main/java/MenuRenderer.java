import javax.microedition.lcdui.Graphics;

public interface MenuRenderer {
    void paintBackground(Graphics graphics);

    void paintAt(Graphics graphics, int x, int y, int width, int height, HighScoreCanvas canvas);

    void paintSelected(Graphics graphics, int x, int y, boolean isHighlighted, boolean showMarker,
                       HighScoreCanvas canvas);

    void activate();

    void paintLabel(Graphics graphics, String text);

    void paintHint(Graphics graphics, String hint);
}
