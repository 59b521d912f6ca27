/*
 * Holds localized strings for the work item history view. NLS fills the public static fields from
 * the bundle named by BUNDLE_NAME when the class initializes. Each field name must match a key in
 * that bundle, and a field whose key is missing gets a placeholder message instead.
 */
package com.ibm.team.workitem.rcp.ui.internal.explorer;

import org.eclipse.osgi.util.NLS;

/**
 * Messages.
 */
public class Messages extends NLS {
	
	private static final String BUNDLE_NAME= "com.ibm.team.workitem.rcp.ui.internal.explorer.messages"; //$NON-NLS-1$

	public static String HistoryDomain_ERROR_GETTING_DESCRIPTION;

	public static String HistoryDomain_ERROR_OPENING_WORKITEM;

	public static String HistoryDomain_ERROR_REPOSITORY_NOT_FOUND;

	public static String HistoryDomain_ERROR_RESOLVING_WORK_ITEM;

	public static String HistoryDomain_HANDLING_CHANGE_EVENT_JOB_NAME;

	public static String HistoryDomain_LABEL_EARLIER_TODAY;

	public static String HistoryDomain_LABEL_OLDER;

	public static String HistoryDomain_LABEL_YESTERDAY;

	public static String HistoryDomain_PATTERN_DAYS_AGO;

	public static String HistoryDomain_PATTERN_OLDER_THAN;

	public static String HistoryDomain_WORKITEM_HISTORY;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	private Messages()
	{
		// Do not instantiate
	}
	
}
