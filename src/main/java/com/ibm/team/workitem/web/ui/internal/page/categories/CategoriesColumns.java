/*
 * Defines the fixed set of columns for a categories page, where each constant pairs a constant
 * identifier string with a display label, both set once by the private constructor and read
 * through the two getters.
 */
package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.util.IMappable;

public enum CategoriesColumns implements IMappable {

	ACTIONS ("com.ibm.team.workitem.web.ui.columns.actions", "Actions"),  //$NON-NLS-1$//$NON-NLS-2$
	/**
	 * MARKERS is the only constant whose label is the empty string.
	 */
	MARKERS ("com.ibm.team.workitem.web.ui.columns.markers", ""),  //$NON-NLS-1$//$NON-NLS-2$
	CATEGORIES ("com.ibm.team.workitem.web.ui.columns.categories", "Categories"),  //$NON-NLS-1$//$NON-NLS-2$
	ASSOCIATED_TEAM_AREA ("com.ibm.team.workitem.web.ui.columns.teamarea", "Associated Project/Team Area"),  //$NON-NLS-1$//$NON-NLS-2$
	VISIBILITY ("com.ibm.team.workitem.web.ui.columns.visibility", "Restrict Category Visibility"),  //$NON-NLS-1$//$NON-NLS-2$
	READ_ACCESS("com.ibm.team.workitem.web.ui.columns.readaccess", "Restrict Work Item Access"); //$NON-NLS-1$ //$NON-NLS-2$
	
	private final String fId;
	private final String fLabel;
	
	private CategoriesColumns(String id, String label)
	{
		fId = id;
		fLabel = label;
	}

	/**
	 * Each constant returns its own distinct identifier.
	 */
	public String getIdentifier()
	{
		return fId;
	}
	
	public String getLabel()
	{
		return fLabel;
	}
}
