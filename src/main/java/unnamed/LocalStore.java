package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/*
 LocalStore.java:
 the phone's record store, holding the saved state in its first record
 */
public class LocalStore {
	private RecordStore store;

	private RecordStore open() throws RecordStoreException {
		if (store == null) {
			store = RecordStore.openRecordStore("quabedor", true);
		}
		return store;
	}

	/**
	 * The saved state, or null when nothing was saved yet.
	 */
	public byte[] read() throws RecordStoreException {
		RecordStore rs = open();
		return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
	}

	public void write(byte[] data) throws RecordStoreException {
		RecordStore rs = open();
		if (rs.getNumRecords() > 0) {
			rs.setRecord(1, data, 0, data.length);
		} else {
			rs.addRecord(data, 0, data.length);
		}
	}

	public void close() throws RecordStoreException {
		if (store != null) {
			store.closeRecordStore();
			store = null;
		}
	}
}
