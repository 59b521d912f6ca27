package com.ibm.team.workitem.rcp.ui.internal.explorer.view;

/**
 * Entry shown in the history menus. pruneCache uses getLastCacheAccess to choose which entries to
 * cleanUp.
 */
public interface IHistoryItem {
	/**
	 * User representation
	 */
	public String getLabel();


	/**
	 * Timestamp of the last cache access, higher timestamps should not
	 * be cleaned up
	 */
	public int getLastCacheAccess();

	public void cleanUp();

}
