/*
 * Keeps a store's records in a TreeMap from id to bytes and rewrites the whole file after every
 * add or set. openRecordStore turns the name into a URL-encoded file name in the activity's files
 * directory. It shares one instance per file through sOpenStores and counts the openings. When
 * closeRecordStore brings the count to zero it drops the instance, and checkOpen then fails every
 * record call on it. Record bytes are copied on the way in and on the way out.
 */
package javax.microedition.rms;

import com.lannonia.droidbridge.app.MIDLetManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A MIDP record store, kept in one file in the app's private storage. Records are numbered from
 * 1; every change is written to the file at once.
 */
public class RecordStore {

	// the open record stores, by file
	private static final Map<File, RecordStore> sOpenStores = new HashMap<File, RecordStore>();

	private final File mFile;
	/**
	 * Sorted by id, so save, load and an enumeration without a comparator all go in ascending id
	 * order.
	 */
	private final TreeMap<Integer, byte[]> mRecords = new TreeMap<Integer, byte[]>();
	/**
	 * Only ever grows, and it is saved with the records, so an id is not handed out twice.
	 */
	private int mNextRecordId = 1;
	/**
	 * Number of openRecordStore calls not yet matched by closeRecordStore; zero means closed.
	 */
	private int mOpenCount;

	private RecordStore(File file) {
		mFile = file;
	}

	public static RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary)
			throws RecordStoreException {
		File file;
		try {
			// URL-encoding keeps any name inside one file name: "my scores/1" becomes
			// "rms-my+scores%2F1".
			file = new File(MIDLetManager.getInstance().getActivity().getFilesDir(),
					"rms-" + URLEncoder.encode(recordStoreName, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a standard Java charset, so this only satisfies the checked exception.
			throw new RecordStoreException(e.toString());
		}
		// The lookup, load and count change share one lock, so two threads opening one name get
		// one instance.
		synchronized (sOpenStores) {
			RecordStore store = sOpenStores.get(file);
			if (store == null) {
				store = new RecordStore(file);
				// An existing file is read even when createIfNecessary is true; a new store is
				// written at once so that the file exists.
				if (file.exists()) {
					store.load();
				} else if (createIfNecessary) {
					store.save();
				} else {
					// A failed open, like a failed load, adds nothing to sOpenStores.
					throw new RecordStoreNotFoundException("No record store " + recordStoreName);
				}
				sOpenStores.put(file, store);
			}
			// Every open, first or repeated, raises the count, and each needs its own
			// closeRecordStore.
			store.mOpenCount++;
			return store;
		}
	}

	/**
	 * Closes this opening of the store; the store is closed when every opening is.
	 */
	public void closeRecordStore() throws RecordStoreException {
		// Locks sOpenStores because the shared map may change; a close beyond the number of opens
		// fails in checkOpen.
		synchronized (sOpenStores) {
			checkOpen();
			if (--mOpenCount == 0) {
				sOpenStores.remove(mFile);
			}
		}
	}

	public synchronized int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
		checkOpen();
		// The id is taken before save runs; if save throws, the record stays in memory and the
		// counter stays advanced.
		int id = mNextRecordId++;
		// Stores a copy of numBytes bytes from offset, so later changes to the caller's array do
		// not reach the store.
		mRecords.put(id, copy(data, offset, numBytes));
		save();
		return id;
	}

	public synchronized void setRecord(int recordId, byte[] newData, int offset, int numBytes)
			throws RecordStoreException {
		checkOpen();
		checkRecord(recordId);
		// Keeps the id and replaces the bytes; checkRecord rejects ids that were never added.
		mRecords.put(recordId, copy(newData, offset, numBytes));
		save();
	}

	public synchronized byte[] getRecord(int recordId) throws RecordStoreException {
		checkOpen();
		checkRecord(recordId);
		byte[] data = mRecords.get(recordId);
		// A copy, so the caller cannot change the stored record.
		return copy(data, 0, data.length);
	}

	/**
	 * Enumerates the ids of the records the filter accepts (all if null), in the comparator's
	 * order (ascending ids if null). The enumeration is a snapshot: keepUpdated is not followed.
	 */
	public synchronized RecordEnumeration enumerateRecords(RecordFilter filter,
			final RecordComparator comparator, boolean keepUpdated) throws RecordStoreException {
		checkOpen();
		// The TreeMap yields ids in ascending order, which is the final order when no comparator
		// is given.
		final List<Integer> ids = new ArrayList<Integer>();
		for (Map.Entry<Integer, byte[]> e : mRecords.entrySet()) {
			if (filter == null || filter.matches(e.getValue())) {
				ids.add(e.getKey());
			}
		}
		if (comparator != null) {
			Collections.sort(ids, new Comparator<Integer>() {
				public int compare(Integer a, Integer b) {
					// The comparator is given the stored arrays themselves, not copies, while the
					// store's lock is held.
					return comparator.compare(mRecords.get(a), mRecords.get(b));
				}
			});
		}
		// Holds only the id list, so records added after this call are never returned.
		return new RecordEnumeration() {
			private int mNext;

			public int nextRecordId() throws InvalidRecordIDException {
				if (mNext >= ids.size()) {
					throw new InvalidRecordIDException("No more records");
				}
				return ids.get(mNext++);
			}
		};
	}

	private void checkOpen() throws RecordStoreException {
		// Zero after the last close, so a reference kept past that point fails here.
		if (mOpenCount <= 0) {
			throw new RecordStoreException("The record store is not open");
		}
	}

	private void checkRecord(int recordId) throws InvalidRecordIDException {
		if (!mRecords.containsKey(recordId)) {
			throw new InvalidRecordIDException("No record " + recordId);
		}
	}

	private static byte[] copy(byte[] data, int offset, int numBytes) {
		byte[] copy = new byte[numBytes];
		// Zero bytes gives an empty array without reading data, so data may then be null; a
		// negative numBytes makes the new array throw.
		if (numBytes > 0) {
			System.arraycopy(data, offset, copy, 0, numBytes);
		}
		return copy;
	}

	/*
	 * File: the next record id, the record count, then each record's id, length and bytes.
	 */
	private void load() throws RecordStoreException {
		// A truncated file ends in EOFException from readInt or readFully, which is reported as
		// RecordStoreException.
		try (DataInputStream in = new DataInputStream(new FileInputStream(mFile))) {
			mNextRecordId = in.readInt();
			for (int n = in.readInt(); n > 0; n--) {
				int id = in.readInt();
				// The length comes from the file, and readFully reads exactly that many bytes.
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				mRecords.put(id, data);
			}
		} catch (IOException e) {
			throw new RecordStoreException("Cannot read " + mFile + ": " + e);
		}
	}

	private void save() throws RecordStoreException {
		// FileOutputStream truncates the file first. One 3-byte record with id 1 and next id 2 is
		// written as 4 + 4 + 4 + 4 + 3 = 19 bytes.
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(mFile))) {
			out.writeInt(mNextRecordId);
			out.writeInt(mRecords.size());
			for (Map.Entry<Integer, byte[]> e : mRecords.entrySet()) {
				out.writeInt(e.getKey());
				out.writeInt(e.getValue().length);
				out.write(e.getValue());
			}
		} catch (IOException e) {
			throw new RecordStoreException("Cannot write " + mFile + ": " + e);
		}
	}
}
