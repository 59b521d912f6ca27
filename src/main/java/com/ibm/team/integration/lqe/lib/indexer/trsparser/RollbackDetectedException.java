package com.ibm.team.integration.lqe.lib.indexer.trsparser;

/**
 * The indexer library's name for the query engine's
 * {@link com.ibm.team.jis.lqe.espresso.trsparser.RollbackDetectedException}.
 */
public class RollbackDetectedException extends com.ibm.team.jis.lqe.espresso.trsparser.RollbackDetectedException {

	private static final long serialVersionUID = 1L;

	public RollbackDetectedException(String message) {
		super(message);
	}
}
