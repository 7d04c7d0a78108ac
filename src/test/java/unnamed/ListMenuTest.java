/*
 * Builds ListMenu windows three rows high on a 240 x 320 skin and reads the private itemClipped
 * array by reflection, where true marks a row hidden outside the window. The tests check that init
 * scrolls to the chosen row and that a later init drops an earlier scroll.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

public class ListMenuTest {
    private static final String[] TEN = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J"};

    @BeforeClass
    public static void skin() throws Exception {
        TestDevice.start();
        MainCanvas.canvasWidth = 240;
        MainCanvas.canvasHeight = 320;
        MainCanvas.initSkin();
    }

    /** A window three rows high. */
    private static void init(ListMenu menu, int selected, String[] labels) {
        // The height is three marker rows plus twice frameHeight.
        menu.init(TextWindow.centeredX, 3 * TextWindow.markerHeight + (TextWindow.frameHeight << 1), selected, MainCanvas.font,
                MainCanvas.largeFont, labels, null, 0);
    }

    private static boolean[] clipped(ListMenu menu) throws Exception {
        Field field = ListMenu.class.getDeclaredField("itemClipped");
        field.setAccessible(true);
        return (boolean[]) field.get(menu);
    }

    @Test
    public void aRowChosenFarBelowTheViewIsScrolledIntoIt() throws Exception {
        ListMenu menu = new ListMenu();
        init(menu, 6, TEN);
        // With row 6 chosen, rows 4 to 6 show, so the choice lands on the window's bottom row.
        assertArrayEquals(new boolean[] {true, true, true, true, false, false, false, true, true, true}, clipped(menu));
    }

    @Test
    public void aShortListAfterAScrolledOneShowsAllItsRows() throws Exception {
        ListMenu menu = new ListMenu();
        init(menu, 0, TEN);
        menu.setSelected(9);
        assertTrue(clipped(menu)[0]);
        // Reusing the menu after scrolling to row 9 must still show both rows of a two-item list,
        // so init may not keep the old scroll.
        init(menu, 0, new String[] {"A", "B"});
        assertArrayEquals(new boolean[] {false, false}, clipped(menu));
    }
}
