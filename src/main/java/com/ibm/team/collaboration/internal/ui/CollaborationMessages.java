/*
 * Holds the translatable user-interface strings for the collaboration UI as public static fields
 * that are filled in once, when the class is first initialized. The static block at the end hands
 * the class to the NLS loader. The loader reads the properties bundle named by BUNDLE_NAME and
 * assigns each field the value stored under a key equal to the field's name. Callers read a field
 * such as ExceptionHandler_3 directly, with no lookup call or instance. Class initialization
 * guarantees the values are set before any outside read completes.
 */
package com.ibm.team.collaboration.internal.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Extends NLS only to reach its static initializeMessages helper; the class is final and is never
 * instantiated.
 */
public final class CollaborationMessages extends NLS {
	/**
	 * Base name of the properties bundle, resolved through the class loader so that
	 * locale-specific variants of the file are found by the standard NLS lookup; changing it moves
	 * every message at once.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.collaboration.internal.ui.CollaborationMessages"; //$NON-NLS-1$

	/**
	 * Each field must stay public, static, non-final and of type String, because the NLS loader
	 * assigns it by reflection. Renaming a field without renaming its key in the properties file
	 * leaves the field without its text, and NLS then puts a missing-message placeholder in its
	 * place and reports it.
	 */
	public static String AbstractCollaborationAccountControl_0;

	public static String AbstractCollaborationAccountControl_1;

	public static String AbstractCollaborationAccountControl_2;

	public static String AbstractCollaborationAccountControl_3;

	public static String AbstractCollaborationAccountControl_4;

	public static String AbstractCollaborationAccountControl_5;

	/**
	 * The numeric suffixes only need to match keys in the properties file; gaps in a series and
	 * the order of declaration have no effect on loading.
	 */
	public static String AbstractContributorAction_0;

	public static String AbstractContributorAction_1;

	public static String AbstractContributorAction_10;

	public static String AbstractContributorAction_11;

	public static String AbstractContributorAction_12;

	public static String AbstractContributorAction_2;

	public static String AbstractContributorAction_3;

	public static String AbstractContributorAction_4;

	public static String AbstractContributorAction_8;

	public static String AbstractContributorAction_9;

	public static String AbstractContributorAction_13;

	public static String AbstractContributorAction_14;

	public static String AbstractContributorAction_15;

	public static String AbstractContributorAction_16;

	public static String AbstractContributorAction_17;

	public static String AbstractContributorAction_18;

	public static String CallContributorAction_0;

	public static String CallContributorAction_1;

	public static String CallContributorAction_2;

	public static String ChangePresenceAction_0;

	public static String ChangePresenceAction_1;

	public static String ChangePresenceAction_2;

	public static String ChangePresenceAction_3;

	public static String ChangePresenceAction_4;

	public static String ChangePresenceAction_5;

	public static String ChangePresenceAction_6;

	public static String ChangePresenceAction_7;

	public static String ChangePresenceAction_8;

	public static String ChangePresenceControl_0;

	public static String ChangePresenceControl_1;

	public static String ChangePresenceControl_2;

	public static String ChatContributorAction_0;

	public static String ChatContributorAction_1;

	public static String ChatContributorAction_2;

	public static String CollaborationAccountDialog_0;

	public static String CollaborationAccountDialog_2;

	public static String CollaborationAccountDialog_3;

	public static String CollaborationAccountDialog_7;

	public static String CollaborationAccountPreferencePage_0;

	public static String CollaborationAccountPreferencePage_1;

	public static String CollaborationAccountPreferencePage_11;

	public static String CollaborationAccountPreferencePage_13;

	public static String CollaborationAccountPreferencePage_15;

	public static String CollaborationAccountPreferencePage_16;

	public static String CollaborationAccountPreferencePage_18;

	public static String CollaborationAccountPreferencePage_2;

	public static String CollaborationAccountPreferencePage_21;

	public static String CollaborationAccountPreferencePage_24;

	public static String CollaborationAccountPreferencePage_29;

	public static String CollaborationAccountPreferencePage_3;

	public static String CollaborationAccountPreferencePage_34;

	public static String CollaborationAccountPreferencePage_4;

	public static String CollaborationAccountPreferencePage_40;

	public static String CollaborationAccountPreferencePage_45;

	public static String CollaborationAccountPreferencePage_5;

	public static String CollaborationAccountPreferencePage_6;

	public static String CollaborationAccountPreferencePage_8;

	public static String CollaborationAccountPreferencePage_9;

	public static String CollaborationAccountUIProxy_0;

	public static String CollaborationAccountUIRegistry_0;

	public static String CollaborationAccountUIRegistry_1;

	public static String CollaborationAccountUIRegistry_2;

	public static String CollaborationMeetingViewerManager_0;

	public static String CollaborationMeetingViewerManager_1;

	public static String CollaborationMeetingViewerManager_2;

	public static String CollaborationMeetingViewerManager_3;

	public static String CollaborationMeetingViewerManager_4;

	public static String CollaborationMeetingViewerManager_5;

	public static String CollaborationPreferenceUIProxy_0;

	public static String CollaborationPreferenceUIRegistry_0;

	public static String CollaborationPreferenceUIRegistry_1;

	public static String CollaborationViewerUIProxy_0;

	public static String CollaborationViewerUIProxy_1;

	/**
	 * These four are declared without blank lines between them, which is only layout; they are
	 * loaded the same way as every other field.
	 */
	public static String CollaborationViewerUIRegistry_0;
	public static String CollaborationViewerUIRegistry_1;
	public static String CollaborationViewerUIRegistry_2;
	public static String CollaborationViewerUIRegistry_3;

	public static String ContactContributorAction_0;

	public static String ContactContributorAction_1;

	public static String ContactContributorAction_2;

	/**
	 * Message fields are looked up by exact name, so adding a new message means adding both a
	 * field here and a same-named key in the bundle.
	 */
	public static String ExceptionHandler_0;

	public static String ExceptionHandler_1;

	public static String ExceptionHandler_10;

	public static String ExceptionHandler_11;

	public static String ExceptionHandler_12;

	public static String ExceptionHandler_13;

	public static String ExceptionHandler_14;

	public static String ExceptionHandler_15;

	public static String ExceptionHandler_16;

	public static String ExceptionHandler_17;

	public static String ExceptionHandler_18;

	public static String ExceptionHandler_19;

	public static String ExceptionHandler_2;

	public static String ExceptionHandler_20;

	public static String ExceptionHandler_21;

	public static String ExceptionHandler_3;

	public static String ExceptionHandler_4;

	public static String ExceptionHandler_5;

	public static String ExceptionHandler_6;

	public static String ExceptionHandler_7;

	public static String ExceptionHandler_8;

	public static String ExceptionHandler_9;

	public static String IMAccountsPreferencePage_18;

	public static String IMAccountsPreferencePage_19;

	public static String IMAccountsPreferencePage_21;

	public static String IMAccountsPreferencePage_22;

	public static String MailContributorAction_0;

	public static String MailContributorAction_1;

	public static String MailContributorAction_2;

	public static String MissingCollaborationAccountControl_0;

	public static String SendClipboardContributorsAction_0;

	public static String SendClipboardContributorsAction_1;

	public static String SendClipboardContributorsAction_2;

	public static String SendFileContributorsAction_0;

	public static String SendFileContributorsAction_1;

	public static String SendFileContributorsAction_2;

	/**
	 * New fields can go anywhere in the class; the loader called from the static initializer finds
	 * every declared field wherever it sits.
	 */
	public static String SendFileContributorsAction_3;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, CollaborationMessages.class);
	}

	/**
	 * The private constructor keeps the class static-only; all messages are read through the
	 * fields above.
	 */
	private CollaborationMessages() {
	}
}
