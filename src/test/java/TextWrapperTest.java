import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextWrapperTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        MainCanvasTest.startGame(); // for the game's fonts
    }

    @Test
    public void aWordWithALineBreakStartsANewLineAlsoWhenItIsTheLastWord() {
        // as "AB CD\nEF GH" gives "AB " and "CD\nEF GH"
        Vector last = TextWrapper.wrapText("AB CD\nEF", 200, 1000, 1, MainCanvas.bodyFont);
        assertEquals(4, last.size());
        assertEquals("AB ", last.elementAt(2));
        assertEquals("CD\nEF", last.elementAt(3));
    }
}
