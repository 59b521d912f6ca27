/*
 * Holds the translated strings used by the definition wizards and the type selection page. They
 * are loaded once, when the class is initialized, from the properties bundle named by BUNDLE_NAME.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.wizards;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * NLS matches each public static field below to the key of the same name in this bundle, so
	 * renaming a field means renaming its key too.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.ibmi.internal.definitions.ui.wizards.messages"; //$NON-NLS-1$
	public static String NewLanguageDefinitionWizard_0;
	public static String NewLanguageDefinitionWizard_4;
	public static String NewResourceDefinitionWizard_0;
	public static String NewResourceDefinitionWizard_1;
	public static String NewResourceDefinitionWizard_2;
	public static String NewResourceDefinitionWizard_6;
	public static String NewSearchPathWizard_0;
	public static String NewSearchPathWizard_4;
	public static String NewTranslatorWizard_0;
	public static String NewTranslatorWizard_4;
	public static String ResourceDefinitionTypeSelectionPage_ExistingLibraryLabel;
	public static String ResourceDefinitionTypeSelectionPage_Instructions;
	public static String ResourceDefinitionTypeSelectionPage_TargetLibraryLabel;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor blocks instances. The class is only a holder for static strings.
	 */
	private Messages() {
	}
}
