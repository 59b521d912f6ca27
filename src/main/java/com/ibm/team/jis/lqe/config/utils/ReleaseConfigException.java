package com.ibm.team.jis.lqe.config.utils;

/**
 * Thrown when the release configuration can't be read or is not valid.
 */
public class ReleaseConfigException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReleaseConfigException(String message) {
		super(message);
	}
}
