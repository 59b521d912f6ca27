/*
 * Check-box action mirroring the plugin preference teamArtifactsNavigator.showDeletedIterations:
 * it starts checked according to the stored value, and each toggle stores the new state back.
 */
package com.ibm.team.process.internal.rcp.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;

public class ShowDeletedIterationsAction extends Action {

	public ShowDeletedIterationsAction() {
		super(Messages.ShowDeletedIterationsAction_0, IAction.AS_CHECK_BOX);
		setChecked(ProcessRCPUIPlugin.getDefault().getPreferenceStore().getBoolean("teamArtifactsNavigator.showDeletedIterations")); //$NON-NLS-1$
	}
	
	@Override
	public void run() {
		final IPreferenceStore preferences= ProcessRCPUIPlugin.getDefault().getPreferenceStore();
		// The check state has already been flipped when run is called, so this stores the state
		// the user just chose.
		preferences.setValue("teamArtifactsNavigator.showDeletedIterations", isChecked()); //$NON-NLS-1$
	}
}
