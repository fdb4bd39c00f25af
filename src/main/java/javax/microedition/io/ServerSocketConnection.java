package javax.microedition.io;

import java.io.IOException;

/**
 * A server socket that hands each accepted client over as a stream connection.
 */
public interface ServerSocketConnection extends StreamConnectionNotifier {

	String getLocalAddress() throws IOException;

	int getLocalPort() throws IOException;
}
