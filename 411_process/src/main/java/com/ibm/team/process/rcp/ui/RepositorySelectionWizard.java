/*
 * Runs a wizard in which the user either picks a repository that is already known to the platform
 * or creates a new one. A selection page appears only when repositories exist, and a creation page
 * always follows it. Finishing prefers the repository picked on the selection page and otherwise
 * has the creation page create one. The result is kept for getSelectedRepository.
 */
package com.ibm.team.process.rcp.ui;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;

import org.eclipse.jface.wizard.Wizard;

public class RepositorySelectionWizard extends Wizard {
	private RepositorySelectionPage selectionPage;
	private RepositoryCreationPage creationPage;
	private ITeamRepository fSelectedRepository;

	public RepositorySelectionWizard() {
		setWindowTitle(Messages.RepositorySelectionWizard_0);
	}

	@Override
	public void addPages() {
		// With no repositories, selectionPage stays null, and getTeamRepository checks for that
		// before using it.
		if (TeamPlatform.getTeamRepositoryService().getTeamRepositories().length > 0) {
			this.selectionPage = new RepositorySelectionPage(
					Messages.RepositorySelectionWizard_1);
			addPage(this.selectionPage);
		}
		this.creationPage = new RepositoryCreationPage(
				Messages.RepositorySelectionWizard_2);
		creationPage.setNextPageAvailable(false);
		addPage(this.creationPage);
	}

	public boolean canFinish() {
		if (this.getTeamRepository() != null)
			return true;
		if (creationPage.getRepositoryInformation().isValid() && creationPage.isPageComplete())
			return true;
		return false;
	}

	public boolean performFinish() {
		fSelectedRepository = this.getTeamRepository();	
		if (this.fSelectedRepository == null)
			fSelectedRepository = creationPage.createRepository();
		if (fSelectedRepository != null) {
			return true;
		}
		return false;
	}

	public ITeamRepository getTeamRepository() {
		if (this.selectionPage != null && this.selectionPage.getTeamRepository() != null)
			return this.selectionPage.getTeamRepository();
		// This falls back to the creation page when nothing is picked on the selection page.
		return this.creationPage.getTeamRepository();
	}

	public ITeamRepository getSelectedRepository() {
		return fSelectedRepository;
	}
}
