/*
 * Holds the string keys used to store and look up preference values; changing any value changes
 * the key, so settings saved under the old text are no longer found.
 */
package com.ibm.team.enterprise.common.ui.preferences;

public interface IEnterprisePreferenceKey {
	public static final String nonImpactSystemDefinitionWarningPreferenceId = "nonImpactSystemDefinitionWarningPreferenceId"; //$NON-NLS-1$
	
	public static final String PREF_PROMPT_PUBLISHING_BUILD_MAP = "promptPublishingBuildMapLinks"; //$NON-NLS-1$
	
	public static final String PAGE_SIZE_PREFERENCE_USER_CONFIG_KEY = "com.ibm.team.enterprise.build.ui.buildReport.preference.pageSizeUserConfigKey"; //$NON-NLS-1$
}
