package com.ibm.team.integration.lqe.lib.dataset.tdb;

/**
 * The indexer library's name for the query engine's
 * {@link com.ibm.team.jis.lqe.dataset.tdb.OutOfDiskSpaceException}.
 */
public class OutOfDiskSpaceException extends com.ibm.team.jis.lqe.dataset.tdb.OutOfDiskSpaceException {

	private static final long serialVersionUID = 1L;

	public OutOfDiskSpaceException(String message, Throwable cause) {
		super(message, cause);
	}
}
