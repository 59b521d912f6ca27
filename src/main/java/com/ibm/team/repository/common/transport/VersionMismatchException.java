package com.ibm.team.repository.common.transport;

/**
 * The client and the server are at versions that can't talk to each other.
 */
public class VersionMismatchException extends TeamServiceException {

	private static final long serialVersionUID = 1L;

	public VersionMismatchException(String message) {
		super(message);
	}

	public VersionMismatchException(String message, int statusCode) {
		super(message, statusCode);
	}
}
