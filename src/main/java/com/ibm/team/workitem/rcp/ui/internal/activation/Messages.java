/*
 * Holds the localized strings for the activation UI. The static block makes NLS load the
 * properties bundle named by BUNDLE_NAME and fill each public static String field from the key
 * with the same name. Renaming a field therefore needs the same rename in the bundle.
 */
package com.ibm.team.workitem.rcp.ui.internal.activation;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, given as a dotted resource path; changing it points
	 * every field at another bundle.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.rcp.ui.internal.activation.messages"; //$NON-NLS-1$

	/**
	 * Each field is null until class initialization assigns it. A key missing from the bundle gets
	 * NLS's missing-message text rather than null.
	 */
	public static String ActiveWorkItemControl_BOT_AVAILABLE;
	public static String ActiveWorkItemControl_CLOSE;
	public static String ActiveWorkItemControl_DRAG_AND_DROP;
	public static String ActiveWorkItemControl_INIT_CURRENT_WORK_JOB_NAME;
	public static String ActiveWorkItemControl_INITIALIZING_CURRENT_WORK_JOB_NAME;
	public static String ActiveWorkItemControl_LOG_INTO_REPOSITORY;
	public static String ActiveWorkItemControl_NO_CURRENT_WORK;
	public static String ActiveWorkItemControl_NOT_AVAILABLE;
	public static String ActiveWorkItemControl_NOT_LOGGED_IN;
	public static String ActiveWorkItemControl_OPEN;
	public static String ActiveWorkItemControl_PENDING;
	public static String ActiveWorkItemControl_RECENT_WORK;
	public static String ActiveWorkItemControl_REENABLE_MESSAGE;
	public static String ActiveWorkItemControl_RESOLVING_WORKITEM;
	public static String ActiveWorkItemControl_SELECT_WORKITEM_DESCRIPTION;
	public static String ActiveWorkItemControl_START_WORKING;
	public static String ActiveWorkItemControl_START_WORKING_ELLIPSES;
	public static String ActiveWorkItemControl_START_WORKING_JOB_NAME;
	public static String ActiveWorkItemControl_START_WORKING_ON;
	public static String ActiveWorkItemControl_START_WORKING_TOOLTIP_TEXT;
	public static String ActiveWorkItemControl_WORKITEM;

	public static String ActiveWorkItemSection_CLEAR_HISTORY;
	public static String ActiveWorkItemSection_CURRENT_WORK;
	public static String ActiveWorkItemSection_ERROR_RESOLVING_WORK_ITEM;
	public static String ActiveWorkItemSection_INITIALIZING_CURRENT_WORK;
	public static String ActiveWorkItemSection_INITIALIZING_RECENT_WORK;
	public static String ActiveWorkItemSection_NO_CURRENT_WORK;
	public static String ActiveWorkItemSection_RESOLVING_WORK_ITEMS;
	public static String ActiveWorkItemSection_TEXT_ERROR_RESOLVING_WORK_ITEM;

	/**
	 * The assign, reopen, reopen-and-assign, canceled and save prompts are passed to
	 * MessageFormat.format with the work item id as the only argument, so their text refers to it
	 * as {0}. The job names and dialog titles are used as plain text.
	 */
	public static String WorkItemWorkflowParticipant_ASSIGN_ON_START_WORKING;
	public static String WorkItemWorkflowParticipant_CANCELED_START_WORKING;
	public static String WorkItemWorkflowParticipant_ERROR_CREATING_WORKING_COPY;
	public static String WorkItemWorkflowParticipant_ERROR_FETCHING_WORK_FLOW_INFO;
	public static String WorkItemWorkflowParticipant_FETCHING_WORK_FLOW_INFO;
	public static String WorkItemWorkflowParticipant_PROCESSING_WORK_ITEM_EVENT;
	public static String WorkItemWorkflowParticipant_REOPEN_AND_ASSIGN_ON_START_WORKING;
	public static String WorkItemWorkflowParticipant_REOPEN_ON_START_WORKING;
	public static String WorkItemWorkflowParticipant_SAVE_ON_REOPEN;
	public static String WorkItemWorkflowParticipant_START_WORKING;
	public static String WorkItemWorkflowParticipant_STOP_WORKING;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor keeps the class from being instantiated, since it only carries
	 * static fields.
	 */
	private Messages() {}
}
