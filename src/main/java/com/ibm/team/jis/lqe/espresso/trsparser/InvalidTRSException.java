package com.ibm.team.jis.lqe.espresso.trsparser;

/**
 * Thrown when a tracked resource set, or a page of its base or change log, is not valid: a {@link com.ibm.team.integration.lqe.lib.indexer.trsparser.InvalidTRSException}.
 */
public class InvalidTRSException extends com.ibm.team.integration.lqe.lib.indexer.trsparser.InvalidTRSException {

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
