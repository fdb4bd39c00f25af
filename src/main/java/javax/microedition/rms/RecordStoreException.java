/*
 * Checked base exception for record store failures; the subclasses name the missing store or
 * record.
 */
package javax.microedition.rms;

public class RecordStoreException extends Exception {

	public RecordStoreException() {
	}

	public RecordStoreException(String message) {
		super(message);
	}
}
