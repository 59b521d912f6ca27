/*
 * Supplies localized action and error texts for ClearCase work item operations as public static
 * fields, which NLS fills from a properties bundle once, when the class loads.
 */
package com.ibm.team.connector.ccbridge.client;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	/**
	 * Keys in this bundle must match the field names below exactly for those fields to be filled.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.connector.ccbridge.client.messages"; //$NON-NLS-1$

	// Action
	public static String ClearCaseWorkItemOps_ACTION_FIND_WORK_ITEMS_BY_URIS;
	public static String ClearCaseWorkItemOps_ACTION_FIND_LINKS_FOR_RESOURCES;
	public static String ClearCaseWorkItemOps_ACTION_CREATE_A_LINK;
	public static String ClearCaseWorkItemOps_ACTION_SAVE_LINKS;
	public static String ClearCaseWorkItemOps_ACTION_UPDATE_LINK_SOURCE;
	public static String ClearCaseWorkItemOps_ACTION_REMOVE_LINKS;
	public static String ClearCaseWorkItemOps_ACTION_CREATE_LINKS;
	
	// Reason
	public static String ClearCaseWorkItemOps_ERROR_FAILED_TO_FIND_REPOSITORY_BY_QUERY_URI;
	public static String ClearCaseWorkItemOps_ERROR_FAILED_TO_FIND_QUERY;

	static 
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The class is used only through its static fields, so no instance is ever created.
	 */
	private Messages() 
	{
	}
}
