/*
 * Hands out record ids one at a time, in a fixed order.
 */
package javax.microedition.rms;

public interface RecordEnumeration {

	int nextRecordId() throws InvalidRecordIDException;
}
