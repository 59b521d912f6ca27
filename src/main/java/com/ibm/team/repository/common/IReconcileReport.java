package com.ibm.team.repository.common;

/**
 * What a save that met a newer state of an item found: the state the change was made from, the
 * change, the newer state on the server and the two merged.
 */
public interface IReconcileReport {

	/**
	 * @return the state the outgoing change was made from
	 */
	IItem getBase();

	/**
	 * @return the state that was to be saved
	 */
	IItem getOutgoing();

	/**
	 * @return the newer state found on the server
	 */
	IItem getIncoming();

	/**
	 * @return the outgoing change applied to the incoming state, or null where they could not be
	 *         merged
	 */
	IItem getMergeResult();
}
