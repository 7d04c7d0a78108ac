/*
 * Persists game progress in MIDP record stores, one record per store. saveGame serialises the
 * static state of GameHud (score and money), LootTable, UpgradeCatalog, ValueTable, Player, CombatManager and the
 * MainCanvas player into one byte record under a caller-chosen store name. loadGame feeds that
 * record back through readState in exactly the same field order. Two small side stores hold a
 * boolean ("D") and two counters ("E"), and the has...Record methods probe them. Every method
 * opens and closes the one static recordStore handle, so calls must not overlap.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveManager {
    /**
     * Single handle shared by every method; each method opens it, uses it and closes it before
     * returning.
     */
    private static RecordStore recordStore = null;

    /**
     * Writes in a fixed order that readState must mirror field for field; adding, removing or
     * reordering a write without the matching read shifts every later value. Besides the arrays it
     * writes 16 ints, so the record is 64 bytes plus 4 per int array element and ValueTable cell plus
     * 1 per flag.
     */
    private void writeState(DataOutputStream stream) throws IOException {
        try {
            stream.writeInt(GameHud.getScore());
            stream.writeInt(GameHud.getMoney());
            stream.writeInt(LootTable.multiplier);
            stream.writeInt(LootTable.difficulty);

            writeIntArray(UpgradeCatalog.group0Levels, stream);
            writeIntArray(UpgradeCatalog.group1Levels, stream);
            writeIntArray(UpgradeCatalog.group2Levels, stream);
            writeIntArray(UpgradeCatalog.group3Levels, stream);
            writeIntArray(UpgradeCatalog.group4Levels, stream);
            writeIntArray(UpgradeCatalog.group5Levels, stream);

            // Each flag takes one byte; readState reads back exactly UpgradeCatalog.unlocked.length
            // booleans, so the array length must match between save and load.
            for (int i = 0; i < UpgradeCatalog.unlocked.length; i++) {
                stream.writeBoolean(UpgradeCatalog.unlocked[i]);
            }

            // ValueTable is written row by row; readState walks it in the same order, so row lengths
            // at load time decide how the ints are split.
            for (int j = 0; j < ValueTable.values.length; j++) {
                for (int k = 0; k < ValueTable.values[j].length; k++) {
                    stream.writeInt(ValueTable.values[j][k]);
                }
            }

            stream.writeInt(Player.physicalResistance);
            stream.writeInt(Player.acidResistance);
            stream.writeInt(CombatManager.splashDamage);
            stream.writeInt(CombatManager.splashRange);
            stream.writeInt(CombatManager.arcDamage);
            stream.writeInt(CombatManager.arcStunTime);
            stream.writeInt(CombatManager.chargeTime);
            stream.writeInt(CombatManager.maxArcs);

            stream.writeInt(Player.getHealth());

            stream.writeInt(MainCanvas.player.getX());
            stream.writeInt(MainCanvas.player.getY());
            stream.writeInt(MainCanvas.player.getDirection());
        } catch (Exception e) {
            throw new IOException("Error saveGame: " + e);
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
     * The new record takes the place of the old one, so the store holds only one record, which
     * loadGame relies on because it reads whichever record the enumeration returns first. If
     * writing or storing it fails, the previous save stays.
     */
    public final void saveGame(String storeName) {
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            writeState(new DataOutputStream(baos));
            byte[] bytes = baos.toByteArray();
            storeRecord(bytes);
            recordStore.closeRecordStore();
        } catch (Exception err) {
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
        try {
            recordStore = RecordStore.openRecordStore("D", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            out.writeBoolean(flag);
            byte[] bytes = baos.toByteArray();
            storeRecord(bytes);
            recordStore.closeRecordStore();
        } catch (Exception err) {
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
     * Stores MainCanvas.savedScore then the money, an 8-byte record in store "E", in the
     * order loadCounters reads them.
     */
    public final void saveCounters() {
        try {
            recordStore = RecordStore.openRecordStore("E", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            out.writeInt(MainCanvas.savedScore);
            out.writeInt(GameHud.getMoney());
            byte[] bytes = baos.toByteArray();
            storeRecord(bytes);
            recordStore.closeRecordStore();
        } catch (Exception err) {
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
     * Puts bytes in place of the record the open store already holds, or adds them as its first
     * record, so the store keeps one record; if that fails, the earlier record stays.
     */
    private static void storeRecord(byte[] bytes) throws RecordStoreException {
        RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
        if (enumeration.hasNextElement()) {
            recordStore.setRecord(enumeration.nextRecordId(), bytes, 0, bytes.length);
        } else {
            recordStore.addRecord(bytes, 0, bytes.length);
        }
    }

    /**
     * Fills the existing arrays in place, so their current lengths decide how many values each
     * consumes. GameHud is reset before its saved score and money are applied, and
     * CombatManager.resetTargets runs only after its tuning values are restored. When
     * MainCanvas.player is null, the last four ints (health, x, y, direction) stay unread
     * and the player is untouched.
     */
    private static void readState(DataInputStream stream) {
        try {
            GameHud.resetAll();
            int score = stream.readInt();
            int money = stream.readInt();
            GameHud.score = score;
            GameHud.setMoney(money);

            LootTable.multiplier = stream.readInt();
            LootTable.difficulty = stream.readInt();

            for (int i = 0; i < UpgradeCatalog.group0Levels.length; i++) {
                UpgradeCatalog.group0Levels[i] = stream.readInt();
            }
            for (int i = 0; i < UpgradeCatalog.group1Levels.length; i++) {
                UpgradeCatalog.group1Levels[i] = stream.readInt();
            }
            for (int i = 0; i < UpgradeCatalog.group2Levels.length; i++) {
                UpgradeCatalog.group2Levels[i] = stream.readInt();
            }
            for (int i = 0; i < UpgradeCatalog.group3Levels.length; i++) {
                UpgradeCatalog.group3Levels[i] = stream.readInt();
            }
            for (int i = 0; i < UpgradeCatalog.group4Levels.length; i++) {
                UpgradeCatalog.group4Levels[i] = stream.readInt();
            }
            for (int i = 0; i < UpgradeCatalog.group5Levels.length; i++) {
                UpgradeCatalog.group5Levels[i] = stream.readInt();
            }
            for (int i = 0; i < UpgradeCatalog.unlocked.length; i++) {
                UpgradeCatalog.unlocked[i] = stream.readBoolean();
            }

            for (int i = 0; i < ValueTable.values.length; i++) {
                for (int j = 0; j < ValueTable.values[i].length; j++) {
                    ValueTable.values[i][j] = stream.readInt();
                }
            }

            Player.physicalResistance = stream.readInt();
            Player.acidResistance = stream.readInt();
            CombatManager.splashDamage = stream.readInt();
            CombatManager.splashRange = stream.readInt();
            CombatManager.arcDamage = stream.readInt();
            CombatManager.arcStunTime = stream.readInt();
            CombatManager.chargeTime = stream.readInt();
            CombatManager.maxArcs = stream.readInt();
            CombatManager.resetTargets();

            System.out.println("MainCanvas.player: " + MainCanvas.player);

            if (MainCanvas.player != null) {
                MainCanvas.player.setHealth(stream.readInt());
                MainCanvas.player.setX(stream.readInt());
                MainCanvas.player.setY(stream.readInt());
                MainCanvas.player.setDirection(stream.readInt());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens without creating, so a name never saved throws and nothing is loaded. Only the first
     * enumerated record is read.
     */
    public final void loadGame(String storeName) {
        try {
            recordStore = RecordStore.openRecordStore(storeName, false);
            RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
            int id = enumeration.nextRecordId();
            byte[] data = recordStore.getRecord(id);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
            readState(stream);
            recordStore.closeRecordStore();
        } catch (Exception err) {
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
     * If store "E" is missing, savedScore and the money stay as they were; if only the
     * first int is readable, the saved score changes but the money does not.
     */
    public static void loadCounters() {
        try {
            recordStore = RecordStore.openRecordStore("E", false);
            RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
            int id = enumeration.nextRecordId();
            byte[] data = recordStore.getRecord(id);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            MainCanvas.savedScore = in.readInt();
            GameHud.setMoney(in.readInt());
            recordStore.closeRecordStore();
        } catch (Exception err) {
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
