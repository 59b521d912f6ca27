package com.ibm.team.integration.lqe.lib.indexer.trsparser;

/**
 * The indexer library's name for the query engine's
 * {@link com.ibm.team.jis.lqe.espresso.trsparser.TruncatedChangeLogException}.
 */
public class TruncatedChangeLogException extends com.ibm.team.jis.lqe.espresso.trsparser.TruncatedChangeLogException {

	private static final long serialVersionUID = 1L;

	public TruncatedChangeLogException(String message) {
		super(message);
	}
}
