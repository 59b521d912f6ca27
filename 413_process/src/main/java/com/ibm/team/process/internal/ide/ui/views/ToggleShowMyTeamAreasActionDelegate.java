/*
 * Keeps the show-only-my-team-areas toggle and its boolean preference in step: init(IAction) sets
 * the checked state from the preference, and run writes the action's new checked state back.
 */
package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionDelegate;

public class ToggleShowMyTeamAreasActionDelegate extends ActionDelegate implements IViewActionDelegate {

	public void run(IAction action) {
		IPreferenceStore preferenceStore = ProcessIdeUIPlugin.getDefault().getPreferenceStore();
		preferenceStore.setValue("projectAreaExplorer.showOnlyUserTeamAreas", action.isChecked()); //$NON-NLS-1$
	}
	
	/**
	 * Nothing to set up; the view is not used.
	 */
	public void init(IViewPart view) {
	}
	
	public void init(IAction action) {
		action.setChecked(ProcessIdeUIPlugin.getDefault().getPreferenceStore().getBoolean("projectAreaExplorer.showOnlyUserTeamAreas")); //$NON-NLS-1$
	}	
}
