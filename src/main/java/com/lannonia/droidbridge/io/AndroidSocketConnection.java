/*
 * Carries a TCP client connection whose streams come straight from one java.net Socket. The public
 * constructor connects at once, and the protected one wraps a socket that is already connected, as
 * server accepts and the TLS subclass need. Closing the connection closes the socket and with it
 * any stream already opened.
 */
package com.lannonia.droidbridge.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.microedition.io.SocketConnection;

/**
 * A client stream socket over java.net.
 */
public class AndroidSocketConnection implements SocketConnection {
	protected final Socket socket;

	public AndroidSocketConnection(String name, String host, int port) throws IOException {
		// The Socket constructor connects right away, so an unknown or unreachable host fails here
		// with an IOException.
		this(new Socket(host, port));
	}

	/**
	 * Wraps a socket that is already connected.
	 */
	protected AndroidSocketConnection(Socket socket) {
		this.socket = socket;
	}

	public String getAddress() throws IOException {
		// Gives the remote peer's address; the local side is reported only by port.
		return socket.getInetAddress().getHostAddress();
	}

	public int getPort() throws IOException {
		return socket.getPort();
	}

	public int getLocalPort() throws IOException {
		return socket.getLocalPort();
	}

	public InputStream openInputStream() throws IOException {
		// Each call gives the socket's one input stream, and closing it closes the whole socket.
		return socket.getInputStream();
	}

	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	public OutputStream openOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	public void close() throws IOException {
		socket.close();
	}
}
