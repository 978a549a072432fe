/*
 * Reads one Java-serialized ImageMeta back from a file.
 */
package com.galvavel.videosafe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;

public class ImageMetaUtil {
	public static ImageMeta getImageMeta(File metaFile) throws StreamCorruptedException, IOException, FileNotFoundException, OptionalDataException, ClassNotFoundException {
		FileInputStream fileInputStream = new FileInputStream(metaFile);
		ObjectInputStream inputStream;
		try {
			// If the header cannot be read, no wrapper owns the file stream yet, so it is closed
			// here before the exception is rethrown.
			inputStream = new ObjectInputStream(fileInputStream);
		} catch (IOException e) {
			fileInputStream.close();
			throw e;
		}
		Object o;
		try {
			o = inputStream.readObject();
		}
		finally {
			// Closing the object stream also closes the underlying file stream.
			inputStream.close();
		}
		// An object of any other type is reported as a ClassNotFoundException naming its class.
		if (!(o instanceof ImageMeta)) {
			throw new ClassNotFoundException("Cannot handle object of type " + o.getClass().getName());
		}
		return (ImageMeta) o;
	}
}
