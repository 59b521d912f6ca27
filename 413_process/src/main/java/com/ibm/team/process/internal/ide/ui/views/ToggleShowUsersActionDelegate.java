package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Action delegate to toggle showing users in the explorer. The checked state of the action
 * is stored in a preference, and the action is initialized from that preference.
 */
public class ToggleShowUsersActionDelegate extends ActionDelegate implements IViewActionDelegate  {
	
	/**
	 * The toggled checked state is written straight to the preference. The key must match the one
	 * read in init(IAction).
	 */
	public void run(IAction action) {
		IPreferenceStore preferenceStore = ProcessIdeUIPlugin.getDefault().getPreferenceStore();
		preferenceStore.setValue("projectAreaExplorer.showUsers", action.isChecked()); //$NON-NLS-1$
	}
	
	/**
	 * No view reference is needed, because the preference is the only thing this action changes.
	 */
	public void init(IViewPart view) {
	}
	
	/**
	 * Starts the check mark from the stored preference, so the menu matches it.
	 */
	public void init(IAction action) {
		action.setChecked(ProcessIdeUIPlugin.getDefault().getPreferenceStore().getBoolean("projectAreaExplorer.showUsers")); //$NON-NLS-1$
	}
}
