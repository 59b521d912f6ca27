package com.ibm.team.foundation.rcp.core.readstate;

/**
 * Notifies interested parties about changes to the list of read states.
 * 
 */
public interface IReadStateListener {
	/**
	 * Notifies the listeners about the {@link IItemHandle} whose state has changed.
	 * @param readStateChangeEvent
	 */
	void readStateChanged(ReadStateChangeEvent readStateChangeEvent);
}
