package com.ibm.team.workitem.rcp.core;

/**
 * Model object interface representing the settings for a column in a query view 
 * in the query results table viewer.
 * Designed to be in container list of model root for persistence.
 * 
 */
public interface QueryViewColumn extends Adaptable {

	/**
	 * @return Work Item's Attribute Id
	 */
	public String getAttribute();
	/**
	 * @param attribute of the Query Result Column
	 */
	public void setAttribute(String attribute);
    /**
     * unsets the attribute of the QueryViewColumn object
     */
    public void unsetAttribute();
    /**
     * @return true if the attribute of the QueryViewColumn object is set, false otherwise
     */
    public boolean isSetAttribute();

    /**
     * @return Column's title
     */
    public String getTitle();
    /**
     * @param title of Column
     */
    public void setTitle(String title);
    /**
     * unsets QueryViewColumn's object title
     */
    public void unsetTitle();
    /**
     * @return true if QueryViewColumn's object title is set, false otherwise
     */
    public boolean isSetTitle();
    
	/**
	 * @return Direction of sorting
	 */
	public int getSorting();
	/**
	 * @param sorting of results
	 */
	public void setSorting(int sorting);
    /**
     * unsets QueryViewColumn's object sorting
     */
    public void unsetSorting();
    /**
     * @return true if the QueryViewColumn's object sorting is set, false otherwise
     */
    public boolean isSetSorting();

	/**
	 * @return integer for sorting order
	 */
	public int getSortOrder();
	/**
	 * @param sortOrder of results
	 */
	public void setSortOrder(int sortOrder);
    /**
     * unsets QueryViewColumn's object sorting order
     */
    public void unsetSortOrder();
    /**
     * @return true if the QueryViewColumn's object sorting order is set, false otherwise
     */
    public boolean isSetSortOrder();

    /**
     * @return true if this query table view column should be visible
     */
    public boolean isVisible();
    /**
     * @param visible set this query table view column visible
     */
    public void setVisible(boolean visible);
    /**
     * unsets the QueryViewColumn's object visible state.
     */
    public void unsetVisible();
    /**
     * @return true if the QueryViewColumn's object visible state is set, false otherwise
     */
    public boolean isSetVisible();

    /**
     * @return the width of this query table view column
     */
    public int getWidth();
    /**
     * @param width set the width of this query table view column
     */
    public void setWidth(int width);
    /**
     * remove the width setting for this column viewer object (query view)
     */
    public void unsetWidth();
    /**
     * @return true if the column with of this QueryViewColumn object is set, false otherwise
     */
    public boolean isSetWidth();
}
