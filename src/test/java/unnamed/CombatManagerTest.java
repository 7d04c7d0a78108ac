/*
 * Loads the game's art and sound, sets up an 800 x 500 pixel map with its collision grid, wall
 * tiles and values, and brings four aliens through their spawn animation by painting each 24
 * times. The aliens are then handed to CombatManager and a shot is spawned. The first render must
 * stun the first three aliens; after one of them dies, three more renders must move the freed arc
 * onto the fourth.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The lightning gun's arcs among aliens with the game's sprites on an open 40 x 25 map. */
public class CombatManagerTest {
    @Test
    public void anArcFreedByADeadAlienLocksOntoAnAlienNoArcHolds() throws Exception {
        TestDevice.loadGameArt();
        MainMidlet.sound = new SoundManager(23);
        LevelMap.mapPixelWidth = 800;
        LevelMap.mapPixelHeight = 500;
        CollisionMap.createGrid();
        LevelMap.wallTiles = new int[40][25];
        ValueTable.initValues();
        Graphics g = Image.createImage(240, 320).getGraphics();

        // four aliens side by side in cells 6 to 9 of row 7
        Enemy[] aliens = new Enemy[4];
        for (int i = 0; i < 4; i++) {
            aliens[i] = new Enemy(i, 0, 0, 0, false);
            aliens[i].spawnAt(true, 5 + i, 5);
            // Each alien is painted 24 times, the same count EnemyTest's appear uses to make an
            // alien active.
            for (int t = 0; t < 24; t++) {
                aliens[i].paint(g, 0, 0);
            }
        }
        CombatManager.setSprites(Resources.sprites[Resources.spriteGun2Shot], Resources.sprites[Resources.spriteGun3Shot],
                Resources.sprites[Resources.spriteAlien5SpitVertical], Resources.sprites[Resources.spriteAlien5SpitHorizontal],
                Resources.sprites[Resources.spriteGun2Blast], Resources.sprites[Resources.spriteGun3Blast], aliens, null);
        // A charge time of 1 lets the very first render already place the arcs.
        CombatManager.chargeTime = 1;
        CombatManager.spawn(2, 150, 150, 1, 0, 0);

        // the three arcs take the first three aliens
        CombatManager.render(g);
        assertTrue(aliens[0].isStunned() && aliens[1].isStunned() && aliens[2].isStunned());
        assertFalse(aliens[3].isStunned());
        // 100000 damage kills the middle stunned alien outright, freeing the arc that held it.
        aliens[1].takeDamage(100000, 2, 0);
        for (int i = 0; i < 3; i++) {
            CombatManager.render(g);
        }
        assertTrue(aliens[3].isStunned());
    }
}
