package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Makes and sends messages.
 */
public interface MessageConnection extends Connection {

	String TEXT_MESSAGE = "text";
	String BINARY_MESSAGE = "binary";

	/**
	 * @return a new message of the type, addressed to this connection's address
	 */
	Message newMessage(String type);

	Message newMessage(String type, String address);

	void send(Message msg) throws IOException;
}
