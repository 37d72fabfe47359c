/*
 * Reads and writes local cache files, using Java serialization for objects and the platform
 * charset for text. Every method closes its stream in finally. Both writers pass the path through
 * create first, which makes the missing parent folders so the FileOutputStream can open.
 */
package com.taobao.common.category.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Local cache files: serialized objects and plain text (platform charset). Writing creates the
 * missing folders.
 */
public class CatIOUtil {

	public static Object readObjectFromFile(String path) throws IOException, ClassNotFoundException {
		// A missing file makes FileInputStream throw FileNotFoundException. Callers cast the
		// object that comes back.
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	public static void writeObjectToFile(String path, Object object) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(create(path)));
		try {
			out.writeObject(object);
		} finally {
			out.close();
		}
	}

	public static void writeStringToFile(String content, String path) throws IOException {
		Writer out = new OutputStreamWriter(new FileOutputStream(create(path)));
		try {
			out.write(content);
		} finally {
			out.close();
		}
	}

	private static File create(String path) {
		File file = new File(path);
		// A bare file name has no parent, so nothing is created. The result of mkdirs isn't
		// checked, so a folder that can't be made shows up as the stream failing to open.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		return file;
	}
}
