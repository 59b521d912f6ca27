/*
 * Holds the localized strings of this package. When the class loads, NLS fills each public static
 * field from the bundle named by BUNDLE_NAME, matching keys to field names.
 */
package com.ibm.team.workitem.rcp.ui.internal.viewer;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.rcp.ui.internal.viewer.messages"; //$NON-NLS-1$

	/**
	 * Field names are the keys looked up in the bundle, so renaming a field means renaming its key
	 * too.
	 */
	public static String ArrayWorkItemRetrievalStrategy_RESOLVING_WORKITEMS;
	public static String AttributeColumnManager_CANNOT_RESOLVE_ATTRIBUTES;
	public static String EditFavoritesFolderDialog_FAVORITE_ALREADY_EXISTS_MESSAGE;
	public static String LinkRelationProvider_FETCHING_RELATIONS;
	public static String QueryDescriptorWorkItemSource_FETCHING_QUERY;
	public static String QueryWorkItemRetrievalStrategy_RETRIEVING_RESULTS;
	public static String QueryWorkItemRetrievalStrategy_NO_CONNECTED_PROJECT_AREAS;
	public static String RelationshipRegistry_MUST_IMPLEMENT_INTERFACE;
	public static String ResultRetrievalStrategy_NO_PERMISSIONS;
	public static String ResultRetrievalStrategy_NOT_FOUND;
	public static String WorkItemRetrievalStrategy_RESOLVING_VALUES;
	public static String WorkItemRetrievalStrategy_RETRIEVING_CHILDREN;
	public static String WorkItemViewer_CANNOT_CREATE_FILTER_EXPRESSION;
	public static String WorkItemViewer_FILTER_RESULTS_JOB_NAME;
	public static String WorkItemViewerInput_UNKNOWN;
	public static String WorkItemViewerTooltipSupport_EXCEPTION_RETRIEVING_HANDLE_FROM_URI;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
