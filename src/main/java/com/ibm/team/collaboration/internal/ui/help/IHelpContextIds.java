/*
 * Holds the help context id strings given to the workbench help system, which looks up help
 * content by these exact values. CollaborationAccountDialog binds
 * HELP_CONTEXT_COLLABORATION_ACCOUNT_DIALOG to its dialog area.
 */
package com.ibm.team.collaboration.internal.ui.help;

/**
 * Provides id constants for help context ids.
 */
public interface IHelpContextIds
{
	public static final String HELP_CONTEXT_CHANGE_PRESENCE_ACTION = "com.ibm.team.collaboration.ui.change_presence"; //$NON-NLS-1$

	public static final String HELP_CONTEXT_CALL_CONTRIBUTORS_ACTION = "com.ibm.team.collaboration.ui.call_contributors"; //$NON-NLS-1$
	
	public static final String HELP_CONTEXT_CHAT_CONTRIBUTORS_ACTION = "com.ibm.team.collaboration.ui.chat_contributors"; //$NON-NLS-1$
	
	public static final String HELP_CONTEXT_CONTACT_CONTRIBUTORS_ACTION = "com.ibm.team.collaboration.ui.contact_contributors"; //$NON-NLS-1$
	
	public static final String HELP_CONTEXT_MAIL_CONTRIBUTORS_ACTION = "com.ibm.team.collaboration.ui.mail_contributors"; //$NON-NLS-1$
	
	public static final String HELP_CONTEXT_SEND_FILE_CONTRIBUTORS_ACTION = "com.ibm.team.collaboration.ui.send_file"; //$NON-NLS-1$
	
	public static final String HELP_CONTEXT_SEND_CLIPBOARD_CONTRIBUTORS_ACTION = "com.ibm.team.collaboration.ui.send_clipboard"; //$NON-NLS-1$
	
	public static final String HELP_CONTEXT_IM_ACCOUNT_PREFERENCE_PAGE = "com.ibm.team.collaboration.ui.im_account_preferences"; //$NON-NLS-1$
	
	/**
	 * Bound to the account dialog's area; its help link fires SWT.Help, which shows the help for
	 * this id.
	 */
	public static final String HELP_CONTEXT_COLLABORATION_ACCOUNT_DIALOG = "com.ibm.team.collaboration.ui.account_dialog"; //$NON-NLS-1$
	
}
