package com.jb.notification;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serialized objects of the notice service: in the app's private files (readSerializeFile /
 * writeSerializeFile) or on the external storage, where they outlive a reinstall
 * (readObjectFile / writeObjectFile, folder GOWeather/notice).
 */
public class FileUtils {
	private static final String TAG = "notice_FileUtils";
	private static final String EXTERNAL_FOLDER = "GOWeather/notice";
	/** The classes of what is kept on the external storage, which other apps can write: a list of package names. */
	private static final List<String> EXTERNAL_CLASSES = Arrays.asList(ArrayList.class.getName());

	/**
	 * @return the object in the app's private file name, null when missing or unreadable
	 */
	public static Object readSerializeFile(String name, Context context) {
		try {
			return readObject(context.openFileInput(name), null);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Writes the object (Serializable) into the app's private file name.
	 */
	public static void writeSerializeFile(String name, Context context, Object object) {
		try {
			writeObject(context.openFileOutput(name, Context.MODE_PRIVATE), object);
		} catch (IOException e) {
			Log.e(TAG, "writeSerializeFile " + name, e);
		}
	}

	/**
	 * @return the object in the external storage file name, null when missing, unreadable, of
	 *         another class than EXTERNAL_CLASSES, or no storage is mounted
	 */
	public static Object readObjectFile(String name) {
		File file = externalFile(name);
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			return readObject(new FileInputStream(file), EXTERNAL_CLASSES);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Writes the object (Serializable) into the external storage file name; nothing happens when
	 * no storage is mounted.
	 */
	public static void writeObjectFile(Object object, String name) {
		File file = externalFile(name);
		if (file == null) {
			return;
		}
		File dir = file.getParentFile();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			Log.e(TAG, "cannot make " + dir);
			return;
		}
		try {
			writeObject(new FileOutputStream(file), object);
		} catch (IOException e) {
			Log.e(TAG, "writeObjectFile " + name, e);
		}
	}

	private static File externalFile(String name) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return new File(new File(Environment.getExternalStorageDirectory(), EXTERNAL_FOLDER), name);
	}

	/**
	 * @param classes the only classes read, or null for any
	 */
	private static Object readObject(InputStream in, final List<String> classes) throws IOException {
		ObjectInputStream ois;
		try {
			ois = new ObjectInputStream(in) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (classes != null && !classes.contains(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "not read from " + EXTERNAL_FOLDER);
					}
					return super.resolveClass(desc);
				}
			};
		} catch (IOException e) {
			in.close();
			throw e;
		}
		try {
			return ois.readObject();
		} catch (ClassNotFoundException e) {
			return null;
		} finally {
			ois.close();
		}
	}

	private static void writeObject(OutputStream out, Object object) throws IOException {
		ObjectOutputStream oos = new ObjectOutputStream(out);
		try {
			oos.writeObject(object);
		} finally {
			oos.close();
		}
	}
}
