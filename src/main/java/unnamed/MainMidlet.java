/*
 * Starts the application and gives other classes static access to the running MIDlet, its canvas
 * and its sound manager. The first startApp loads every sound from the three parallel tables, sets
 * volume 50, creates the canvas and starts a backlight keeper, and each startApp then makes that
 * canvas current. shutdown stops all sounds before destroying and ending the MIDlet.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet
{
    static MainMidlet instance;
    static MainCanvas screen = null;
    public static SoundManager sound;
    
    /**
     * Parallel tables: entry i of soundFiles goes with soundTypes[i] and soundIds[i]. All three
     * hold 23 entries, which matches the SoundManager capacity of 23.
     */
    private static final String[] soundFiles = {
    "/am-action.mid", "/am-boss.mid", "/am-calm1.mid", "/am-gameover1.mid", "/am-menu.mid", "/am-mystik1.mid",
    "/am-theend1.mid", "/destroy1.amr", "/gun1.amr", "/gun1loop.amr", "/gun2.amr", "/heartbeat1.amr",
    "/komunikator1.amr", "/komunikator2.amr", "/komunikator3.amr", "/logo111-start3s.amr", "/menu-change1.amr",
    "/menu-move1.amr", "/menu-select1.amr", "/overheat1.amr",
    "/railgun1.amr", "/railgun2.amr", "/timer1.amr" };
    private static final byte[] soundTypes = { 0, 0, 0, 0, 0, 0, 0,
    1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
    1, 1, 1 };
    private static final byte[] soundIds = { 1, 2, 3, 4, 5, 6,
    7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
    17, 18, 19, 20, 21, 22, 23 };
    
    public static int backgroundColor = 0xf3f5c0;
    public static boolean soundMuted = false;
    
    public MainMidlet()
    {
        instance = this;
    }

    public void startApp() {
        // screen acts as the first-run flag, so a resume after pauseApp reuses the loaded sounds
        // and the canvas instead of loading them again.
        if (screen == null) {
            sound = new SoundManager(23);
            sound.load(soundFiles, soundTypes, soundIds);
            sound.setVolume(50);
            screen = new MainCanvas();
            BacklightKeeper keeper = new BacklightKeeper(this);
            keeper.start();
        }
        Display.getDisplay(instance).setCurrent(screen);
    }
    
    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
    }

    static void shutdown()
    {
        // Needs startApp to have run first, because sound is assigned only there.
        sound.stopAll();
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
