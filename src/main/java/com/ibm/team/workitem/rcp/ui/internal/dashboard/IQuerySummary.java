package com.ibm.team.workitem.rcp.ui.internal.dashboard;

import java.util.Collection;

/**
 * A grouping summary instance represents an aggregation of similar values
 * within a grouping.
 */
public interface IQuerySummary {

	/**
	 * Returns the human readable label used to display the grouping summary.
	 * 
	 * @return The human readable label
	 */
	public String getLabel();

	/**
	 * Returns the number of items having one of the values returned by <code>getValues()</code>.
	 * 
	 * @return The number of items having one of the values from <code>getValues()</code>.
	 * @see IQuerySummary#getValues
	 */
	public int getCount();

	/**
	 * Returns a collection of values that have associated the return number of work items.
	 * 
	 * @return A collection of values having associated the corresponding number of work
	 *         items.
	 * @see IQuerySummary#getCount
	 */
	public Collection<Object> getValues();

}
