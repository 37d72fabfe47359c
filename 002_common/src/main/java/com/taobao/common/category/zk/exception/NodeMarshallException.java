/*
 * Checked exception for node paths that cannot be parsed, as NorminateUtil throws when a path has
 * too few segments.
 */
package com.taobao.common.category.zk.exception;

public class NodeMarshallException extends Exception {

	private static final long serialVersionUID = -5774183005110334660L;

	public NodeMarshallException() {
		super();
	}

	public NodeMarshallException(String message, Exception ex) {
		super(message, ex);
	}

	public NodeMarshallException(String message) {
		super(message);
	}

	public NodeMarshallException(Exception ex) {
		super(ex);
	}
}
