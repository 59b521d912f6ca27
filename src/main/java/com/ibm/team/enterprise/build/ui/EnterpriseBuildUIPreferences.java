package com.ibm.team.enterprise.build.ui;

/**
 * Both keys end in a dot, so a suffix is appended to each to form the full preference key.
 */
public interface EnterpriseBuildUIPreferences {
	
	/**
	 * Preference key prefix for storing the list of available build subset filters.
	 */
	public static final String SUBSET_BUILD_FILTER_LIST_PREFERENCE_PREFIX = "team.enterprise.build.subsets.filtered.list."; //$NON-NLS-1$

	/**
	 * Preference key prefix for storing the filter that is currently applied by
	 * the user.
	 */
	public static final String SUBSET_BUILD_FILTER_ENABLED_PREFERENCE_PREFIX = "team.enterprise.build.subsets.filtered.enabled."; //$NON-NLS-1$

}
