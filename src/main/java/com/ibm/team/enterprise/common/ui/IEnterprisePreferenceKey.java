package com.ibm.team.enterprise.common.ui;

/**
 * Preference keys used by Enterprise Extensions
 */
public interface IEnterprisePreferenceKey {
	
	/**
	 * A comma separated list of IBaseBuildRecord id's that should not generate a
	 * warning dialog when component overview page is opened
	 */
	public static final String nonImpactSystemDefinitionWarningPreferenceId = "nonImpactSystemDefinitionWarningPreferenceId"; //$NON-NLS-1$
	
	/**
	 * If set to true then a warning should be shown to the client when they try
	 * to publish build internal links.
	 */
	public static final String PREF_PROMPT_PUBLISHING_BUILD_MAP = "promptPublishingBuildMapLinks"; //$NON-NLS-1$

	/**
	 * User configuration key prefix for the Build Report table page size
	 */
	public static final String PAGE_SIZE_PREFERENCE_USER_CONFIG_KEY = "com.ibm.team.enterprise.build.ui.buildReport.preference.pageSizeUserConfigKey"; //$NON-NLS-1$

}
