/*
 * Sets plugin preference defaults: both flow-target and empty-baseline flags default to false, and
 * the per-change-set change limit defaults to 1000.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes;

import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Initializes preference defaults.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {
	
	/**
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		Preferences store = FileSystemResourcesPlugin.getDefault().getPluginPreferences();
		store.setDefault("show_all_flow_targets", false);
		store.setDefault("hide_empty_baselines", false);
		store.setDefault("max_changes_per_change_set", 1000);
	}
}
