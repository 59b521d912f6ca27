package com.ibm.team.workitem.common.expression;

/**
 * Sorts the results of a query by one attribute, ascending or descending.
 */
public class SortCriteria {

	private final String fAttributeIdentifier;

	private final boolean fAscending;

	/**
	 * @param attributeIdentifier the id of the attribute to sort by
	 * @param ascending true to sort in ascending order
	 */
	public SortCriteria(String attributeIdentifier, boolean ascending) {
		fAttributeIdentifier= attributeIdentifier;
		fAscending= ascending;
	}

	/**
	 * @param attribute the attribute to sort by
	 * @param ascending true to sort in ascending order
	 */
	public SortCriteria(IQueryableAttribute attribute, boolean ascending) {
		this(attribute.getIdentifier(), ascending);
	}

	/**
	 * @return the id of the attribute to sort by
	 */
	public String getAttributeIdentifier() {
		return fAttributeIdentifier;
	}

	/**
	 * @return true when the results are sorted in ascending order
	 */
	public boolean isAscending() {
		return fAscending;
	}

	/**
	 * @return a copy of this sort criteria
	 */
	public SortCriteria copy() {
		return new SortCriteria(fAttributeIdentifier, fAscending);
	}
}
