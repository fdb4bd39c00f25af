package javax.microedition.io;

/**
 * A stream connection whose content has a type and a length.
 */
public interface ContentConnection extends StreamConnection {

	String getType();

	/**
	 * @return the content length, or -1 if unknown
	 */
	long getLength();
}
