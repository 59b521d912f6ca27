/*
 * Keeps a checkable view action in step with the boolean preference
 * projectAreaExplorer.includeArchived in the plugin's preference store. init(IAction) copies the
 * stored value into the check state, and run writes the current check state back.
 */
package com.ibm.team.process.internal.ide.ui;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionDelegate;

public class ToggleShowArchivedActionDelegate extends ActionDelegate implements IViewActionDelegate {

    public ToggleShowArchivedActionDelegate() {
        // Do nothing
    }

	public void run(IAction action) {
		ProcessIdeUIPlugin plugin = ProcessIdeUIPlugin.getDefault();
		IPreferenceStore preferenceStore = plugin.getPreferenceStore();

		preferenceStore.setValue("projectAreaExplorer.includeArchived", action.isChecked());  //$NON-NLS-1$
	}

	public void init(IViewPart view) {
		// Do nothing
	}

	public void init(IAction action) {
		ProcessIdeUIPlugin plugin = ProcessIdeUIPlugin.getDefault();
		IPreferenceStore preferenceStore = plugin.getPreferenceStore();
		// Reads the same key that run writes, so both strings must stay identical.
		boolean checked = preferenceStore.getBoolean("projectAreaExplorer.includeArchived"); //$NON-NLS-1$
		action.setChecked(checked);
	}

}
