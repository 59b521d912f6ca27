/*
 * Holds the user-facing strings for this package's dialogs, jobs and working copies as public
 * static fields, filled by the Eclipse NLS mechanism when the class is first loaded.
 */
package com.ibm.team.interop.rcp.ui.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * NLS loads the messages properties files under this base name and assigns each key to the
	 * static String field of the same name, so field names and keys must match exactly.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.interop.rcp.ui.internal.messages"; //$NON-NLS-1$
	/**
	 * ExternalRepositoryConnectionWorkingCopy uses this as the message of the status it records
	 * when the license check is refused.
	 */
	public static String ExternalConnection_NOT_LICENSED;
	/**
	 * The $explanation and $useraction fields are ordinary keys too; the dollar sign is part of
	 * both the field name and the properties key.
	 */
	public static String ExternalConnection_NOT_LICENSED$explanation;
	public static String ExternalConnection_NOT_LICENSED$useraction;
	/**
	 * Code elsewhere reads each field by name, so renaming one also means renaming its key in
	 * every properties file.
	 */
	public static String ExternalProxyWorkingCopy_ACCEPT_EXTERNAL_STATE_JOB_NAME;
	public static String ExternalProxyWorkingCopy_ACCEPT_ITEM_STATE_JOB_NAME;
	public static String ExternalProxyWorkingCopy_DEFAULT_NAME;
	public static String ExternalProxyWorkingCopy_ERROR_DELETING_PROXY;
	public static String ExternalProxyWorkingCopy_FETCHING_STATE_JOB_NAME;
	public static String ExternalProxyWorkingCopy_INCOMING_SYNC_JOB_NAME;
	public static String ExternalProxyWorkingCopy_NAME;
	public static String ExternalProxyWorkingCopy_OUTGOING_SYNC_JOB_NAME;
	public static String ExternalProxyWorkingCopy_RETRY_SYNC_JOB_NAME;
	public static String ExternalProxyWorkingCopy_SYNC_STATUS_CONFLICT;
	public static String ExternalProxyWorkingCopy_SYNC_STATUS_CYCLE;
	public static String ExternalProxyWorkingCopy_SYNC_STATUS_INCOMING_ERROR;
	public static String ExternalProxyWorkingCopy_SYNC_STATUS_OK;
	public static String ExternalProxyWorkingCopy_SYNC_STATUS_OUTGOING_ERROR;
	public static String ExternalProxyWorkingCopy_SYNC_STATUS_PENDING;
	public static String ExternalProxyWorkingCopy_SYNC_STATUS_PENDING_BLOCKED;
	public static String ExternalProxyWorkingCopy_SYNC_STATUS_PENDING_INCOMING;
	public static String ExternalProxyWorkingCopy_SYNC_STATUS_PENDING_OUTGOING;
	public static String ExternalProxyWorkingCopy_SYNC_STATUS_UNITIALIZED;
	public static String ExternalProxyWorkingCopy_TOOLTIP;
	public static String ExternalProxyWorkingCopy_UNKNOWN_EXTERNAL_ID;
	public static String ExternalProxyWorkingCopy_RETRYING_OUTGONG_SYNC;
	public static String ExternalProxyWorkingCopy_RETRYING_INCOMING_SYNC;
	public static String ExternalProxyWorkingCopy_REFRESHING_STATE;

	/**
	 * ExternalRepositoryConnectionWorkingCopy uses these four for its reload and save error
	 * statuses and its job names.
	 */
	public static String ExternalRepositoryConnectionWorkingCopy_ERROR_RELOADING;
	public static String ExternalRepositoryConnectionWorkingCopy_ERROR_SAVING;
	public static String ExternalRepositoryConnectionWorkingCopy_RELOADING_JOB_NAME;
	public static String ExternalRepositoryConnectionWorkingCopy_SAVING_JOB_NAME;

	/**
	 * SyncRuleAssociateSelectionDialog uses these for its title, message, empty-list text, two
	 * list placeholders, log message and job name.
	 */
	public static String SyncRuleAssociateSelectionDialog_ASSOCIATE_DIALOG_DESCRIPTION;
	public static String SyncRuleAssociateSelectionDialog_ASSOCIATE_DIALOG_EMPTY_LIST_MESSAGE;
	public static String SyncRuleAssociateSelectionDialog_ASSOCIATE_DIALOG_TITLE;
	public static String SyncRuleAssociateSelectionDialog_ERROR_FETCHING_NOTIFICATION;
	public static String SyncRuleAssociateSelectionDialog_ERROR_FETCHING_SYNCRULE;
	public static String SyncRuleAssociateSelectionDialog_FETCHING_NOTIFICATION;
	public static String SyncRuleAssociateSelectionDialog_FETCHING_SYNCRULES_JOB_NAME;

	public static String SyncRuleWorkingCopy_DEFAULT_NAME;
	public static String SyncRuleWorkingCopy_ERROR_STALE_DATA;
	public static String SyncRuleWorkingCopy_FETCHING_SYNCRULE_JOB_NAME;
	public static String SyncRuleWorkingCopy_SAVE_SYNCRULE_JOB_NAME;
	public static String SyncRuleWorkingCopy_TOOLTIP;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
