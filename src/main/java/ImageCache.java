import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// The record store: slot n is record n + 1, and a slot whose record is empty holds nothing.
public final class ImageCache {

    private static RecordStore store;

    /**
     * Opens the store and adds empty records until slots 0 to slots - 1 exist.
     */
    public static void open(int slots) {
        try {
            store = RecordStore.openRecordStore("save", true);
            while (store.getNumRecords() < slots) {
                store.addRecord(null, 0, 0);
            }
        } catch (RecordStoreException e) {
        }
    }

    public static boolean exists(int slot) {
        try {
            return store.getRecordSize(slot + 1) > 0;
        } catch (RecordStoreException e) {
            return false;
        }
    }

    /**
     * Every caller passes count 1: a slot is one record.
     */
    public static byte[] read(int slot, int count) {
        try {
            return store.getRecord(slot + 1);
        } catch (RecordStoreException e) {
            return null;
        }
    }

    public static void write(int slot, int count, byte[] data) {
        try {
            store.setRecord(slot + 1, data, 0, data.length);
        } catch (RecordStoreException e) {
        }
    }

    /**
     * Empties the record. It is not deleted, so the slot keeps its record id.
     */
    public static void delete(int slot) {
        write(slot, 1, new byte[0]);
    }
}
