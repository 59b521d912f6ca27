/*
 * Supplies the plug-in's translatable UI strings as static fields. When the class is first used,
 * the static initializer asks NLS to fill every public static String field from the properties
 * bundle named by BUNDLE_NAME. Each field is matched to the key with the same name. Fields are
 * grouped by the wizard, page or dialog whose text they hold. Callers such as JazzHubWizard read
 * them directly and pass parameterised ones through NLS.bind.
 */
package com.ibm.team.jazzhub.client.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	/**
	 * NLS resolves this base name to messages.properties in this package, plus locale-specific
	 * variants such as messages_de.properties when present. The NON-NLS marker keeps Eclipse
	 * tooling from flagging the literal itself as text to translate.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.jazzhub.client.ui.messages"; //$NON-NLS-1$
	
	/**
	 * Fields are matched to keys by exact name, so renaming a field means renaming its key in the
	 * properties file too. A field with no matching key is not left null; it receives a
	 * placeholder text reporting the missing message.
	 */
	public static String AcceptJazzHubInvitationActionDelegate_WizardTitle;
	public static String AcceptJazzHubInvitationWizard_NewJazzHubProject_title;
	public static String AcceptJazzHubInvitationWizard_NewJazzHubProject_msg;
	public static String AcceptJazzHubInvitationWizard_CouldNotLogin;
	public static String AcceptJazzHubInvitationWizard_ProjectAreaNotFound;
	public static String AcceptJazzHubInvitationWizard_ConfigurationError_title;
	public static String AcceptJazzHubInvitationWizard_ConfigurationError_msg;
	public static String AcceptJazzHubInvitationWizard_OperationCanceled_title;
	public static String AcceptJazzHubInvitationWizard_OperationCanceled_msg;
	public static String AcceptJazzHubInvitationWizard_SCMLoadError_title;
	public static String AcceptJazzHubInvitationWizard_SCMLoadError_msg;
	
	/**
	 * Many keys come in pairs, one plain and one with an _IDS suffix. They are separate entries,
	 * and JazzHubWizard reads the _IDS variant for the login page title.
	 */
	public static String ConnectToJazzHubLoginPage_Authentication_Grp;
	public static String ConnectToJazzHubLoginPage_Automatically_Login_Label;
	public static String ConnectToJazzHubLoginPage_CallingEndPoint;
	public static String ConnectToJazzHubLoginPage_CallingEndPoint_IDS;
	public static String ConnectToJazzHubLoginPage_General_Error_Message;
	public static String ConnectToJazzHubLoginPage_General_Error_Message_IDS;
	public static String ConnectToJazzHubLoginPage_General_Problem_Message;
	public static String ConnectToJazzHubLoginPage_GeneralError;
	public static String ConnectToJazzHubLoginPage_GeneralError_IDS;
	public static String ConnectToJazzHubLoginPage_GeneralErrorLog;
	public static String ConnectToJazzHubLoginPage_GeneralErrorLog_IDS;
	public static String ConnectToJazzHubLoginPage_GeneralErrorLogin;
	public static String ConnectToJazzHubLoginPage_GeneralErrorLogin_IDS;
	public static String ConnectToJazzHubLoginPage_Interrupting_Error_Message;
	public static String ConnectToJazzHubLoginPage_Interrupting_Error_Message_IDS;
	public static String ConnectToJazzHubLoginPage_LearnLinkLabel;
	public static String ConnectToJazzHubLoginPage_LearnLinkLabel_IDS;
	public static String ConnectToJazzHubLoginPage_Location_Label;
	public static String ConnectToJazzHubLoginPage_Login_Error_Message;
	public static String ConnectToJazzHubLoginPage_Login_Error_Message_IDS;
	public static String ConnectToJazzHubLoginPage_Login_Interrupted_Message;
	public static String ConnectToJazzHubLoginPage_Login_Interrupted_Message_IDS;
	public static String ConnectToJazzHubLoginPage_Login_Monitor;
	public static String ConnectToJazzHubLoginPage_Login_Monitor_IDS;
	public static String ConnectToJazzHubLoginPage_RepoLoginMonitor;
	public static String ConnectToJazzHubLoginPage_RepoLoginMonitor_IDS;
	public static String ConnectToJazzHubLoginPage_ProjectLoginMonitor;
	public static String ConnectToJazzHubLoginPage_ProjectLoginMonitor_IDS;
	public static String ConnectToJazzHubLoginPage_UserDisabled;
	public static String ConnectToJazzHubLoginPage_UserDisabled_IDS;
	public static String ConnectToJazzHubLoginPage_Login_Problem_Message;
	public static String ConnectToJazzHubLoginPage_LoginInterrupted;
	public static String ConnectToJazzHubLoginPage_LoginInterrupted_IDS;
	public static String ConnectToJazzHubLoginPage_Page_Description;
	public static String ConnectToJazzHubLoginPage_Page_Description_IDS;
	public static String ConnectToJazzHubLoginPage_PageDescription;
	public static String ConnectToJazzHubLoginPage_PageDescription_IDS;
	public static String ConnectToJazzHubLoginPage_Page_Title;
	public static String ConnectToJazzHubLoginPage_Page_Title_IDS;
	public static String ConnectToJazzHubLoginPage_Password_Label;
	public static String ConnectToJazzHubLoginPage_RegisterLinkLabel;
	public static String ConnectToJazzHubLoginPage_RegisterLinkLabel_IDS;
	public static String ConnectToJazzHubLoginPage_Remember_Password_Label;
	public static String ConnectToJazzHubLoginPage_SeeLogs;
	public static String ConnectToJazzHubLoginPage_UserID_Label;
	
	/**
	 * Strings for the project-selection page, including the _IDS title that JazzHubWizard passes
	 * when it creates that page.
	 */
	public static String ConnectToJazzHubSelectProjectsPage_Description;
	public static String ConnectToJazzHubSelectProjectsPage_Description_IDS;
	public static String ConnectToJazzHubSelectProjectsPage_Deselect_All_Label;
	public static String ConnectToJazzHubSelectProjectsPage_ExecutionInterrupted;
	public static String ConnectToJazzHubSelectProjectsPage_ExploreLinkLabel;
	public static String ConnectToJazzHubSelectProjectsPage_ExploreLinkLabel_IDS;
	public static String ConnectToJazzHubSelectProjectsPage_GeneralFailure;
	public static String ConnectToJazzHubSelectProjectsPage_GenFailure_Param;
	public static String ConnectToJazzHubSelectProjectsPage_Login_General_Error_Message;
	public static String ConnectToJazzHubSelectProjectsPage_Login_General_Error_Message_IDS;
	public static String ConnectToJazzHubSelectProjectsPage_Login_Problem_Message;
	public static String ConnectToJazzHubSelectProjectsPage_Login_Problem_Message_IDS;
	public static String ConnectToJazzHubSelectProjectsPage_Monitor_Project_Area_Message;
	public static String ConnectToJazzHubSelectProjectsPage_Monitor_Project_Area_Message_IDS;
	public static String ConnectToJazzHubSelectProjectsPage_MyProjectsLabel;
	public static String ConnectToJazzHubSelectProjectsPage_MyProjectsLabel_IDS;
	public static String ConnectToJazzHubSelectProjectsPage_NoProjectsFound;
	public static String ConnectToJazzHubSelectProjectsPage_NoProjectsFound_IDS;
	public static String ConnectToJazzHubSelectProjectsPage_Number_Selected;
	public static String ConnectToJazzHubSelectProjectsPage_Select_All_Label;
	public static String ConnectToJazzHubSelectProjectsPage_Title;
	public static String ConnectToJazzHubSelectProjectsPage_Title_IDS;
	public static String ConnectToJazzHubSelectProjectsPage_URL_Error_Message;
	public static String ConnectToJazzHubSelectProjectsPage_URL_Error_Message_IDS;
	
	/**
	 * Used twice by JazzHubWizard.reportError: as the error dialog title and as the message of the
	 * Status attached to it.
	 */
	public static String ConnectToJazzHubWizard_Problem_exception;
	/**
	 * Both spellings, Window_Title and WindowTitle, exist as distinct keys, each with an _IDS
	 * variant; the JazzHubWizard constructor reads only ConnectToJazzHubWizard_Window_Title_IDS.
	 */
	public static String ConnectToJazzHubWizard_Window_Title;
	public static String ConnectToJazzHubWizard_Window_Title_IDS;
	public static String ConnectToJazzHubWizard_WindowTitle;
	public static String ConnectToJazzHubWizard_WindowTitle_IDS;

	public static String JazzHubLoginPage_GeneralErrorParam;	
	public static String JazzHubLoginPage_GeneralErrorParam_IDS;
	
	/**
	 * Labels, a hint and validation messages for the preference page; two of the labels also have
	 * an _IDS twin.
	 */
	public static String JazzHubPreferencePage_LocationHint;
	public static String JazzHubPreferencePage_LocationLabel;
	public static String JazzHubPreferencePage_LocationLabel_IDS;
	public static String JazzHubPreferencePage_InvalidURL;
	public static String JazzHubPreferencePage_URLLabel;
	public static String JazzHubPreferencePage_URLLabel_IDS;
	public static String JazzHubPreferencePage_InvalidHost;

	/**
	 * An authorization error for the selection page, also paired with an _IDS key.
	 */
	public static String JazzHubSelectProjectsPage_HubAuthorizationError;
	public static String JazzHubSelectProjectsPage_HubAuthorizationError_IDS;

	/**
	 * Shown by reportError when the failure carries no message.
	 */
	public static String JazzHubWizard_GeneralProblem;
	/**
	 * reportError passes this to NLS.bind with the exception message as the only argument, so that
	 * message replaces the {0} argument marker in this text. For example, a cause whose message is
	 * "Connection refused" yields this text with that phrase substituted.
	 */
	public static String JazzHubWizard_GeneralProblemParam;
	
	
	public static String PasteInvitationPage_Title;
	public static String PasteInvitationPage_Description;
	public static String PasteInvitationPage_InvalidConfiguration;
	public static String PasteInvitationPage_Instructions;
	public static String PasteInvitationPage_JazzHub_Learn_More;
	public static String PasteInvitationPage_JazzHub_Learn_More_Hover;
	public static String PasteInvitationPage_JazzHub_Register;
	public static String PasteInvitationPage_JazzHub_Register_Hover;
	public static String PasteInvitationPage_Required_Field_Label;
	
	/**
	 * Keys such as SourceControlPage_2 are matched to their property key literally, like any other
	 * field name.
	 */
	public static String SourceControlPage_2;
	public static String SourceControlPage_Title;
	public static String SourceControlPage_Description;
	public static String SourceControlPage_NoSourceControlStreams_msg;
	public static String SourceControlPage_PickStreamLabel;
	public static String SourceControlPage_PickRepoWorkspaceLabel;
	public static String SourceControlPage_RepoWorkspaceNameTemplate;
	public static String SourceControlPage_RepoWorkspaceNameTemplate2;
	public static String SourceControlPage_InvalidWorkspaceNameWarning;
	public static String SourceControlPage_DuplicateWorkspaceNameWarning;
	public static String SourceControlPage_SourceControl_MoreInformation;
	public static String SourceControlPage_SourceControl_MoreInformation_hover;
	

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class is never instantiated. Its strings live only in static fields, which
	 * are filled the first time any of them is read, because that access runs the static
	 * initializer above.
	 */
	private Messages() {
	}
}
