package com.si.notification.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Id of this installation: made once, kept in a file of the app, and read back after that.
 */
public class Installation {

	private static final String INSTALLATION = "INSTALLATION";

	/**
	 * Synchronized so two first calls cannot both create the file. The id is a random UUID string
	 * of 36 characters, the same on every later call while the file exists.
	 */
	public static synchronized String id(Context context) {
		File installation = new File(context.getFilesDir(), INSTALLATION);
		try {
			if (!installation.exists()) {
				FileOutputStream out = new FileOutputStream(installation);
				out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
				out.close();
			}
			RandomAccessFile f = new RandomAccessFile(installation, "r");
			byte[] bytes = new byte[(int) f.length()];
			f.readFully(bytes);
			f.close();
			return new String(bytes, "UTF-8");
		} catch (IOException e) {
			// IO failures come out as unchecked exceptions, so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}
}
