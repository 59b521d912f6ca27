package com.ibm.team.process.rcp.ui;

import com.ibm.team.process.internal.rcp.ui.ProcessRCPUIPlugin;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Constants and utility methods for this UI.
 */
public class ProcessRCPUI {

	/**
     * Preference key for showing archived records in the team artifacts
     * navigator.
     */
	public static final String PREF_TEAM_ARTIFACTS_NAVIGATOR_SHOW_ARCHIVED = "teamArtifactsNavigator.showArchived"; //$NON-NLS-1$

	/**
	 * The string is the stored key. Renaming it loses values users have already saved, as with the
	 * key above.
	 */
	public static final String PREF_TEAM_ARTIFACTS_NAVIGATOR_SHOW_DELETED_ITERATIONS = "teamArtifactsNavigator.showDeletedIterations"; //$NON-NLS-1$
	
	/**
	 * Return the preference store. 
	 * @return the preference store
	 */
	public static IPreferenceStore getPreferenceStore() {
		return ProcessRCPUIPlugin.getDefault().getPreferenceStore();
	}
}
