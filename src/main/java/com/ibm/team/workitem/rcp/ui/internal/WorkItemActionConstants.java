package com.ibm.team.workitem.rcp.ui.internal;

/**
 * Defines the set of menu item grouping IDs for the work item navigator/editor context menu.
 */
public class WorkItemActionConstants {
	/**
	 * Opens the work item.
	 */
	public static final String GROUP_OPEN = "jazz.open.group"; //$NON-NLS-1$

	/**
	 * Contains the work item specific edit actions.
	 */
	public static final String GROUP_EDIT = "group.edit"; //$NON-NLS-1$

	/**
	 * Shows the selected item's properties.
	 */
	public static final String GROUP_PROPERTIES = "group.properties"; //$NON-NLS-1$
}
