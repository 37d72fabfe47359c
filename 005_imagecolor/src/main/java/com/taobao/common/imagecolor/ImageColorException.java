/*
 * Checked exception for color extraction failures; its constructors mirror those of Exception,
 * with an optional message and cause.
 */
package com.taobao.common.imagecolor;

public class ImageColorException extends Exception {

	private static final long serialVersionUID = 1L;

	public ImageColorException() {
	}

	public ImageColorException(String msg) {
		super(msg);
	}

	public ImageColorException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public ImageColorException(Throwable cause) {
		super(cause);
	}
}
