/*
 * Holds the navigator package's localized strings as public static fields, filled from a
 * properties bundle through Eclipse NLS when the class is first loaded. Callers read the fields
 * directly, for example Messages.GlobalConfigurationClearAction_LABEL in the clear action.
 */
package com.ibm.team.workitem.rcp.ui.internal.navigator;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	/**
	 * Base name of the properties bundle; a field below is filled only if the bundle has a key
	 * with the same name.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.rcp.ui.internal.navigator.messages"; //$NON-NLS-1$

	public static String WorkItemQueryDomain_CONFIRM_MOVE;
	public static String WorkItemQueryDomain_CONFIRM_REMOVE_ASSOCIATIONS;
	public static String WorkItemQueryDomain_CONFIRM_REMOVE_ASSOCIATIONS_MULTIPLE;
	public static String WorkItemQueryDomain_COPYING_QUERIES;
	public static String WorkItemQueryDomain_MOVING_QUERIES;
	public static String WorkItemQueryDomain_SUB_NEW_WORKITEMS_FROM_TEMPLATE_ACTION;

	public static String QueriesContentProvider_EXCEPTION_RETRIEVING_DATA;
	public static String QueriesContentProvider_FETCHING_PROJECT_AREAS;
	public static String QueriesContentProvider_FETCHING_SHARED_QUERIES;
	public static String QueriesContentProvider_INDIVIDUALLY_SHARED_QUERIES;
	public static String QueriesContentProvider_MY_QUERIES_LABEL;
	public static String QueriesContentProvider_PROJECT_AREAS_LABEL;
	public static String QueriesContentProvider_PROJECT_QUERIES;
	public static String QueriesContentProvider_RESOLVING_TEAMS;
	public static String QueriesContentProvider_SHARED_QUERIES_LABEL;
	public static String QueriesContentProvider_TEAM_QUERIES_LABEL;
	public static String QueryDomainLabelProvider_DEV_LINE_DECORATION;
	public static String QueryDomainLabelProvider_INDIVIDUALLY_SHARED_QUERIES_LABEL;
	public static String QueryDomainLabelProvider_MY_QUERIES_LABEL;
	public static String QueryDomainLabelProvider_PREDEFINED_QUERIES_LABEL;
	public static String QueryDomainLabelProvider_SHARED_QUERIES_LABEL;
	public static String WorkItemQueryDomain_NEW_MENU;
	public static String WorkItemQueryDomain_NEW_QUERY_ACTION;
	public static String WorkItemQueryDomain_SUB_NEW_QUERY_ACTION;
	public static String WorkItemQueryDomain_SUB_NEW_WORKITEM_ACTION;
	
	/**
	 * Pattern used by the label provider; it receives the configuration label as its one bound
	 * argument.
	 */
	public static String GlobalConfigurationReferenceLabelProvider_GLOBAL_CONFIGURATION_LABEL;
	public static String GlobalConfigurationReferenceLabelProvider_GLOBAL_CONFIGURATION_NOT_SET;
	public static String GlobalConfigurationSelectAction_LABEL;
	public static String GlobalConfigurationClearAction_LABEL;
	
	/**
	 * Private so the class is only used through its static fields.
	 */
	private Messages() {
	}
	
	static {
	    // Runs once at class load and assigns each field from the bundle entry with its name, so
	    // renaming a field needs the matching key renamed too.
	    NLS.initializeMessages(BUNDLE_NAME, Messages.class); 
	}
	
}
