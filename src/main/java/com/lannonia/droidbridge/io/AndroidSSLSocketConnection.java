package com.lannonia.droidbridge.io;

import java.io.IOException;

import javax.microedition.io.SecureConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * A client stream socket over TLS, checked against the platform's trusted certificates.
 */
public class AndroidSSLSocketConnection extends AndroidSocketConnection implements SecureConnection {

	public AndroidSSLSocketConnection(String name, String host, int port) throws IOException {
		super(SSLSocketFactory.getDefault().createSocket(host, port));
	}
}
