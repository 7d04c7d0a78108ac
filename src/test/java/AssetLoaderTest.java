/*
 * Loads two stages off screen, one after the other, and checks that a door picture and a door
 * sprite of the third map are filled in afterwards.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class AssetLoaderTest {
   @Test
   public void theStagesOfTheLaterMapsLoadTheGamesArt() throws Exception {
      LevelGeneratorTest.startOffScreen();
      AssetLoader.loadStage(104, -1);
      AssetLoader.loadStage(2, 0);
      assertNotNull(AssetLoader.images[AssetLoader.imageMap3Door1]);
      assertNotNull(AssetLoader.sprites[AssetLoader.spriteMap3Door]);
   }
}
