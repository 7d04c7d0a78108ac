/*
 * Saves twice to record store "B" through a MemoryRecordStoreManager whose free space the static
 * full flag can force to zero, then reads the store back to check that the second save, made with
 * no space, left the first one's score in place.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.app.Common;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

/** Record stores in memory, on a phone whose storage can be made full. */
public class SaveManagerTest {
    private static boolean full;

    @Test
    public void aSaveThatFindsTheStorageFullKeepsThePreviousSave() throws Exception {
        TestDevice.start();
        Common phone = new Common(DeviceImpl.getEmulatorContext());
        MemoryRecordStoreManager stores = new MemoryRecordStoreManager() {
            public int getSizeAvailable(RecordStoreImpl store) {
                // While full is set, every store reports zero bytes free; otherwise the in-memory
                // default answers.
                return full ? 0 : super.getSizeAvailable(store);
            }
        };
        stores.init(phone);
        phone.setRecordStoreManager(stores);
        Sprite s = new Sprite(Image.createImage(320, 20), 20, 20);
        // A player built as in PlayerTest sits in MainCanvas.player before saving.
        MainCanvas.player = new Player(2, 70, 70, s, s, s, s, s, s, s, s, s, s, s, s, s, s);

        GameHud.score = 100;
        new SaveManager().saveGame("B");
        full = true;
        GameHud.score = 200;
        new SaveManager().saveGame("B");

        // false keeps the store from being created, so the open fails unless the first save made
        // it.
        RecordStore saved = RecordStore.openRecordStore("B", false);
        byte[] record = saved.enumerateRecords(null, null, false).nextRecord();
        saved.closeRecordStore();
        // The record opens with the score as an int, so reading 100, not 200, shows the
        // full-storage save overwrote nothing.
        assertEquals(100, new DataInputStream(new ByteArrayInputStream(record)).readInt());
    }
}
