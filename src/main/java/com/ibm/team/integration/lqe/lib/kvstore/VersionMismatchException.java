package com.ibm.team.integration.lqe.lib.kvstore;

/**
 * Thrown when the version given for a guarded update or delete is not the entry's current version.
 */
public class VersionMismatchException extends Exception {

	private static final long serialVersionUID = 1L;

	public VersionMismatchException(String message) {
		super(message);
	}
}
