/* Stands in for the handset: J9's HTTP connection, sent through java.net. */
package com.ibm.oti.connection.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class Connection implements javax.microedition.io.Connection {

	private final Map<String, String> requestProperties = new LinkedHashMap<>();
	private URL url;
	private HttpURLConnection http;

	public void setRequestProperty(String key, String value) throws IOException {
		if (http != null)
			throw new IOException("Already connected");
		requestProperties.put(key, value);
	}

	/** @param spec the part of an http: URL after the scheme, //host:port/path */
	public javax.microedition.io.Connection setParameters2(String spec, int mode, boolean timeouts) throws IOException {
		url = new URL("http:" + spec);
		return this;
	}

	/** Sends the GET with the kept request properties, once. */
	private HttpURLConnection send() throws IOException {
		if (http == null) {
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			requestProperties.forEach(connection::setRequestProperty);
			connection.connect();
			http = connection;
		}
		return http;
	}

	public InputStream openInputStream() throws IOException {
		return send().getInputStream();
	}

	public int getResponseCode() throws IOException {
		return send().getResponseCode();
	}

	public void close() {
		if (http != null)
			http.disconnect();
	}
}
