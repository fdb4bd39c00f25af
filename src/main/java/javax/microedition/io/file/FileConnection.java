package javax.microedition.io.file;

import java.io.IOException;

import javax.microedition.io.StreamConnection;

/**
 * A connection to one file.
 */
public interface FileConnection extends StreamConnection {

	boolean exists();

	/**
	 * Creates the file, empty; throws IOException if it already exists.
	 */
	void create() throws IOException;

	void delete() throws IOException;
}
