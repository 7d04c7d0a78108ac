/*
 * Persists game progress in MIDP record stores, one record per store. saveGame serialises the
 * static state of ProgressBar, Cursor, Progress, Tuning, Player, CombatManager and the Camera
 * player into one byte record under a caller-chosen store name. loadGame feeds that record back
 * through readState in exactly the same field order. Two small side stores hold a boolean ("D")
 * and two counters ("E"), and the has...Record methods probe them. Every method opens and closes
 * the one static recordStore handle, so calls must not overlap.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SaveManager {
    /**
     * Single handle shared by every method; each method opens it, uses it and closes it before
     * returning.
     */
    private static RecordStore recordStore = null;

    /**
     * Writes in a fixed order that readState must mirror field for field; adding, removing or
     * reordering a write without the matching read shifts every later value. Besides the arrays it
     * writes 16 ints, so the record is 64 bytes plus 4 per int array element and Tuning cell plus
     * 1 per flag.
     */
    private void writeState(DataOutputStream stream) {
        try {
            stream.writeInt(ProgressBar.getMaximum());
            stream.writeInt(ProgressBar.getValue());
            stream.writeInt(Cursor.row);
            stream.writeInt(Cursor.column);

            writeIntArray(Progress.scores, stream);
            writeIntArray(Progress.times, stream);
            writeIntArray(Progress.counts, stream);
            writeIntArray(Progress.ranks, stream);
            writeIntArray(Progress.bonuses, stream);
            writeIntArray(Progress.totals, stream);

            // Each flag takes one byte; readState reads back exactly Progress.flags.length
            // booleans, so the array length must match between save and load.
            boolean[] flags = Progress.flags;
            DataOutputStream out = stream;
            int i = 0;
            while (true) {
                boolean[] arr = flags;
                if (i >= arr.length) {
                    break;
                }
                out.writeBoolean(arr[i]);
                i++;
            }

            // Tuning is written row by row; readState walks it in the same order, so row lengths
            // at load time decide how the ints are split.
            for (int j = 0; j < Tuning.values.length; j++) {
                for (int k = 0; k < Tuning.values[j].length; k++) {
                    stream.writeInt(Tuning.values[j][k]);
                }
            }

            stream.writeInt(Player.gold);
            stream.writeInt(Player.experience);
            stream.writeInt(CombatManager.kills);
            stream.writeInt(CombatManager.deaths);
            stream.writeInt(CombatManager.wins);
            stream.writeInt(CombatManager.losses);
            stream.writeInt(CombatManager.streak);
            stream.writeInt(CombatManager.round);

            int health = Player.getHealth();
            stream.writeInt(health);

            stream.writeInt(Camera.player.getTileX());
            stream.writeInt(Camera.player.getTileY());
            stream.writeInt(Camera.player.getDirection());
        } catch (Exception e) {
            StringBuffer sb = new StringBuffer();
            sb.append("Error saveGame: ");
            sb.append(e);
            sb.toString();
        }
    }

    /**
     * Each element becomes a 4-byte big-endian int with no length prefix, so the reader must
     * already know the array length.
     */
    private static void writeIntArray(int[] values, DataOutputStream stream) throws IOException {
        for (int i = 0; i < values.length; i++) {
            stream.writeInt(values[i]);
        }
    }

    /**
     * Deleting first leaves the store holding only the new record, which loadGame relies on
     * because it reads whichever record the enumeration returns first. If opening or adding then
     * fails, the previous save is already gone.
     */
    public final void saveGame(String s) {
        deleteStore(s);
        try {
            recordStore = RecordStore.openRecordStore(s, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            writeState(new DataOutputStream(baos));
            byte[] bytes = baos.toByteArray();
            recordStore.addRecord(bytes, 0, bytes.length);
            recordStore.closeRecordStore();
        } catch (Exception err) {
            err.toString();
        } finally {
            // Covers paths where an exception skipped the close in the try; when the store was
            // already closed there, the second close throws and is ignored.
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Stores one boolean as a 1-byte record in store "D", replacing any earlier record; loadFlag
     * reads it back.
     */
    public final void saveFlag(boolean flag) {
        deleteStore("D");
        try {
            recordStore = RecordStore.openRecordStore("D", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            out.writeBoolean(flag);
            byte[] bytes = baos.toByteArray();
            recordStore.addRecord(bytes, 0, bytes.length);
            recordStore.closeRecordStore();
        } catch (Exception err) {
            err.toString();
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Stores Camera.highScore then the ProgressBar value, an 8-byte record in store "E", in the
     * order loadCounters reads them.
     */
    public final void saveCounters() {
        deleteStore("E");
        try {
            recordStore = RecordStore.openRecordStore("E", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            out.writeInt(Camera.highScore);
            out.writeInt(ProgressBar.getValue());
            byte[] bytes = baos.toByteArray();
            recordStore.addRecord(bytes, 0, bytes.length);
            recordStore.closeRecordStore();
        } catch (Exception err) {
            err.toString();
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Called before each save so the recreated store starts empty; a missing store throws, and
     * catching it lets the first save of a name go ahead.
     */
    private static void deleteStore(String s) {
        try {
            RecordStore.deleteRecordStore(s);
        } catch (Exception err) {
            err.toString();
        }
    }

    /**
     * Fills the existing arrays in place, so their current lengths decide how many values each
     * consumes. ProgressBar is reset before its two saved values are applied, and
     * CombatManager.refresh runs only after all its counters are restored. When Camera.player is
     * null, the last four ints (health, tile x, tile y, direction) stay unread and the player is
     * untouched.
     */
    private static void readState(DataInputStream stream) {
        try {
            ProgressBar.reset();
            int maximum = stream.readInt();
            int value = stream.readInt();
            ProgressBar.set(maximum, value);

            Cursor.row = stream.readInt();
            Cursor.column = stream.readInt();

            for (int i = 0; i < Progress.scores.length; i++) {
                Progress.scores[i] = stream.readInt();
            }
            for (int i = 0; i < Progress.times.length; i++) {
                Progress.times[i] = stream.readInt();
            }
            for (int i = 0; i < Progress.counts.length; i++) {
                Progress.counts[i] = stream.readInt();
            }
            for (int i = 0; i < Progress.ranks.length; i++) {
                Progress.ranks[i] = stream.readInt();
            }
            for (int i = 0; i < Progress.bonuses.length; i++) {
                Progress.bonuses[i] = stream.readInt();
            }
            for (int i = 0; i < Progress.totals.length; i++) {
                Progress.totals[i] = stream.readInt();
            }
            for (int i = 0; i < Progress.flags.length; i++) {
                Progress.flags[i] = stream.readBoolean();
            }

            for (int i = 0; i < Tuning.values.length; i++) {
                for (int j = 0; j < Tuning.values[i].length; j++) {
                    Tuning.values[i][j] = stream.readInt();
                }
            }

            Player.gold = stream.readInt();
            Player.experience = stream.readInt();
            CombatManager.kills = stream.readInt();
            CombatManager.deaths = stream.readInt();
            CombatManager.wins = stream.readInt();
            CombatManager.losses = stream.readInt();
            CombatManager.streak = stream.readInt();
            CombatManager.round = stream.readInt();
            CombatManager.refresh();

            StringBuffer sb = new StringBuffer();
            sb.append("MainCanvas.player: ");
            sb.append(Camera.player);
            System.out.println(sb.toString());

            if (Camera.player != null) {
                Camera.player.setHealth(stream.readInt());
                Camera.player.setTileX(stream.readInt());
                Camera.player.setTileY(stream.readInt());
                Camera.player.setDirection(stream.readInt());
            }
        } catch (Exception e) {
            StringBuffer sb = new StringBuffer();
            sb.append("error loadGame: ");
            sb.append(e);
            sb.toString();
        }
    }

    /**
     * Opens without creating, so a name never saved throws and nothing is loaded. Only the first
     * enumerated record is read.
     */
    public final void loadGame(String s) {
        try {
            recordStore = RecordStore.openRecordStore(s, false);
            RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
            int id = enumeration.nextRecordId();
            byte[] data = recordStore.getRecord(id);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
            readState(stream);
            recordStore.closeRecordStore();
        } catch (Exception err) {
            err.toString();
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Returns false when store "D" is missing, empty or unreadable, because result keeps its
     * initial value unless the read completes.
     */
    public static boolean loadFlag() {
        boolean result = false;
        try {
            recordStore = RecordStore.openRecordStore("D", false);
            RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
            int id = enumeration.nextRecordId();
            byte[] data = recordStore.getRecord(id);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            result = in.readBoolean();
            recordStore.closeRecordStore();
        } catch (Exception err) {
            err.toString();
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception ignore) {
                }
            }
        }
        return result;
    }

    /**
     * If store "E" is missing, highScore and the ProgressBar value stay as they were; if only the
     * first int is readable, the high score changes but the bar does not.
     */
    public static void loadCounters() {
        try {
            recordStore = RecordStore.openRecordStore("E", false);
            RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
            int id = enumeration.nextRecordId();
            byte[] data = recordStore.getRecord(id);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            Camera.highScore = in.readInt();
            ProgressBar.setValue(in.readInt());
            recordStore.closeRecordStore();
        } catch (Exception err) {
            err.toString();
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Opens store "D" without creating it, so a missing store throws and the result is false.
     * Clearing recordStore after the close stops the cleanup below from closing it twice.
     */
    public static boolean hasFlagRecord() {
        boolean exists = false;
        try {
            recordStore = RecordStore.openRecordStore("D", false);
            RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
            exists = enumeration.numRecords() > 0;
            recordStore.closeRecordStore();
            recordStore = null;
            System.gc();
        } catch (Exception err) {
            exists = false;
        }
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception ignore) {
            }
        }
        recordStore = null;
        System.gc();
        return exists;
    }

    /**
     * Same probe as hasFlagRecord, for store "E" written by saveCounters.
     */
    public static boolean hasCounterRecord() {
        boolean exists = false;
        try {
            recordStore = RecordStore.openRecordStore("E", false);
            RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
            exists = enumeration.numRecords() > 0;
            recordStore.closeRecordStore();
            recordStore = null;
            System.gc();
        } catch (Exception err) {
            exists = false;
        }
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception ignore) {
            }
        }
        recordStore = null;
        System.gc();
        return exists;
    }
}
