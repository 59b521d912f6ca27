/*
 * Opens a modal repository-creation wizard on the given shell and returns the repository it
 * produced. It returns null when the dialog is cancelled or when the wizard finishes without a
 * repository.
 */
package com.ibm.team.collaboration.process.internal.ui.preference;

import com.ibm.team.collaboration.ui.preference.ICollaborationPreferenceUI;
import com.ibm.team.process.rcp.ui.RepositoryCreationWizard;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Open a wizard for creating a repository connection
 */
public final class DefaultCollaborationPreferenceUI implements ICollaborationPreferenceUI {

	// ***********************
	// ICollaborationPreferenceUI
	// ***********************
	
	public ITeamRepository createRepositoryConnection(Shell parentShell) {
		Assert.isNotNull(parentShell);

		RepositoryCreationWizard wWizard = new RepositoryCreationWizard();
		WizardDialog dialog = new WizardDialog(parentShell, wWizard);
		// open blocks until the dialog closes, so the wizard's repository can be read directly
		// afterwards.
		if (dialog.open() ==  Window.OK) {
			ITeamRepository tRepository = wWizard.getTeamRepository();
			if (tRepository != null) {
				return tRepository;
			}
		}
	
		return null;
	}
}
