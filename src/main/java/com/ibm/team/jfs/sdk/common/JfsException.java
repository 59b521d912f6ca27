package com.ibm.team.jfs.sdk.common;

/**
 * An operation of the storage, query or indexing services failed; the subclasses say how.
 */
public class JfsException extends Exception {

	private static final long serialVersionUID = 1L;

	public JfsException() {
		super();
	}

	public JfsException(String message) {
		super(message);
	}

	public JfsException(String message, Throwable cause) {
		super(message, cause);
	}

	public JfsException(Throwable cause) {
		super(cause);
	}
}
