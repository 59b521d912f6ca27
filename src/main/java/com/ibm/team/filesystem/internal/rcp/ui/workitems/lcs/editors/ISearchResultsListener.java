package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors;

/**
 * Listens for results of searching for correlated units of change.
 * 
 */
public interface ISearchResultsListener {

	/**
	 * Notifies listeners that a new UOCs have been found (either an incremental discovery or from the initial set).
	 */
	public void newResultsCalculated();
	
	/**
	 * Sent when a search results job has finished running - it indicates that all correlated UOCs to include in 
	 * the results are present.
	 */
	public void resultsCalculationComplete();
	
}
