package com.ibm.team.jis.lqe.espresso.trsparser;

/**
 * An Exception signaling that the TRS has been rolled back in time by the server and the indexer cannot recover.
 * As an example, when the frontmost change log entry is older than the corresponding record in the dataset, then a rollback has probably occurred.
 */
public class RollbackDetectedException extends Exception {
	private static final long serialVersionUID = 7976508063817972232L;

	/**
	 * Carries only a message; AbstractTRS builds it from the last processed entry and the older
	 * entry it found.
	 */
	public RollbackDetectedException(String message) {
		super(message);
	}
}
