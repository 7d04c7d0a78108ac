package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class ResourcesTest {
    private static void assertFrames(int index, int frames) {
        Sprite sprite = Resources.sprites[index];
        assertNotNull("sprite " + index, sprite);
        assertTrue("sprite " + index, sprite.getRawFrameCount() >= frames);
    }

    private static void assertImages(int[] indexes) {
        for (int i = 0; i < indexes.length; i++)
            assertNotNull("image " + indexes[i], Resources.images[indexes[i]]);
    }

    @Test
    public void eachGroupGivesThePicturesAndFramesTheGameDraws() throws Exception {
        TestDevice.start();
        // group 0/3 repaints the canvas after each picture; a canvas that is not shown ignores it
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        Object u = unsafe.get(null);
        MainMidlet.screen = (MainCanvas) u.getClass().getMethod("allocateInstance", Class.class).invoke(u, MainCanvas.class);
        try {
            loadEachGroup();
        } finally {
            MainMidlet.screen = null;
        }
    }

    private static void loadEachGroup() {
        Resources.load(150, -1);
        assertImages(new int[]{Resources.windowTop, Resources.windowBody, Resources.windowBottom, Resources.windowButton,
                Resources.smallFontImage, Resources.fontImage, Resources.largeFontImage, Resources.introLogo,
                Resources.introBar, Resources.background});
        assertFrames(Resources.windowSkin, 3);
        assertFrames(Resources.buttonSprite, 2);

        Resources.load(104, -1);
        assertNotNull(Resources.images[0]);
        assertFrames(0, 6);

        Resources.load(0, 3);
        assertTrue(Resources.loading);
        assertImages(new int[]{0, Resources.env2Tiles, Resources.env3Tiles, Resources.menuPanel, Resources.menuTabs,
                Resources.menuCursor, Resources.menuArrows, Resources.menuIcons, Resources.menuFrame, Resources.menuPreview,
                Resources.sparkImage, Resources.debrisImage, Resources.gui_elements_small, Resources.hudPanel,
                Resources.hudIcons, Resources.hudHealthBar, Resources.hudArmorBar, Resources.hudChargeBar,
                Resources.gui_small_labels, Resources.windowTop, Resources.windowBody, Resources.windowBottom,
                Resources.windowButton, Resources.leftCursor, Resources.rightCursor, Resources.explosionIndex,
                Resources.TOP_LEFT, Resources.TOP_RIGHT, Resources.BOTTOM_FILL});
        // map decorations take tiles up to 125 of each sheet
        assertEquals(126, new Sprite(Resources.images[Resources.env3Tiles], 20, 20).getRawFrameCount());
        int[] player = {0, Resources.playerBody, Resources.playerTurret, Resources.playerTracks, Resources.playerDamage,
                Resources.playerShield, Resources.playerMuzzle, Resources.playerDeath, Resources.playerSpawn,
                Resources.shotLarge, Resources.shotBolt, Resources.shotFlame, Resources.playerShadow,
                Resources.particleSprite, Resources.PLAYER_SPRITE};
        for (int i = 0; i < player.length; i++)
            assertFrames(player[i], 1);
        assertFrames(Resources.shotSmall, 7);
        int[] fourFrames = {Resources.boltSpark, Resources.boltHit, Resources.shotSmallHit, Resources.shotLargeHit};
        for (int i = 0; i < fourFrames.length; i++)
            assertFrames(fourFrames[i], 4);
        assertFrames(Resources.windowSkin, 3);
        assertFrames(Resources.buttonSprite, 2);
        assertFrames(Resources.cursorIndex, 2);
        assertFrames(Resources.altIndex, 2);
        // aliens: walk 12 frames, attack 3 (boss 2) per facing, appear 6, death 5
        int[] walk = {Resources.bodyIndex, Resources.bodyIndexB, Resources.bodyIndexC, Resources.bodyIndexD, Resources.bodyIndexE};
        int[] attack = {Resources.weaponIndexB, Resources.weaponIndexC, Resources.weaponIndexD, Resources.weaponIndexE};
        int[] appear = {Resources.spawnIndexB, Resources.spawnIndexC, Resources.spawnIndexD, Resources.spawnIndexE};
        for (int i = 0; i < 4; i++) {
            assertFrames(walk[i], 12);
            assertFrames(attack[i], 12);
            assertFrames(appear[i], 6);
        }
        assertFrames(Resources.bodyIndex, 12);
        assertFrames(Resources.weaponIndex, 8);
        assertFrames(Resources.effectIndex, 5);
        assertFrames(Resources.effectIndexB, 5);
    }
}
