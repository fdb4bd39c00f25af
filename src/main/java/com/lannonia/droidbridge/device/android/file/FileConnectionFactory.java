package com.lannonia.droidbridge.device.android.file;

import com.lannonia.droidbridge.app.MIDLetManager;

import java.io.File;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.file.FileConnection;

/**
 * Opens file://$ROOT$/relative/path connections to files under the app's own storage
 * (the running suite's activity's files folder).
 */
public class FileConnectionFactory {
	private static final String ROOT_PREFIX = "file://$ROOT$/";
	private static final FileConnectionFactory INSTANCE = new FileConnectionFactory();

	public static FileConnectionFactory getInstance() {
		return INSTANCE;
	}

	public FileConnection createConnection(String name, int mode) throws IOException {
		if (!name.startsWith(ROOT_PREFIX)) {
			throw new ConnectionNotFoundException("file URL must start with " + ROOT_PREFIX + ": " + name);
		}
		File root = MIDLetManager.getInstance().getActivity().getFilesDir();
		return new AndroidFileConnection(new File(root, name.substring(ROOT_PREFIX.length())));
	}
}
