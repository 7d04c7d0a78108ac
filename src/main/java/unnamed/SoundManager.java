package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One player per sound file, made from its resource stream by type: 0 MIDI music, 1 sampled effect.
 * play and stop take the index into the tables given to load. A file the host cannot play stays
 * silent.
 */
final class SoundManager {

    private Player[] players;
    private int volume = 100;
    private boolean enabled = true;

    SoundManager(int capacity) {
        players = new Player[capacity];
    }

    /** The ids name the sounds in the tables; players are kept by table index. */
    void load(String[] paths, byte[] types, byte[] ids) {
        for (int i = 0; i < paths.length; i++) {
            try {
                InputStream in = getClass().getResourceAsStream(paths[i]);
                String type = types[i] == 0 ? "audio/midi" : paths[i].endsWith(".amr") ? "audio/amr" : "audio/x-wav";
                Player player = Manager.createPlayer(in, type);
                player.realize();
                player.prefetch();
                players[i] = player;
            } catch (Exception e) {
                System.out.println("sound " + paths[i] + " stays silent: " + e);
            }
        }
    }

    /** loops is the number of times to play, -1 for a loop until stopped. */
    void play(int index, int loops) {
        Player player = players[index];
        if (!enabled || player == null) {
            return;
        }
        try {
            player.stop();
            player.setMediaTime(0);
            player.setLoopCount(loops);
            player.start();
        } catch (Exception e) {
            System.out.println("sound " + index + ": " + e);
        }
    }

    void stop(int index) {
        try {
            if (players[index] != null) {
                players[index].stop();
            }
        } catch (Exception e) {
        }
    }

    void stopAll() {
        for (int i = 0; i < players.length; i++) {
            stop(i);
        }
    }

    /** Sets the level, from 0 to 100, of every player. */
    void setVolume(int level) {
        volume = Math.max(0, Math.min(100, level));
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                VolumeControl control = (VolumeControl) players[i].getControl("VolumeControl");
                if (control != null) {
                    control.setLevel(volume);
                }
            }
        }
    }

    int getVolume(int index) {
        return volume;
    }

    boolean isEnabled() {
        return enabled;
    }

    /** Turning the sounds off stops every player. */
    void setEnabled(boolean on) {
        enabled = on;
        if (!on) {
            stopAll();
        }
    }
}
