package com.ibm.team.integration.lqe.lib.indexer.trsparser;

/**
 * Thrown when a tracked resource set, or a page of its base or change log, is not valid.
 */
public class InvalidTRSException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidTRSException(String message) {
		super(message);
	}

	public InvalidTRSException(Throwable cause) {
		super(cause);
	}

	public InvalidTRSException(String message, Throwable cause) {
		super(message, cause);
	}
}
