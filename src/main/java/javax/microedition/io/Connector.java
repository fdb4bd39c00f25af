/*
 * Opens a connection for a URL by handing it to the connection factory, with a read, write or both
 * access mode.
 */
package javax.microedition.io;

import java.io.IOException;

import com.lannonia.droidbridge.io.ConnectionFactory;

/**
 * Opens connections by URL; the protocol prefix picks the kind.
 */
public class Connector {

	public static final int READ = 1;
	public static final int WRITE = 2;
	/**
	 * The two flags combined: READ | WRITE is 1 | 2 = 3.
	 */
	public static final int READ_WRITE = 3;

	private Connector() {
	}

	public static Connection open(String name) throws IOException {
		// With no mode given, both reading and writing are asked for.
		return open(name, READ_WRITE);
	}

	public static Connection open(String name, int mode) throws IOException {
		return ConnectionFactory.openConnection(name, mode);
	}
}
