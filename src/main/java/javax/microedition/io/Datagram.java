package javax.microedition.io;

/**
 * A datagram's buffer and its address (datagram://host:port).
 */
public interface Datagram {

	String getAddress();

	void setAddress(String addr);

	byte[] getData();

	int getOffset();

	int getLength();

	void setLength(int len);

	void setData(byte[] buffer, int offset, int len);
}
