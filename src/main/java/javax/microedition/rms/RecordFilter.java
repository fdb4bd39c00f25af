/*
 * Decides from a record's bytes whether enumerateRecords includes it.
 */
package javax.microedition.rms;

public interface RecordFilter {

	boolean matches(byte[] candidate);
}
