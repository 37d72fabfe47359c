/*
 * Checked exception offering four constructors (none, a message, a cause, or a message with its
 * cause), each passing straight to Exception.
 */
package com.taobao.common.category.zk.exception;

public class NotAllowIncreamentException extends Exception {

	private static final long serialVersionUID = -5774183005110334660L;

	public NotAllowIncreamentException() {
		super();
	}

	public NotAllowIncreamentException(String message, Exception ex) {
		super(message, ex);
	}

	public NotAllowIncreamentException(String message) {
		super(message);
	}

	public NotAllowIncreamentException(Exception ex) {
		super(ex);
	}
}
