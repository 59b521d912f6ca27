/*
 * Supplies localized strings for the sample in two ways. NLS fills the public static fields from
 * the bundle when the class loads, and getString looks up any key at run time through a
 * ResourceBundle of the same base name. Both paths read the same bundle, so keys looked up
 * dynamically, such as activity labels, and the keys behind the fields must all live in the bundle
 * that name points to.
 */
package com.ibm.team.enterprise.service.sample.money.legacy.internal;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	/**
	 * Base name shared by the NLS field initialization and the ResourceBundle lookup, so changing
	 * it moves both.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.service.sample.money.internal.messages"; //$NON-NLS-1$
	/**
	 * Loaded once at class initialization; if the bundle cannot be found, ResourceBundle.getBundle
	 * throws MissingResourceException and the class fails to initialize.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	
	public static String EnterpriseFilesystemSampleContribution_10;
	public static String EnterpriseFilesystemSampleContribution_11;
	public static String EnterpriseFilesystemSampleContribution_12;
	public static String EnterpriseFilesystemSampleContribution_3;
	public static String EnterpriseFilesystemSampleContribution_4;
	public static String EnterpriseFilesystemSampleContribution_5;
	public static String EnterpriseFilesystemSampleContribution_6;
	public static String EnterpriseFilesystemSampleContribution_7;
	public static String EnterpriseFilesystemSampleContribution_8;
	public static String EnterpriseFilesystemSampleContribution_9;
	public static String EnterpriseSystemDefinitionSampleContribution_6;
	public static String EnterpriseSystemDefinitionSampleContribution_1;
	public static String EnterpriseSystemDefinitionSampleContribution_2;
	public static String EnterpriseSystemDefinitionSampleContribution_3;
	public static String EnterpriseSystemDefinitionSampleContribution_4;
	public static String EnterpriseSystemDefinitionSampleContribution_5;
	public static String EnterpriseSystemDefinitionSampleContribution_7;
	public static String EnterpriseSystemDefinitionSampleContribution_8;
	public static String EnterpriseBuildSampleContribution_1;
	public static String EnterpriseBuildSampleContribution_2;
	public static String EnterprisePromotionSampleContribution_1;
	public static String EnterprisePromotionSampleContribution_2;
	public static String EnterpriseDeploymentSampleContribution_1;
		
	public static String AntBuildParticipant_BUILD_PROPERTIES_FILE_LABEL;
	public static String AntBuildParticipant_MAIN_BUILD_FILE_LABEL;
	public static String AntBuildParticipant_GENERATED_BUILD_FILE_LABEL;
	public static String BuildableFilesGenerator_BUILDABLE_FILES_FILE_LABEL;
	public static String BuildableFilesGenerator_BUILD_COMPONENTS_FILE_LABEL;
	public static String FileAgentOperationsGenerator_FA_OPS_LIST_FILE_LABEL;
	public static String MacroDefsGenerator_MACRO_DEFS_FILE_LABEL;
	public static String EnterpriseBuildSampleContribution_BUILD_REPORT_INFO_2;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private constructor, since only the static members are used.
	 */
	private Messages() {
	}
	
	/**
	 * Get the translated string for the provided key
	 * @param key the key for which to return the value
	 * @return the value based on the locale, or the key in the format !key! if not found
	 */
	public static String getString(String key) {
		// A missing key does not throw; the key comes back wrapped in exclamation marks, so key
		// abc yields !abc! and the gap shows in the output.
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
	
}
