/*
 * Holds the localized strings for the build item editors. The static initializer has NLS fill each
 * public static String field from the messages bundle by matching the field name to a key. A field
 * whose key is missing from the bundle receives a placeholder "missing message" text instead of
 * causing a failure. The private constructor prevents instances.
 */
package com.ibm.team.build.internal.ui.editors;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.build.internal.ui.editors.messages"; //$NON-NLS-1$

	public static String BuildItemEditor_SAVE_JOB_NAME;
	public static String BuildItemEditor_SAVE_JOB_SHORT_NAME;
	public static String BuildItemEditor_ERROR_MESSAGE_SAVE_CONFLICT;
	public static String BuildItemEditor_ERROR_TITLE_SAVE_CONFLICT;	
	public static String BuildItemEditor_ITEM_NAME;
	public static String BuildItemEditorJob_JOB_FAILED;
	public static String RefreshEditorAction_EDITOR_MODIFIED;
	public static String SaveEditorAction_SaveButtonLabel;
	public static String RefreshEditorAction_RefreshButtonToolTip;
	public static String RefreshEditorAction_RefreshConfirmDialogTitle;
	public static String RefreshBuildItemJob_Name;
	public static String RefreshBuildItemJob_Short_Name;
	public static String BuildItemEditorOverviewPage_Title;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
