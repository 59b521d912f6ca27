/*
 * Registers default values for this plugin's preferences: display switches, baseline resolution,
 * logical model support, shed backup settings, non-atomic commit settings and delete-delete
 * conflict reporting.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes;

import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class PreferenceInitializer extends AbstractPreferenceInitializer {
    /**
     * Initializes default preference values.
     */
    public void initializeDefaultPreferences() {
        // setDefault writes only the default layer, so a value the user has stored still takes
        // precedence.
        Preferences store = FileSystemResourcesPlugin.getDefault().getPluginPreferences();
        store.setDefault("show_all_flow_targets", false); //$NON-NLS-1$
        store.setDefault("show_all_baselines", true); //$NON-NLS-1$
        store.setDefault("max_changes_per_change_set", 1000); //$NON-NLS-1$
        
        store.setDefault("resolve_incoming_baselines", false); //$NON-NLS-1$
        store.setDefault("resolve_outgoing_baselines", false); //$NON-NLS-1$
        
        store.setDefault("logical_model_support", false); //$NON-NLS-1$
        
        store.setDefault("backup_in_shed_enabled", true); //$NON-NLS-1$
        // Size and lifespan limits are plain integers; their units are not defined here.
        store.setDefault("backup_in_shed_max_file_size", 200); //$NON-NLS-1$
        store.setDefault("backup_in_shed_lifespan", 60); //$NON-NLS-1$
        
        store.setDefault("non_atomic_commit", true); //$NON-NLS-1$
        // Paired with the non_atomic_commit switch above; this number is stored as a default only.
        store.setDefault("non_atomic_commit_file_update_limit", 200); //$NON-NLS-1$

        store.setDefault("report_delete_delete_conflicts", false); //$NON-NLS-1$
	}
	
}
