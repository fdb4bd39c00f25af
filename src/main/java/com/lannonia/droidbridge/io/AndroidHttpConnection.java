package com.lannonia.droidbridge.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.io.HttpConnection;

/**
 * An HTTP connection over java.net, so the JVM's proxy settings apply.
 * The request is sent when the response or a stream is first asked for.
 */
public class AndroidHttpConnection implements HttpConnection {
	private final String url;
	private final HttpURLConnection connection;
	private boolean streamOpened;
	/** the whole body, when it was read ahead to learn its length */
	private byte[] body;

	public AndroidHttpConnection(String url) throws IOException {
		this.url = url;
		connection = (HttpURLConnection) new URL(url).openConnection();
	}

	public String getURL() {
		return url;
	}

	public void setRequestMethod(String method) throws IOException {
		connection.setRequestMethod(method);
	}

	public void setRequestProperty(String key, String value) throws IOException {
		connection.setRequestProperty(key, value);
	}

	public int getResponseCode() throws IOException {
		return connection.getResponseCode();
	}

	public String getHeaderField(String name) throws IOException {
		return connection.getHeaderField(name);
	}

	public String getType() {
		return connection.getContentType();
	}

	/**
	 * With the content length hack on, a body whose length the server did not
	 * tell is read ahead here so that its length can be given.
	 */
	public long getLength() {
		long length = connection.getContentLengthLong();
		if (length < 0 && ConnectionFactory.sHttpContentLengthHack && !streamOpened) {
			try {
				if (body == null) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					InputStream in = responseStream();
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					in.close();
					body = out.toByteArray();
				}
				length = body.length;
			}
			catch (IOException e) {
				length = -1;
			}
		}
		return length;
	}

	/**
	 * @return the response body, also for error statuses
	 */
	public InputStream openInputStream() throws IOException {
		streamOpened = true;
		return body != null ? new ByteArrayInputStream(body) : responseStream();
	}

	private InputStream responseStream() throws IOException {
		if (connection.getResponseCode() >= 400) {
			InputStream err = connection.getErrorStream();
			return err != null ? err : new ByteArrayInputStream(new byte[0]);
		}
		return connection.getInputStream();
	}

	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	/**
	 * @return the request body's stream; the request is sent once a response is asked for
	 */
	public OutputStream openOutputStream() throws IOException {
		streamOpened = true;
		connection.setDoOutput(true);
		return connection.getOutputStream();
	}

	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	/**
	 * Streams already opened stay usable until they are closed themselves.
	 */
	public void close() throws IOException {
		if (!streamOpened) {
			connection.disconnect();
		}
	}
}
