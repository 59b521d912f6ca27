/*
 * Check-box action mirroring the plugin preference teamArtifactsNavigator.showArchived: the box
 * starts from the stored value, and each toggle writes the new checked state back.
 */
package com.ibm.team.process.internal.rcp.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;

public class ShowArchivedAction extends Action {

	public ShowArchivedAction() {
		super(Messages.ShowArchivedAction_0, IAction.AS_CHECK_BOX);
		setChecked(ProcessRCPUIPlugin.getDefault().getPreferenceStore().getBoolean("teamArtifactsNavigator.showArchived")); //$NON-NLS-1$
	}
	
	@Override
	public void run() {
		final IPreferenceStore preferences= ProcessRCPUIPlugin.getDefault().getPreferenceStore();
		// JFace toggles the check state before calling run, so isChecked already holds the new
		// value.
		preferences.setValue("teamArtifactsNavigator.showArchived", isChecked()); //$NON-NLS-1$
	}
}
