package com.ibm.team.apt.api.common.planning;

/**
 * Indicates to the UI whether an item should be treated as readonly when shown within this plan
 * 
 * 
 */
public interface IReadOnlyInPlan {

	/**
	 * @return true if the item should be treated as read only, false if not. Read only items must not be modified in
	 *         the UI.
	 */
	boolean isReadOnly();
	
	/**
	 * @return an array of source records that cause the item be read only. Can be empty but never null.
	 */
	String[] getReasons();
}
