package com.ibm.team.rtc.foundation.api.ui.essentials;

/**
 * Configures a column with a provided sorter.
 * 
 */
public interface IColumnPropertyDescriptor {
	/**
	 * ID of column.
	 * 
	 * Synchronous because no reason to make this dependent on data.
	 * @return ID of column, to be used for sorter table
	 */
	public String getId();
	/**
	 * Name of column.
	 * 
	 * Synchronous because no reason to make this dependent on data.
	 * @return name of column
	 */
	public String getName();
	/**
	 * @return Current comparator; <code>null</code> means no sorting requested
	 */
	public IColumnViewEntryComparator getSorter();
}
