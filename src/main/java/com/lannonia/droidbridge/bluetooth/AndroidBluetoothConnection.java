/*
 * Wraps a BluetoothSocket that is already connected as a MIDP StreamConnection. The stream methods
 * hand back the socket's own streams. The Data variants wrap those same streams, and close()
 * closes the socket.
 */
package com.lannonia.droidbridge.bluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

/**
 * A connected btspp client: the streams of an RFCOMM socket.
 */
public class AndroidBluetoothConnection implements StreamConnection {
	private final BluetoothSocket socket;

	/**
	 * Package-private, because only AndroidBluetoothManager builds it, and only after
	 * socket.connect() has returned.
	 */
	AndroidBluetoothConnection(BluetoothSocket socket) {
		this.socket = socket;
	}

	public InputStream openInputStream() throws IOException {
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
