/*
 * Wraps one record store handle. open closes any handle already held and then opens the named
 * store, creating it if absent, while close and deleteStore release it. Record IDs are checked
 * against 1..getNumRecords before reads or writes, and failures in open and close are logged or
 * ignored rather than thrown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStoreException;

public final class RecordStore {
    private javax.microedition.rms.RecordStore recordStore;

    public final void open(final String s) {
        try {
            if (this.recordStore != null) {
                this.recordStore.closeRecordStore();
            }
            this.recordStore = javax.microedition.rms.RecordStore.openRecordStore(s, true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void close() {
        try {
            if (this.recordStore != null) {
                this.recordStore.closeRecordStore();
            }
            this.recordStore = null;
        }
        catch (Exception ex) {
        }
    }

    public final boolean hasRecord(final int n) throws RecordStoreException {
        // Record IDs start at 1, so zero, negative IDs and a closed store all report false.
        return this.recordStore != null && n > 0 && n <= this.recordStore.getNumRecords();
    }

    public final void saveRecord(final int n, final byte[] array, final int n2, final int n3) throws RecordStoreException {
        // An existing ID is overwritten; otherwise the data is appended as a new record, which
        // gets the store's next ID rather than n. Only the first n3 bytes from index 0 are
        // written.
        if (this.hasRecord(n)) {
            this.recordStore.setRecord(n, array, 0, n3);
        } else if (this.recordStore != null) {
            this.recordStore.addRecord(array, 0, n3);
            this.recordStore.getNumRecords();
        }
    }

    public final DataInputStream openInputStream(final int n) throws RecordStoreException {
        // Reads record 1 and returns null when the store is closed, that record is missing or its
        // data is null.
        if (this.hasRecord(1)) {
            final byte[] record = this.recordStore.getRecord(1);
            if (record == null) {
                return null;
            }
            return new DataInputStream(new ByteArrayInputStream(record));
        }
        System.out.println("is not exits " + 1);
        return null;
    }

    public final byte[] getRecord(final int i) throws RecordStoreException {
        if (this.hasRecord(i)) {
            return this.recordStore.getRecord(i);
        }
        return null;
    }

    public final boolean deleteStore(final String rms_name) {
        try {
            System.out.println("deleteRMS rms_name : " + rms_name);
            if (this.recordStore != null) {
                this.recordStore.closeRecordStore();
            }
            // The handle is closed before deleting, and the field is set to null on every path out
            // of the method.
            javax.microedition.rms.RecordStore.deleteRecordStore(rms_name);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // One retry of close and delete; only when this also fails does the method return
            // false.
            try {
                if (this.recordStore != null) {
                    this.recordStore.closeRecordStore();
                }
                javax.microedition.rms.RecordStore.deleteRecordStore(rms_name);
            }
            catch (Exception ignored) {
                this.recordStore = null;
                return false;
            }
        }
        this.recordStore = null;
        return true;
    }
}
