/*
 * Holds the localized strings for the UI code of this package as public static fields that the
 * static initializer fills from a properties bundle. NLS.initializeMessages looks up each field by
 * its exact name as a key in the bundle named by BUNDLE_NAME, preferring the locale-specific
 * variant when one exists. Callers read the fields directly, for example
 * Messages.ManageContributors_0, and the first such access triggers the loading.
 */
package com.ibm.team.process.internal.ide.ui.views;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties files; NLS resolves it with the class loader of Messages, trying
	 * locale suffixes before the plain file.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.process.internal.ide.ui.views.messages"; //$NON-NLS-1$
	/**
	 * Fields must stay public, static and non-final so NLS can assign them by reflection; a field
	 * whose key is missing gets a placeholder text naming that key instead of staying null.
	 */
	public static String AcceptTeamInvitationPage_0;
	public static String AcceptTeamInvitationPage_1;
	/**
	 * Fields are matched by name alone, so declaration order and numeric suffixes carry no
	 * meaning; AcceptTeamInvitationPage_10 is found independently of AcceptTeamInvitationPage_1.
	 */
	public static String AcceptTeamInvitationPage_10;
	public static String AcceptTeamInvitationPage_11;
	public static String AcceptTeamInvitationPage_12;
	public static String AcceptTeamInvitationPage_2;
	public static String AcceptTeamInvitationPage_3;
	public static String AcceptTeamInvitationPage_4;
	public static String AcceptTeamInvitationPage_5;
	public static String AcceptTeamInvitationPage_6;
	public static String AcceptTeamInvitationPage_7;
	public static String AcceptTeamInvitationPage_8;
	public static String AcceptTeamInvitationPage_9;
	public static String AcceptTeamInvitationWizard_0;
	public static String AcceptTeamInvitationWizard_1;
	public static String AcceptTeamInvitationWizard_3;
	public static String AcceptTeamInvitationWizard_4;
	public static String AcceptTeamInvitationWizard_5;
	public static String AcceptTeamInvitationWizard_6;
	public static String AcceptTeamInvitationWizard_7;
	/**
	 * Adding a string means declaring a field here and a key with the same name in the properties
	 * file; renaming one without the other leaves the placeholder text in the UI.
	 */
	public static String ArchiveContributorActionDelegate_0;
	public static String ArchiveContributorActionDelegate_1;
	public static String ArchiveContributorActionDelegate_2;
	public static String ArchiveContributorActionDelegate_4;
	public static String ArchiveContributorActionDelegate_5;
	public static String ArchiveContributorActionDelegate_6;
	public static String ArchiveContributorActionDelegate_7;
	public static String ArchiveContributorActionDelegate_8;
	public static String ArchiveContributorActionDelegate_9;
	public static String ArchiveProcessAreaActionDelegate_0;
	public static String ArchiveProcessAreaActionDelegate_1;
	public static String ArchiveProcessAreaActionDelegate_2;
	public static String ArchiveProcessAreaActionDelegate_4;
	public static String ArchiveProcessAreaActionDelegate_5;
	public static String ArchiveProcessAreaActionDelegate_6;
	/**
	 * Like every field here, its value is set once during class initialization and afterwards is
	 * read as a plain string.
	 */
	public static String GenerateTeamInvitationPage_0;
	public static String GenerateTeamInvitationPage_1;
	public static String GenerateTeamInvitationPage_15;
	public static String GenerateTeamInvitationPage_16;
	public static String GenerateTeamInvitationPage_17;
	public static String GenerateTeamInvitationPage_18;
	public static String GenerateTeamInvitationPage_2;
	public static String GenerateTeamInvitationPage_20;
	public static String GenerateTeamInvitationPage_21;
	public static String GenerateTeamInvitationPage_22;
	public static String GenerateTeamInvitationPage_23;
	public static String GenerateTeamInvitationPage_24;
	public static String GenerateTeamInvitationPage_25;
	public static String GenerateTeamInvitationPage_26;
	public static String GenerateTeamInvitationPage_27;
	public static String GenerateTeamInvitationPage_3;
	public static String GenerateTeamInvitationPage_4;
	public static String GenerateTeamInvitationPage_5;
	public static String GenerateTeamInvitationPage_6;
	public static String GenerateTeamInvitationPage_7;
	public static String GenerateTeamInvitationPage_8;
	public static String GenerateTeamInvitationWizard_0;
	public static String GenerateTeamInvitationWizard_2;
	public static String GenerateTeamInvitationWizard_3;
	public static String GenerateTeamInvitationWizard_4;
	public static String ProjectAreaExplorer_0;
	public static String ProjectAreaExplorer_1;
	public static String ProjectAreaExplorer_10;
	public static String ProjectAreaExplorer_11;
	public static String ProjectAreaExplorer_12;
	public static String ProjectAreaExplorer_13;
	public static String ProjectAreaExplorer_15;
	public static String ProjectAreaExplorer_16;
	public static String ProjectAreaExplorer_17;
	public static String ProjectAreaExplorer_18;
	public static String ProjectAreaExplorer_19;
	public static String ProjectAreaExplorer_2;
	public static String ProjectAreaExplorer_21;
	public static String ProjectAreaExplorer_4;
	public static String ProjectAreaExplorer_8;
	public static String ProjectAreaExplorerContentProvider_1;
	public static String ProjectAreaExplorerContentProvider_2;
	public static String ProjectAreaExplorerContentProvider_3;
	public static String UnarchiveProcessItemActionDelegate_0;
	public static String UnarchiveProcessItemActionDelegate_1;
	public static String UnarchiveProcessItemActionDelegate_10;
	public static String UnarchiveProcessItemActionDelegate_11;
	public static String UnarchiveProcessItemActionDelegate_2;
	public static String UnarchiveProcessItemActionDelegate_3;
	public static String UnarchiveProcessItemActionDelegate_4;
	public static String UnarchiveProcessItemActionDelegate_5;
	public static String UnarchiveProcessItemActionDelegate_6;
	public static String UnarchiveProcessItemActionDelegate_7;
	public static String UnarchiveProcessItemActionDelegate_8;
	public static String UnarchiveProcessItemActionDelegate_9;
	public static String CreateProcessDefinitionAction_1;
	public static String AbstractOpenWithProcessContentJob_0;
	public static String AbstractOpenWithProcessContentJob_1;
	public static String AbstractOpenWithProcessContentJob_2;
	/**
	 * Passed as the job name to the base job constructor by OpenWithProcessCustomizationJob.
	 */
	public static String OpenWithProcessCustomizationJob_0;
	/**
	 * Passed, together with the settings content key, to getFileEditorInput when an editor other
	 * than the customization editor is chosen.
	 */
	public static String OpenWithProcessCustomizationJob_1;
	public static String OpenWithProcessSpecificationJob_0;
	public static String OpenWithProcessSpecificationJob_1;
	public static String ProcessDefinitionsContentProvider_0;
	public static String OpenWithProcessStateJob_0;
	public static String OpenWithProcessStateJob_1;
	public static String ProcessDefinitionMenuOperationTarget_0;
	public static String ProcessDefinitionMenuOperationTarget_1;
	public static String ProcessDefinitionMenuOperationTarget_2;
	public static String ProcessDefinitionMenuOperationTarget_3;
	public static String ProcessDefinitionMenuOperationTarget_4;
	public static String ProcessDefinitionMenuOperationTarget_5;
	public static String ProcessDefinitionMenuOperationTarget_6;
	public static String ProcessDefinitionMenuOperationTarget_7;
	public static String ProcessDefinitionMenuOperationTarget_8;
	public static String DeployProcessDefinitionsAction_0;
	public static String DeployProcessDefinitionsAction_1;
	public static String DeployProcessDefinitionsAction_10;
	public static String DeployProcessDefinitionsAction_11;
	public static String DeployProcessDefinitionsAction_12;
	public static String DeployProcessDefinitionsAction_13;
	public static String DeployProcessDefinitionsAction_2;
	public static String DeployProcessDefinitionsAction_3;
	public static String DeployProcessDefinitionsAction_4;
	public static String DeployProcessDefinitionsAction_5;
	public static String DeployProcessDefinitionsAction_6;
	public static String DeployProcessDefinitionsAction_7;
	public static String DeployProcessDefinitionsAction_8;
	public static String DeployProcessDefinitionsAction_9;
	public static String ProcessDefinitionsExplorer_0;
	public static String ProcessDefinitionsExplorer_1;
	public static String ProcessDefinitionsExplorer_2;
	public static String ProcessDefinitionsExplorer_4;
	public static String ProcessDefinitionsExplorer_5;
	/**
	 * Used as the title of the contributor selection dialog.
	 */
	public static String ManageContributors_0;
	/**
	 * Title of the confirmation shown when more than 25 contributors are chosen.
	 */
	public static String ManageContributors_1;
	/**
	 * Bound with NLS.bind to the chosen count as a decimal string, so any {0} in its text becomes
	 * the count; choosing 30 contributors binds "30".
	 */
	public static String ManageContributors_2;
	public static String SetupLinksBlock_0;
	public static String SetupLinksBlock_1;
	/**
	 * Label set on the move team area action in its constructor.
	 */
	public static String MoveTeamAreaAction_0;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	/**
	 * The private constructor keeps the class from being instantiated; it only holds the static
	 * fields.
	 */
	private Messages() {}
}
