/*
 * Thrown for a record id not in the store, or when an enumeration is exhausted.
 */
package javax.microedition.rms;

public class InvalidRecordIDException extends RecordStoreException {

	public InvalidRecordIDException(String message) {
		super(message);
	}
}
