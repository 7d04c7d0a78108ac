/*
 * Loads three resource groups through Resources.load, group 150, group 104 and group 0 with second
 * argument 3, and after each checks the image slots and sprites it must leave in Resources.images
 * and Resources.sprites. assertImages requires every listed slot to be set; assertFrames requires
 * a sprite with at least a given raw frame count. The test puts a fake MainMidlet.screen in place
 * for the loads and clears it in a finally block.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class ResourcesTest {
    /**
     * At least, not exactly, so a sheet with spare frames still passes.
     */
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
            // Cleared even when an assertion fails, so later tests never see this constructor-less
            // canvas.
            MainMidlet.screen = null;
        }
    }

    private static void loadEachGroup() {
        // Group 150 must give the button, window, font and logo images and the two window sprites.
        Resources.load(150, -1);
        assertImages(new int[]{Resources.imageButtonData, Resources.imageButtonLeft, Resources.imageButtonRight, Resources.imageWindowSelectSmall,
                Resources.imageFontWhiteOutline, Resources.imageFontBlueLight, Resources.imageFontBlueDark, Resources.imageLogo,
                Resources.imageDeveloperLogo, Resources.imageSplash});
        assertFrames(Resources.spriteWindow, 3);
        assertFrames(Resources.spriteWindowButton, 2);

        // Group 104 only needs image slot 0 and a sprite 0 of six or more frames.
        Resources.load(104, -1);
        assertNotNull(Resources.images[0]);
        assertFrames(0, 6);

        // Group 0 with 3 must set groupLoaded as well as fill the images listed.
        Resources.load(0, 3);
        assertTrue(Resources.groupLoaded);
        assertImages(new int[]{0, Resources.imageMap2Opacity, Resources.imageMap3Opacity, Resources.imageCommunicator, Resources.imageCommunicatorCommander,
                Resources.imageCommunicatorSoldier, Resources.imageCommunicatorDisplay, Resources.imageCommunicatorDisplayData2, Resources.imageGuns, Resources.imageLock,
                Resources.imageParticle1, Resources.imageParticle2, Resources.imageStatusbarUp, Resources.imageStatusbarBottom,
                Resources.imageStatusbarLifeWarning, Resources.imageStatusbarAmmo, Resources.imageStatusbarLifebar, Resources.imageStatusbarLevelbar,
                Resources.imageStatusbarMultiplier, Resources.imageButtonData, Resources.imageButtonLeft, Resources.imageButtonRight,
                Resources.imageWindowSelectSmall, Resources.imageCommunicatorDisplayData1, Resources.imageCommunicatorDisplayData2, Resources.imageStatusbarLifeWarning,
                Resources.imageStatusbarUpFillLeft, Resources.imageStatusbarUpFillRight, Resources.imageStatusbarBottomFill});
        // map decorations take tiles up to 125 of each sheet
        assertEquals(126, new Sprite(Resources.images[Resources.imageMap3Opacity], 20, 20).getRawFrameCount());
        int[] player = {0, Resources.spriteSoldierStandShoot, Resources.spriteSoldierHeadRun, Resources.spriteSoldierHeadStandShoot, Resources.spriteGunsRunVertical,
                Resources.spriteGunsStandRunHorizontal, Resources.spriteGunsStandBack, Resources.spriteGunsStandFront, Resources.spriteGun1Shot,
                Resources.spriteGun3Shot, Resources.spriteGun4Shot, Resources.spriteGun5Shot, Resources.spriteMap3Steam,
                Resources.spriteAlienPieces, Resources.spriteGunsInventory};
        // These only need to exist with at least one frame.
        for (int i = 0; i < player.length; i++)
            assertFrames(player[i], 1);
        assertFrames(Resources.spriteGun2Shot, 7);
        int[] fourFrames = {Resources.spriteAlien5SpitVertical, Resources.spriteAlien5SpitHorizontal, Resources.spriteGun2Blast, Resources.spriteGun3Blast};
        for (int i = 0; i < fourFrames.length; i++)
            assertFrames(fourFrames[i], 4);
        assertFrames(Resources.spriteWindow, 3);
        assertFrames(Resources.spriteWindowButton, 2);
        assertFrames(Resources.spriteBonus, 2);
        assertFrames(Resources.spriteDiode, 2);
        // aliens: walk 12 frames, attack 3 (boss 2) per facing, appear 6, death 5
        int[] walk = {Resources.spriteAlien5Walk, Resources.spriteAlien4Walk, Resources.spriteAlien2Walk, Resources.spriteAlien3Walk, Resources.spriteAlien1Walk};
        int[] attack = {Resources.spriteAlien4Attack, Resources.spriteAlien2Attack, Resources.spriteAlien3Attack, Resources.spriteAlien1Attack};
        int[] appear = {Resources.spriteAlien4Appear, Resources.spriteAlien2Appear, Resources.spriteAlien3Appear, Resources.spriteAlien1Appear};
        // The loop covers the first four entries of each array; 12 attack frames are 3 per facing
        // over four facings, and the boss's 8 checked below are 2 per facing.
        for (int i = 0; i < 4; i++) {
            assertFrames(walk[i], 12);
            assertFrames(attack[i], 12);
            assertFrames(appear[i], 6);
        }
        assertFrames(Resources.spriteAlien5Walk, 12);
        assertFrames(Resources.spriteAlien5Attack, 8);
        assertFrames(Resources.spriteDeathHuge, 5);
        assertFrames(Resources.spriteDeathSmall, 5);
    }
}
