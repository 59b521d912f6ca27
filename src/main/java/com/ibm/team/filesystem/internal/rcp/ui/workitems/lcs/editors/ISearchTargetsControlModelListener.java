package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors;

/**
 * Listener for events from the model of the Search Targets control.
 * 
 */
public interface ISearchTargetsControlModelListener {

	/**
	 * Called by the Search Targets control model once owners have been fetched.
	 */
	public void ownersFetched();
	
}
