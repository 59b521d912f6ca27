/*
 * Registers the default values for this plugin's preferences, which apply wherever no value has
 * been stored.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes;

import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Class used to initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences
	 * ()
	 */
	public void initializeDefaultPreferences() {
		Preferences store = FileSystemResourcesPlugin.getDefault()
				.getPluginPreferences();

		// All four feature switches here default to off.
		store.setDefault("show_all_flow_targets", false); //$NON-NLS-1$
		store.setDefault("hide_empty_baselines", false); //$NON-NLS-1$
		// The change-count limit defaults to 1000.
		store.setDefault("max_changes_per_change_set", 1000); //$NON-NLS-1$
		store.setDefault("logical_model_support", false); //$NON-NLS-1$
		store.setDefault("backup_in_shed_enabled", false); //$NON-NLS-1$
		// The backup settings default to 1 and 7, in whatever units their readers apply.
		store.setDefault("backup_in_shed_max_file_size", 1); //$NON-NLS-1$
		store.setDefault("backup_in_shed_lifespan", 7); //$NON-NLS-1$
	}
}
