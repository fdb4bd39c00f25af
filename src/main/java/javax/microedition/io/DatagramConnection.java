package javax.microedition.io;

import java.io.IOException;

/**
 * Sends and receives datagrams.
 */
public interface DatagramConnection extends Connection {

	/**
	 * @return a datagram of the given size, addressed to this connection's target if it has one
	 */
	Datagram newDatagram(int size) throws IOException;

	Datagram newDatagram(byte[] buf, int size) throws IOException;

	Datagram newDatagram(byte[] buf, int size, String addr) throws IOException;

	void send(Datagram dgram) throws IOException;

	/**
	 * Blocks until a datagram arrives; fills the datagram's buffer, length and sender address.
	 */
	void receive(Datagram dgram) throws IOException;
}
