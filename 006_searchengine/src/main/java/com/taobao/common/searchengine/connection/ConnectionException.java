package com.taobao.common.searchengine.connection;

/**
 * A connection that could not be made, or a reply that did not come.
 */
public class ConnectionException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConnectionException(String message) {
		super(message);
	}

	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
