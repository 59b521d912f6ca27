/*
 * Registers fallback values in the work item UI plugin's preference store, so that both
 * selection-history size keys read as 8 until a value is stored for them.
 */
package com.ibm.team.workitem.rcp.ui.internal.preference;

import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class Initializer extends AbstractPreferenceInitializer {

	/**
	 * Initializes the default constants.
	 */
	public void initializeDefaultPreferences() {
		// setDefault changes only the default layer of the store, so a value already stored under
		// either key still takes precedence.
		IPreferenceStore preferenceStore = WorkItemRCPUIPlugin.getDefault()
				.getPreferenceStore();
		preferenceStore.setDefault(
				"com.ibm.team.workitem.rcp.ui.CategorySelectionHistory.size", 8); //$NON-NLS-1$
		preferenceStore.setDefault(
				"com.ibm.team.workitem.rcp.ui.IntervalSelectionHistory.size", 8); //$NON-NLS-1$
	}
}
