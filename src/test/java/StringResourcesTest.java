/*
 * Checks that StringResources returns null for an unknown name on the first lookup and again on a
 * repeat, and a value for a name it has.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StringResourcesTest {
   @Test
   public void aNameTheTableLacksGivesNullEachTime() {
      StringResources texts = new StringResources();
      assertNull(texts.getString("NO_SUCH_TEXT"));
      assertNull(texts.getString("NO_SUCH_TEXT"));
      assertNotNull(texts.getString("CONTINUE"));
   }
}
