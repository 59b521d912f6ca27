package com.ibm.team.integration.lqe.lib.dataset.tdb;

/**
 * Thrown when an operation reaches a dataset that is closed (or being closed). A
 * DatasetStateException, so handlers for that type also catch this one.
 */
public class DatasetClosedException extends DatasetStateException {

	private static final long serialVersionUID = 1L;

	public DatasetClosedException() {
		super();
	}

	public DatasetClosedException(String message, Throwable cause) {
		super(message, cause);
	}

	public DatasetClosedException(String message) {
		super(message);
	}

	public DatasetClosedException(Throwable cause) {
		super(cause);
	}
}
