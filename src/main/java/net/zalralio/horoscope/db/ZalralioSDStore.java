/*
 * Stores one Java-serialized object per file in a folder on external storage, with an optional
 * .nomedia marker. store writes to a temporary file and then replaces the stored one. retrieve
 * reads it back through a stream that resolves only java.lang, java.util, app-package classes and
 * primitive arrays and refuses proxy classes, falling back to a default on any failure. The folder
 * is resolved and created on each call.
 */
package net.zalralio.horoscope.db;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import net.zalralio.horoscope.util.LogUtils;

public class ZalralioSDStore<T> {
	private String fileName;
	private String folderName;

	/**
	 * folderName is appended straight after the storage root path with no separator, so "/cache"
	 * names a subfolder of the root.
	 */
	public ZalralioSDStore(String fileName, String folderName, boolean useNoMedia) {
		this.fileName = fileName;
		this.folderName = folderName;
		if (useNoMedia)
			createNoMediaFile();
	}

	/**
	 * Failures creating the marker are ignored.
	 */
	private void createNoMediaFile() {
		File nomedia = new File(this.getLocalStore(), ".nomedia");
		if (!nomedia.exists()) {
			try {
				nomedia.createNewFile();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public T retrieve(T def) {
		Object result = null;
		
		try {
			FileInputStream file_in =
					new FileInputStream(getLocalStore().getAbsolutePath()+File.separator+ fileName);
			
			try {
				ObjectInputStream obj_in = new ObjectInputStream(file_in) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc)
							throws IOException, ClassNotFoundException {
						// This runs for every class descriptor in the stream, nested element
						// classes included, so each class in a stored object graph must pass.
						if (!isStorableClass(desc.getName(), "net.zalralio.horoscope."))
							throw new InvalidClassException(desc.getName(), "Unexpected class in stored data");
						return super.resolveClass(desc);
					}

					@Override
					protected Class<?> resolveProxyClass(String[] interfaces)
							throws IOException, ClassNotFoundException {
						throw new InvalidClassException("Proxy classes are not supported in stored data");
					}
				};
				result = obj_in.readObject();
			} finally {
				// Closing file_in also releases the stream that obj_in reads from.
				file_in.close();
			}
		} catch (Exception e) {
			LogUtils.sError("Retrieve Exception Error: " + e.getMessage());
		}
		
		return (result != null) ? (T)result : def;
	}

	/**
	 * Array names such as "[[Ljava.util.List;" lose their brackets and their L...; wrapper before
	 * the prefix check. A one-letter element, as in "[I", is a primitive array and is accepted.
	 * Besides Java's own, only classes of appPackage are accepted.
	 */
	public static boolean isStorableClass(String name, String appPackage) {
		String n = name;
		boolean isArray = false;
		while (n.startsWith("[")) {
			n = n.substring(1);
			isArray = true;
		}
		if (isArray) {
			if (n.length() == 1)
				return true;
			if (n.startsWith("L") && n.endsWith(";"))
				n = n.substring(1, n.length() - 1);
		}
		// Plain string prefixes, so subpackages pass too: "java.util.concurrent.X" is accepted,
		// "com.example.X" is not.
		return n.startsWith("java.lang.") || n.startsWith("java.util.")
				|| n.startsWith(appPackage);
	}

	/**
	 * Errors are logged and swallowed, so the caller cannot tell whether the write succeeded.
	 */
	public void store(T element) {
		try {
			File f = new File(getLocalStore(),fileName);
			// Written whole to a temporary file first, so a failed write keeps the stored file.
			File temp = new File(getLocalStore(), fileName + ".tmp");
			
			FileOutputStream file_out =
					new FileOutputStream(temp);

			try {
				ObjectOutputStream obj_out = new ObjectOutputStream(file_out);
				// If this throws, the stored file is untouched and the partial temporary file
				// stays behind.
				obj_out.writeObject(element);
			} finally {
				file_out.close();
			}
			
			// The results of delete and renameTo are not checked.
			if (f.exists()) f.delete();
			temp.renameTo(f);
		} catch (Exception e) {
			LogUtils.sError("Store Exception Error: " + e.getMessage());
		}
	}

	private File getLocalStore() {
		File SDCardRoot = Environment.getExternalStorageDirectory();
		File f = new File(SDCardRoot.getPath() + folderName);

		if (!f.exists()) {
			// mkdir creates only the last folder level, and its result is not checked.
			f.mkdir();
		}

		return f;
	}
}
