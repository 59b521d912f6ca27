package com.ibm.team.jfs.sdk.common;

/**
 * The user may not do the operation.
 */
public class ForbiddenException extends JfsException {

	private static final long serialVersionUID = 1L;

	public ForbiddenException(String message) {
		super(message);
	}

	public ForbiddenException(String message, Throwable cause) {
		super(message, cause);
	}
}
