package com.ibm.team.workitem.rcp.core;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Model representing settings for a column in query results table viewer.
 */
public interface QueryResultColumn extends IAdaptable {

	/**
	 * @return Work Item's Attribute Id
	 */
	public String getAttribute();
	/**
	 * @param attribute of the Query Result Column
	 */
	public void setAttribute(String attribute);

    /**
     * @return Column's title
     */
    public String getTitle();
    /**
     * @param title of Column
     */
    public void setTitle(String title);

	/**
	 * @return Direction of sorting
	 */
	public int getSorting();
	/**
	 * @param sorting of results
	 */
	public void setSorting(int sorting);

	/**
	 * @return integer for sorting order
	 */
	public int getSortOrder();
	/**
	 * @param sortOrder of results
	 */
	public void setSortOrder(int sortOrder);

}
