/*
 * Runs the game as a MIDlet whose single static instance and MainCanvas let other code quit
 * through exitGame. startApp shows the canvas and pauseApp forwards to its hideNotify, which
 * assumes startApp has already run once.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet
{
    public GameMidlet()
    {
        super();
        // exitGame reaches the MIDlet only through this field, so it must not be called before the
        // constructor has run.
        instance = this;
    }

    public void startApp()
    {
        // The canvas is created on the first start only and reused after each pause, so game state
        // held in it survives a resume.
        if(gameCanvas == null)
            gameCanvas = new MainCanvas();
        Display.getDisplay(instance).setCurrent(gameCanvas);
        // showNotify is called directly after setCurrent, so the canvas resumes its work even if
        // the platform does not also call it.
        gameCanvas.showNotify();
    }

    public void pauseApp()
    {
        gameCanvas.hideNotify();
    }

    public void destroyApp(boolean unconditional)
    {
    }

    static void exitGame()
    {
        // destroyApp does no cleanup, so any state to keep must already be stored before this
        // point; notifyDestroyed then tells the platform the MIDlet has ended.
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    static GameMidlet instance;
    static MainCanvas gameCanvas = null;

    static
    {
        // Sound resource table; type 0 is MIDI music, type 1 is a WAV effect
        String soundFiles[] = {
            "/am-action.mid",
            "/am-boss.mid",
            "/am-calm1.mid",
            "/am-gameover1.mid",
            "/am-menu.mid",
            "/am-mystik1.mid",
            "/am-theend1.mid",
            "/destroy1.wav",
            "/gun1.wav",
            "/gun1loop.wav",
            "/gun2.wav",
            "/heartbeat1.wav",
            "/komunikator1.wav",
            "/komunikator2.wav",
            "/komunikator3.wav",
            "/logo111-start3s.wav",
            "/menu-change1.wav",
            "/menu-move1.wav",
            "/menu-select1.wav",
            "/overheat1.wav",
            "/railgun1.wav",
            "/railgun2.wav",
            "/timer1.wav"
        };
        byte soundTypes[] = {
            0, 0, 0, 0, 0, 0, 0, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1
        };
        // The three tables run in parallel: entry i of soundFiles, soundTypes and soundIds
        // describes the same sound, and the ids run consecutively from 1 to 23.
        byte soundIds[] = {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
            11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
            21, 22, 23
        };
    }

    public static int colorPrimary     = 0xf3f5c0;
    public static int colorSecondary   = 0x623400;
    public static int colorTertiary    = 0x623400;
    public static int startLevel       = 5;
    public static boolean paused       = false;
}
