/*
 * Sets the hub URL preference default to the public hub URL in the plugin's preference store.
 * Reads of that key fall back to it until the user stores a value.
 */
package com.ibm.team.jazzhub.client.preference;

import com.ibm.team.jazzhub.client.ui.JazzHubUIPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class JazzHubPreferenceInitializer extends AbstractPreferenceInitializer {

    public void initializeDefaultPreferences() {
        IPreferenceStore pref = JazzHubUIPlugin.getDefault().getPreferenceStore();
        pref.setDefault(JazzHubUIPlugin.PREF_JAZZHUB_URL, JazzHubUIPlugin.JAZZHUB_PUBLIC_URL);
    }
}
