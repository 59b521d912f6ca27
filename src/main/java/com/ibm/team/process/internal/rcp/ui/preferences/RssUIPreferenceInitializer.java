/*
 * Default-preference initialisation here only saves the plugin's persistent store, and an
 * IOException is logged through the plugin instead of being thrown.
 */
package com.ibm.team.process.internal.rcp.ui.preferences;

import com.ibm.team.process.internal.rcp.ui.ProcessRCPUIPlugin;

import java.io.IOException;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPersistentPreferenceStore;

public class RssUIPreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		final IPersistentPreferenceStore prefs = ProcessRCPUIPlugin.getDefault().getPluginPreferenceStore();
							
		try {
			prefs.save();
		} catch(IOException e) {
			ProcessRCPUIPlugin.getDefault().log(e);
		}
		
	}

}
