/*
 * Saves and loads Java-serialized objects, one object per file, in the app's private files
 * directory, or reads one from a bundled asset. Each failure is printed and swallowed, so a save
 * can fail silently and a load returns null.
 */
package com.dortevio.cd.sales.client2.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class StoreUtils {
	/**
	 * Overwrites any existing file of that name; obj must be serializable or the write fails.
	 */
	public static void saveObjectToFile(Context context, Object obj, String fileName) {
		File dir = context.getFilesDir();
		File file = new File(dir, fileName);
		Debug.log(dir.getPath());
		try {
			try (FileOutputStream fo = new FileOutputStream(file);
					ObjectOutputStream objectOutputStream = new ObjectOutputStream(fo)) {
				objectOutputStream.writeObject(obj);
				objectOutputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Object fetchObjectFromFile(Context context, String fileName) {
		File dir = context.getFilesDir();
		File file = new File(dir, fileName);
		try {
			try (FileInputStream fi = new FileInputStream(file);
					ObjectInputStream objectinputStream = new ObjectInputStream(fi)) {
				return objectinputStream.readObject();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same as fetchObjectFromFile, but the stream comes from the app's assets, which are
	 * read-only.
	 */
	public static Object fetchObjectFromAssetsFile(Context context, String fileName) {
    	try {
			try (InputStream is = context.getAssets().open(fileName);
					ObjectInputStream objectinputStream = new ObjectInputStream(is)) {
				return objectinputStream.readObject();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }
}
