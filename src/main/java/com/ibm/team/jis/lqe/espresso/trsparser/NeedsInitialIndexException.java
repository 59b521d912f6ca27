package com.ibm.team.jis.lqe.espresso.trsparser;

/**
 * An exception signaling that the ChangeLog no longer extends back to the cutoff event such that there is no way
 * the indexer can reliably find out what has changed.
 */
public class NeedsInitialIndexException extends Exception {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Carries only a message; no cause is chained.
	 */
	public NeedsInitialIndexException(String message) {
		super(message);
	}
}
