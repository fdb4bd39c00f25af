/*
 * Gives https URLs the HttpsConnection type; all request and response handling is inherited from
 * the HTTP connection.
 */
package com.lannonia.droidbridge.io;

import java.io.IOException;

import javax.microedition.io.HttpsConnection;

/**
 * An HTTPS connection over java.net's HttpsURLConnection.
 */
public class AndroidHttpsConnection extends AndroidHttpConnection implements HttpsConnection {

	public AndroidHttpsConnection(String url) throws IOException {
		super(url);
	}
}
