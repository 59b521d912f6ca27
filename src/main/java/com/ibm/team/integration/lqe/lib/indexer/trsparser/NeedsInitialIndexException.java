package com.ibm.team.integration.lqe.lib.indexer.trsparser;

/**
 * The indexer library's name for the query engine's
 * {@link com.ibm.team.jis.lqe.espresso.trsparser.NeedsInitialIndexException}.
 */
public class NeedsInitialIndexException extends com.ibm.team.jis.lqe.espresso.trsparser.NeedsInitialIndexException {

	private static final long serialVersionUID = 1L;

	public NeedsInitialIndexException(String message) {
		super(message);
	}
}
