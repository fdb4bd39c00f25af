/*
 * Wraps one java.io.File as a MIDP FileConnection: existence, creation, deletion and streams all
 * act directly on that path. The connection holds no open handle of its own, so close() has
 * nothing to release and each stream it hands out is closed by its caller.
 */
package com.lannonia.droidbridge.device.android.file;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.file.FileConnection;

/**
 * A connection to one file; writing replaces the file's content.
 */
public class AndroidFileConnection implements FileConnection {
	private final File file;

	AndroidFileConnection(File file) {
		this.file = file;
	}

	public boolean exists() {
		return file.exists();
	}

	public void create() throws IOException {
		// Missing parent folders are made first; createNewFile then returns false when the file
		// already exists, and that is turned into an IOException.
		file.getParentFile().mkdirs();
		if (!file.createNewFile()) {
			throw new IOException("file exists: " + file.getName());
		}
	}

	public void delete() throws IOException {
		if (!file.delete()) {
			throw new IOException("cannot delete " + file.getName());
		}
	}

	public InputStream openInputStream() throws IOException {
		return new FileInputStream(file);
	}

	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	public OutputStream openOutputStream() throws IOException {
		// FileOutputStream without append truncates the file, so a write replaces the whole
		// content.
		return new FileOutputStream(file);
	}

	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	public void close() throws IOException {
	}
}
