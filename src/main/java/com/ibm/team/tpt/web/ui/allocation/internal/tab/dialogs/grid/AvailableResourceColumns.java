/*
 * Columns of the available-resources grid, each pairing a unique identifier with a display label.
 * The gadget factory picks cell types and the header gadget by identifier.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs.grid;

import com.ibm.jdojo.util.IMappable;

/**
 * Common columns
 */
public enum AvailableResourceColumns implements IMappable {

	/**
	 * The empty label leaves the checkbox column header without text.
	 */
	CHECKBOX("com.ibm.team.tpt.ui.allocation.columns.actions.checkbox", ""),
	NAME("com.ibm.team.tpt.ui.allocation.columns.name", "Name"),
	DATERANGE("com.ibm.team.tpt.ui.allocation.columns.dateRange", "Date"),
	ALLOCATIONPERCENT("com.ibm.team.tpt.ui.allocation.columns.percent", "Allocation %"),
	AVAILABLE_HOURS("com.ibm.team.tpt.ui.allocation.columns.available.hours",
	"Available hours");
	
	private final String fLabel;

	private final String fId;

	private AvailableResourceColumns(String id, String label) {
		fLabel = label;
		fId = id;
	}

	/**
	 * Get the label for the column
	 * 
	 * @return the label
	 * @pre true
	 * @post $result != null
	 */
	public String getLabel() {
		return fLabel;
	}

	@Override
	public String getIdentifier() {
		// Identifier used as the key in the gadget factory's cell-type map.
		return this.fId;
	}
}
