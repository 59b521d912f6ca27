package com.ibm.team.rtc.foundation.api.ui.essentials;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryComparator;

/**
 * Comparator that provides additional state requested
 * for column sorting.
 * 
 */
public interface IColumnViewEntryComparator extends IViewEntryComparator {
	/**
	 * Switches the sort direction.
	 * This implies to also generate the respective sort key.
	 * 
	 * This happens for explicit choice by the user in order to react
	 * to data duplication (or non-unique sort key) in a viewport.
	 * E.g. if a change to data required a partly re-sorting (i.e. a portion of the table)
	 * in one direction while leaving the other portions untouched,
	 * the user needs to have an explicit interaction with this column
	 * to request a re-sorting in the other direction.
	 * 
	 * The sort key of the comparator is thus 
	 * dependent on the sort direction, which is internal state of implementation.
	 * It is thus not subject to API and ergo included in the implementation.
	 * 
	 */
	public void switchDirection();
	/**
	 * @return whether sort direction is ascending; <code>false</code> for descending
	 */
	public boolean isAscending();
}
