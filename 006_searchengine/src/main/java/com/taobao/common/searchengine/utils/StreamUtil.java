package com.taobao.common.searchengine.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

	/**
	 * Reads the whole stream as text in the given charset, closing it afterwards when asked.
	 */
	public static String readText(InputStream in, String charset, boolean close) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toString(charset);
		} finally {
			if (close) {
				in.close();
			}
		}
	}
}
