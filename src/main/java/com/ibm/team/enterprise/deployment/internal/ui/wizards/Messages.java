/*
 * Holds the localized strings for the deployment wizard classes in this package; Eclipse NLS fills
 * each public static String field from the bundle entry whose key matches the field name.
 */
package com.ibm.team.enterprise.deployment.internal.ui.wizards;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle NLS loads; it must match the resource's package path for
	 * the fields to be filled.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.deployment.internal.ui.wizards.messages"; //$NON-NLS-1$

	public static String NewBuildDefinitionWizard_ADDITIONAL_TITLE;

	public static String NewDeploymentWizard_WIZARD_TITLE;
	
	public static String TemplateDefinitionSelectionPage_GENERAL_INFO_TITLE;
	
	public static String DeploymentInitialPage_WIZARD_TITLE;
	public static String DeploymentInitialPage_CREATE_SCRATCH;
	public static String DeploymentInitialPage_CREATE_COPY;
	public static String DeploymentInitialPage_PROCESS_AREA_LABEL;

	public static String TemplateDefinitionSelectionPage_GENERAL_INFO_DESC;

	public static String TemplateSelectionPage_LABEL_DEPLOY_PLATFORMS;

	public static String DeploymentAdditionalConfigPage_DESCRIPTION;

	public static String DeploymentInitialPage_WIZARD_DESCRIPTION;

	public static String DeploymentWizardContext_DEPLOY_NAME_TEAM_AREA;

	public static String DeploymentDefinitionHeaderText;

	public static String InitialPage_NO_DEPLOYMENT_FOUND;

	
	
	static {
		// initialize resource bundle

		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The class holds only static fields and cannot be instantiated from outside.
	 */
	private Messages() {
	}
}
