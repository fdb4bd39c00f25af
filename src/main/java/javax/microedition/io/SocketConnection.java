/*
 * Adds the remote address and port and the local port to a stream connection.
 */
package javax.microedition.io;

import java.io.IOException;

/**
 * A client stream socket.
 */
public interface SocketConnection extends StreamConnection {

	String getAddress() throws IOException;

	int getPort() throws IOException;

	int getLocalPort() throws IOException;
}
