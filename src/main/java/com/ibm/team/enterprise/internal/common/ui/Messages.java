/*
 * Loads localized UI strings for the pages and dialogs named in each field's prefix; NLS fills the
 * fields when the class is first loaded.
 */
package com.ibm.team.enterprise.internal.common.ui;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("javadoc")
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.internal.common.ui.Messages"; //$NON-NLS-1$

	/**
	 * NLS assigns these fields by reflection, so each field name must match a key in the bundle
	 * exactly, or that message is not loaded.
	 */
	public static String EnterpriseExtensionsDomainContentProvider_Enterprise_Extensions_Fetching_Children_Job_Name_Suffix;
	
	public static String DependencyBuildPage_NON_IMPACT_SYSTEM_DEFINITION_WARNING;
	
	public static String MessagePromptDialog_DO_NOT_DISPLAY_DIALOG_LABEL;
	
	public static String BuildReportPreferencePage_CONFIG_GROUP_NAME;
	public static String BuildReportPreferencePage_PAGE_SIZE_LABEL;

	public static String DependencyBuildPage_PROMPT_PUBLISHING_BUILD_MAP_LABEL;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		new Messages();
	}

	/**
	 * Private, so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
