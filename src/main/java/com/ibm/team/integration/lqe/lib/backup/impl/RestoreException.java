package com.ibm.team.integration.lqe.lib.backup.impl;

/**
 * Thrown when a restore from a backup fails.
 */
public class RestoreException extends Exception {

	private static final long serialVersionUID = 1L;

	public RestoreException(String message) {
		super(message);
	}

	public RestoreException(String message, Throwable cause) {
		super(message, cause);
	}
}
