package javax.microedition.io;

/**
 * A client stream socket over TLS.
 */
public interface SecureConnection extends SocketConnection {
}
