package com.taobao.common.searchengine;

/**
 * A query that could not be sent, read or parsed.
 */
public class SearchEngineException extends Exception {
	private static final long serialVersionUID = 1L;

	public SearchEngineException(String message) {
		super(message);
	}

	public SearchEngineException(Throwable cause) {
		super(cause);
	}

	public SearchEngineException(String message, Throwable cause) {
		super(message, cause);
	}
}
