/*
 * Accepts incoming TCP clients on a local port and hands each one over as a stream connection.
 * Accepted clients use the same socket connection class as outgoing ones.
 */
package com.lannonia.droidbridge.io;

import java.io.IOException;
import java.net.ServerSocket;

import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.StreamConnection;

/**
 * A server socket (socket://:port); without a port the system picks a free one.
 */
public class AndroidServerSocketConnection implements ServerSocketConnection {
	private final ServerSocket serverSocket;

	public AndroidServerSocketConnection(String name, int port) throws IOException {
		// A negative port becomes 0, which makes ServerSocket bind any free port, so -1 turns into
		// a system-chosen port that getLocalPort then reports.
		serverSocket = new ServerSocket(port < 0 ? 0 : port);
	}

	public StreamConnection acceptAndOpen() throws IOException {
		// Blocks until a client connects; closing the returned connection closes only that
		// client's socket, not this listener.
		return new AndroidSocketConnection(serverSocket.accept());
	}

	public String getLocalAddress() throws IOException {
		// The socket is bound to the wildcard address, so this gives that address rather than one
		// of the device's interfaces.
		return serverSocket.getInetAddress().getHostAddress();
	}

	public int getLocalPort() throws IOException {
		return serverSocket.getLocalPort();
	}

	public void close() throws IOException {
		serverSocket.close();
	}
}
