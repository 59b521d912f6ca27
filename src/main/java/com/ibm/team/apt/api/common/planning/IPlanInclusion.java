package com.ibm.team.apt.api.common.planning;

/**
 * Indicates whether a work item is included in the plan or not.
 * 
 * 
 */
public interface IPlanInclusion {

	/**
	 * @return true if the item is included in the plan, false if its excluded
	 */
	boolean isIncluded();

	/**
	 * @return an array of source records that cause the item to be included or excluded. Can be empty but
	 *                 never null.
	 */
	String[] getReasons();

}
