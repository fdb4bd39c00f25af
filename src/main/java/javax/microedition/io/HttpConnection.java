/*
 * Gives an HTTP request, its method and headers, and its response status and headers, on top of a
 * content stream.
 */
package javax.microedition.io;

import java.io.IOException;

/**
 * An HTTP request and its response.
 */
public interface HttpConnection extends ContentConnection {

	String HEAD = "HEAD";
	String GET = "GET";
	String POST = "POST";

	int HTTP_OK = 200;
	int HTTP_NOT_FOUND = 404;

	String getURL();

	void setRequestMethod(String method) throws IOException;

	void setRequestProperty(String key, String value) throws IOException;

	/**
	 * In the java.net-backed class, asking for the status is what sends the request.
	 */
	int getResponseCode() throws IOException;

	String getHeaderField(String name) throws IOException;
}
