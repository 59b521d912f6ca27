/*
 * Holds the mutable settings of one view column: attribute id, visibility, sort direction, sort
 * rank and width. The values are stored without any checks.
 */
package com.ibm.team.workitem.rcp.core.internal.queries;

public class QueryViewColumn {

	/**
	 * With SORT_NONE, QueryView leaves the column out of the derived sort criteria, whatever its
	 * sort order.
	 */
	public final static int SORT_ASC = 1, SORT_DESC = 2, SORT_NONE = 0;
	
	private String fAttributeIdentifier;
	private boolean fVisible;
	/**
	 * The sort order is a rank in which lower values sort first, and QueryView uses 1 for the
	 * primary column.
	 */
	private int fSorting, fSortOrder, fWidth;
	
	public QueryViewColumn(String attributeIdentifier, boolean visible, int sorting, int sortOrder, int width) {
		fAttributeIdentifier = attributeIdentifier;
		fVisible = visible;
		fSorting = sorting;
		fSortOrder = sortOrder;
		fWidth = width;
	}
	
	public String getAttributeIdentifier() {
		return fAttributeIdentifier;
	}
	
	public boolean isVisible() {
		return fVisible;
	}
	
	public int getSorting() {
		return fSorting;
	}
	
	public int getSortOrder() {
		return fSortOrder;
	}

	public void setVisible(boolean visible) {
		fVisible = visible;
	}
	
	public void setSorting(int sorting) {
		fSorting = sorting;
	}
	
	public void setSortOrder(int sortOrder) {
		fSortOrder = sortOrder;
	}	
	
	public void setWidth(int width) {
		fWidth = width;
	}

	public int getWidth() {
		return fWidth;
	}
	
			
}
