package com.ibm.team.jfs.sdk.common;

/**
 * The resource was changed since the state the request is based on.
 */
public class ConcurrentModificationException extends JfsException {

	private static final long serialVersionUID = 1L;

	public ConcurrentModificationException() {
		super();
	}

	public ConcurrentModificationException(String message) {
		super(message);
	}
}
