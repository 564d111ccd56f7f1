/*
 * Stands in for the handset: J9's HTTP connection, sending an HTTP/1.0 GET over
 * a socket (java.net's HTTP clients drop a Proxy-Authorization header).
 */
package com.ibm.oti.connection.http;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Connection implements javax.microedition.io.Connection {

	private final Map<String, String> requestProperties = new LinkedHashMap<>();
	private URL url;
	private Socket socket;
	private InputStream response;
	private int responseCode;

	public void setRequestProperty(String key, String value) throws IOException {
		if (socket != null)
			throw new IOException("Already connected");
		requestProperties.put(key, value);
	}

	/** @param spec the part of an http: URL after the scheme, //host:port/path */
	public javax.microedition.io.Connection setParameters2(String spec, int mode, boolean timeouts) throws IOException {
		url = new URL("http:" + spec);
		return this;
	}

	/** Sends the GET with the kept request properties, once, and reads the response's head. */
	private InputStream send() throws IOException {
		if (socket == null) {
			socket = new Socket(url.getHost(), url.getPort() == -1 ? 80 : url.getPort());
			StringBuilder request = new StringBuilder("GET " + (url.getFile().isEmpty() ? "/" : url.getFile())
					+ " HTTP/1.0\r\nHost: " + url.getAuthority() + "\r\n");
			requestProperties.forEach((key, value) -> request.append(key).append(": ").append(value).append("\r\n"));
			socket.getOutputStream().write(request.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
			response = new BufferedInputStream(socket.getInputStream());
			responseCode = Integer.parseInt(readLine().split(" ")[1]);
			while (!readLine().isEmpty())
				;
		}
		return response;
	}

	private String readLine() throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c; (c = response.read()) != '\n';) {
			if (c == -1)
				throw new EOFException("Response ends in its head");
			if (c != '\r')
				line.append((char) c);
		}
		return line.toString();
	}

	public InputStream openInputStream() throws IOException {
		return send();
	}

	public int getResponseCode() throws IOException {
		send();
		return responseCode;
	}

	public void close() throws IOException {
		if (socket != null)
			socket.close();
	}
}
