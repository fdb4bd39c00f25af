package javax.microedition.io;

import java.io.IOException;

/**
 * Waits for incoming connections.
 */
public interface StreamConnectionNotifier extends Connection {

	/**
	 * Blocks until a client connects.
	 */
	StreamConnection acceptAndOpen() throws IOException;
}
