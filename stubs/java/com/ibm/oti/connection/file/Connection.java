/* Stands in for the handset: J9's file connection, on the host's files. */
package com.ibm.oti.connection.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Connection implements javax.microedition.io.Connection {

	private File file;

	/** @param path the part of a file: URL after the scheme, //host/dir/name */
	public javax.microedition.io.Connection setParameters2(String path, int mode, boolean timeouts) throws IOException {
		if (!path.startsWith("//"))
			throw new IOException("Invalid file URL: file:" + path);
		file = new File(path.substring(path.indexOf('/', 2)));
		return this;
	}

	public InputStream openInputStream() throws IOException {
		return new FileInputStream(file);
	}

	public OutputStream openOutputStream() throws IOException {
		return new FileOutputStream(file);
	}

	public void close() {
	}
}
