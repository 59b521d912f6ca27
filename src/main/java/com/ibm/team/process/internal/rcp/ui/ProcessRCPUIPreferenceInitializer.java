/*
 * Sets the defaults: archived areas and deleted iterations hidden, and the active filter set to
 * all process areas. It then saves the plug-in store in a finally block, so the save is attempted
 * even if a setDefault throws. A failed save is logged and not rethrown. The plug-in singleton
 * must already exist.
 */
package com.ibm.team.process.internal.rcp.ui;

import java.io.IOException;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPersistentPreferenceStore;

public class ProcessRCPUIPreferenceInitializer extends AbstractPreferenceInitializer {

    public ProcessRCPUIPreferenceInitializer() {
        super();
    }

    /**
     * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
     */
    public void initializeDefaultPreferences() {
        IPersistentPreferenceStore prefs = ProcessRCPUIPlugin.getDefault().getPluginPreferenceStore();
        try{
            prefs.setDefault("teamArtifactsNavigator.showArchived", false); //$NON-NLS-1$
            prefs.setDefault("teamArtifactsNavigator.showDeletedIterations", false); //$NON-NLS-1$
            prefs.setDefault(ProcessRCPUIPlugin.PREF_TEAM_ARTIFACTS_NAVIGATOR_ACTIVE_FILTER, ProcessRCPUIPlugin.ALL_PROCESS_AREAS);
        } finally {
            try {
                // IOException from the save is logged through the plug-in rather than passed to
                // the preference framework.
                prefs.save();
            } catch (IOException e) {
                ProcessRCPUIPlugin.getDefault().log(e);
            }
        }
    }

}
