/*
 * Checks that a ChoiceList reused with a shorter item list drops the clipping it had from
 * scrolling a longer one. It reads the private per-row clip flags by reflection.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

public class ChoiceListTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        MainCanvasTest.startGame(); // for the window skin
    }

    @Test
    public void aShortListAfterAScrolledOneShowsAllItsRows() throws Exception {
        ChoiceList menu = new ChoiceList();
        // The height of three marker rows plus a border above and below (the shift doubles
        // borderHeight), so ten items cannot all fit.
        int threeRows = 3 * FrameRenderer.markerHeight + (FrameRenderer.borderHeight << 1);
        menu.configure(FrameRenderer.centeredX, threeRows, 0, MainCanvas.bodyFont, MainCanvas.bodyFont,
                new String[] {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J"}, null, 0);
        // Nine moves down from the first of ten items reach the last one, which scrolls the view
        // so that row 0 is cut off.
        for (int i = 0; i < 9; i++) {
            menu.moveDown();
        }
        assertTrue(clipped(menu)[0]);
        menu.configure(FrameRenderer.centeredX, threeRows, 0, MainCanvas.bodyFont, MainCanvas.bodyFont,
                new String[] {"A", "B"}, null, 0);
        // Two items fit in three rows, so neither row may keep a clip flag left by the earlier
        // scroll.
        assertArrayEquals(new boolean[] {false, false}, clipped(menu));
    }

    private static boolean[] clipped(ChoiceList menu) throws Exception {
        Field field = ChoiceList.class.getDeclaredField("itemClipped");
        field.setAccessible(true);
        return (boolean[]) field.get(menu);
    }
}
