package com.ibm.team.workitem.common.expression;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns a query's results show, as attribute ids in their order.
 */
public class SelectClause {

	private final List<String> fColumnIdentifiers= new ArrayList<String>();

	/**
	 * Appends a column.
	 * 
	 * @param attributeIdentifier the id of the attribute the column shows
	 */
	public void addColumnIdentifier(String attributeIdentifier) {
		fColumnIdentifiers.add(attributeIdentifier);
	}

	/**
	 * @return true when the clause names at least one column
	 */
	public boolean hasColumns() {
		return !fColumnIdentifiers.isEmpty();
	}

	/**
	 * @return the attribute ids of the columns, in their order; the list is the clause's own
	 */
	public List<String> getColumnIdentifiers() {
		return fColumnIdentifiers;
	}

	/**
	 * @return a copy of this clause
	 */
	public SelectClause copy() {
		SelectClause copy= new SelectClause();
		copy.fColumnIdentifiers.addAll(fColumnIdentifiers);
		return copy;
	}
}
