package com.ibm.team.build.internal.ui.views.query;

/**
 * Base class for additional build query columns.
 */
public abstract class BuildQueryColumnExt extends BuildQueryColumn {

	/**
	 * Initializes the base class by calling BuildQueryColumn.
	 * @param columnLabel - the Label of the column
	 * @param columnSizingText - the text used for initializing the width of the column
	 * @param columnDescription - the description of the column 
	 */
	public BuildQueryColumnExt(String columnLabel, String columnSizingText, String columnDescription) {
		// All three values pass straight to BuildQueryColumn; this class adds no state of its own.
		super(columnLabel, columnSizingText, columnDescription);
	}

}
