package com.ibm.team.jfs.sdk.common;

/**
 * The service failed for a reason of its own.
 */
public class InternalServerErrorException extends JfsException {

	private static final long serialVersionUID = 1L;

	public InternalServerErrorException(String message) {
		super(message);
	}

	public InternalServerErrorException(String message, Throwable cause) {
		super(message, cause);
	}
}
