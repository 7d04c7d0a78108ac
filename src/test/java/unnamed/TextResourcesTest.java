/*
 * Checks that a key missing from the texts gives null while a known key gives its text.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class TextResourcesTest {
    @Test
    public void aKeyTheTextsLackGivesNull() {
        TextResources texts = new TextResources();
        assertNull(texts.getString("NO_SUCH_KEY"));
        assertEquals("BACK", texts.getString("BACK"));
    }
}
