import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Opens the game's record store. The first run adds its two records, both empty: record 1 for
 * the five top scores, record 2 for the player's name.
 */
public class Startup {

    static final int SCORES = 1;
    static final int PLAYER = 2;
    static RecordStore store;

    public static void init() {
        try {
            store = RecordStore.openRecordStore("Hyperfactory", true);
            if (store.getNumRecords() == 0) {
                store.addRecord(null, 0, 0);
                store.addRecord(null, 0, 0);
            }
        } catch (RecordStoreException e) {
            System.out.println("rms error....");
        }
    }

    /**
     * Replaces one record; a failed write keeps the old one.
     */
    static void save(int record, byte[] data) {
        try {
            store.setRecord(record, data, 0, data.length);
        } catch (RecordStoreException e) {
            System.out.println("rms error....");
        }
    }
}
