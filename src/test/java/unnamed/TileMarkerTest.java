/*
 * Drives one door marker through its open, left and open again states. Each check paints it 30
 * times off-screen and then reads its private opening amount.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** A door of the first map, updated by its paint off the screen. */
public class TileMarkerTest {
    /**
     * TileMarker's state is static, so the paints and the reflective read of slideAmount's first
     * entry see what the earlier calls set.
     */
    private static int paintAndGetOpening(Graphics g, int paints) throws Exception {
        for (int i = 0; i < paints; i++) {
            TileMarker.paint(g, -1000, 0, 0);
        }
        Field slide = TileMarker.class.getDeclaredField("slideAmount");
        slide.setAccessible(true);
        return ((int[]) slide.get(null))[0];
    }

    @Test
    public void aDoorOpenedAgainStaysOpenWhileTheAlienIsNextToIt() throws Exception {
        TestDevice.start();
        Graphics g = Image.createImage(240, 320).getGraphics();
        TileMarker.init(1, 1, null, null, null);
        TileMarker.add(5, 5);
        TileMarker.openAt(5, 5);
        // After 30 paints the opening has reached 21.
        assertEquals(21, paintAndGetOpening(g, 30));
        TileMarker.markLeft(20, 20); // the alien walked away
        // Marking a different cell as left closes the door back to 0.
        assertEquals(0, paintAndGetOpening(g, 30));
        TileMarker.openAt(5, 5); // an alien at the door again
        assertEquals(21, paintAndGetOpening(g, 30));
        // A further 30 paints still give 21, so the reopened door holds rather than sliding shut.
        assertEquals(21, paintAndGetOpening(g, 30));
    }
}
