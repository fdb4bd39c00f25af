package javax.microedition.io;

import java.io.IOException;

/**
 * Thrown when no connection of the requested kind can be made.
 */
public class ConnectionNotFoundException extends IOException {

	public ConnectionNotFoundException() {
	}

	public ConnectionNotFoundException(String message) {
		super(message);
	}
}
