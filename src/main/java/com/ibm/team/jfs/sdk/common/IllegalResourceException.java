package com.ibm.team.jfs.sdk.common;

/**
 * The resource given is not valid for the operation.
 */
public class IllegalResourceException extends JfsException {

	private static final long serialVersionUID = 1L;

	public IllegalResourceException(String message) {
		super(message);
	}

	public IllegalResourceException(String message, Throwable cause) {
		super(message, cause);
	}
}
