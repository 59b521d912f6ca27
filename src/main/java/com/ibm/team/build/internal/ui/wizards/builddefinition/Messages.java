/*
 * Holds the localized strings for these wizard pages as public static fields. The static
 * initializer fills each field from the properties bundle named by BUNDLE_NAME, using the Eclipse
 * NLS convention of matching each key to a field name. Callers read the fields directly or pass
 * them to a bind call with arguments.
 */
package com.ibm.team.build.internal.ui.wizards.builddefinition;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties file, without locale suffix or extension; the keys in that file
	 * must match the field names below.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.build.internal.ui.wizards.builddefinition.messages"; //$NON-NLS-1$
	//BuildDefinitionSelectionPage and InitialPage messages
	public static String BuildDefinitionSelectionPage_GENERAL_INFO_TITLE;
	public static String BuildDefinitionSelectionPage_GENERAL_INFO_DESC;
	public static String InitialPage_CREATE_COPY;
	public static String InitialPage_CREATE_SCRATCH;
	public static String InitialPage_PENDING_LABEL;
	public static String InitialPage_BROWSE_LABEL;
	public static String InitialPage_PROCESS_AREA_LABEL;
	public static String InitialPage_PROCESS_AREA_REQUIRED;
	public static String InitialPage_JOB_LABEL_RETRIEVING_BUILD_DATA;
	public static String InitialPage_NO_BUILDS_FOUND;
	public static String InitialPage_WIZARD_TITLE;	
	public static String InitialPage_WIZARD_DESCRIPTION;
	
	//BuildTemplateSelectionPage messages
	public static String BuildTemplateSelectionPage_TEMPLATE_DESCRIPTION_LABEL;
	public static String BuildTemplateSelectionPage_LABEL_AVAILABLE_TEMPLATES;
	public static String BuildTemplateSelectionPage_LABEL_BUILD_DESCRIPTION;
	public static String BuildTemplateSelectionPage_ERROR_NAME_MISSING;
	public static String BuildTemplateSelectionPage_LABEL_BUILD_ID;
	public static String BuildTemplateSelectionPage_NO_DESCRIPTION;
	
	//ProcessAreaSelectionPage messages
	public static String ProcessAreaSelectionPage_BUILD_FOLDER_NOT_FOUND_TITLE;
	public static String ProcessAreaSelectionPage_BUILD_FOLDER_NOT_FOUND_MESSAGE;
	
	//AdditionalConfigPage messages
	public static String AdditionalConfigPage_DESCRIPTION;
	
	//PreBuild/PostBuild page messages
	public static String PreBuildPage_DESCRIPTION;
	/**
	 * PostBuildPage binds the selected template's name into this string as its first argument.
	 */
	public static String PostBuildPage_DESCRIPTION;
	
	//NewBuildDefinitionWizard messages
	public static String NewBuildDefinitionWizard_PRE_BUILD_TITLE;
	public static String NewBuildDefinitionWizard_POST_BUILD_TITLE;
	public static String NewBuildDefinitionWizard_ADDITIONAL_TITLE;
	
	//WizardContext messages
	public static String WizardContext_BUILD_NAME_COPY;
	public static String WizardContext_BUILD_NAME_COUNTER;
	public static String WizardContext_BUILD_NAME_TEAM_AREA;

	//NewTeamBuildWizard messages
	public static String NewTeamBuildWizard_REPOSITORY_CREATION_PAGE_DESCRIPTION;
	public static String NewTeamBuildWizard_REPOSITORY_SELECTION_PAGE_DESCRIPTION;
	/**
	 * Used as the title of both the repository selection page and the repository creation page.
	 */
	public static String NewTeamBuildWizard_REPOSITORY_SELECTION_PAGE_TITLE;
	public static String NewTeamBuildWizard_WIZARD_TITLE;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		new Messages();
	}

	/**
	 * The private constructor keeps other classes from creating instances; all access goes through
	 * the static fields.
	 */
	private Messages() {
	}
}
