/*
 * Base wizard that sets up the repository and project-area steps of an iteration-plan wizard. init
 * counts the known team repositories and the project areas in the context, picks the repository
 * when exactly one exists, and adds only the pages still needed. getNextPage moves from repository
 * selection or creation to project-area selection, storing each choice in the shared
 * IterationPlanWizardContext. setTeamRepository also copies the repository into the project-area
 * page's own WizardContext so both stay in step.
 */
package com.ibm.team.apt.internal.ide.ui.wizards;

import com.ibm.team.apt.internal.client.IterationPlanWizardContext;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.ide.ui.ProjectAreaConnectionPage;
import com.ibm.team.process.ide.ui.WizardContext;
import com.ibm.team.process.rcp.ui.RepositoryCreationPage;
import com.ibm.team.process.rcp.ui.RepositorySelectionPage;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;

import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;

public abstract class AbstractIterationPlanWizard extends Wizard {

	/**
	 * These page fields stay null unless init adds the page, and getNextPage matches pages by
	 * identity against them.
	 */
	protected RepositorySelectionPage fRepositorySelectionPage;
	protected RepositoryCreationPage fRepositoryCreationPage;
	protected ProjectAreaConnectionPage fProjectAreaSelectionPage;
	/**
	 * Separate context given to the project-area page; it learns the repository only through
	 * setTeamRepository.
	 */
	private WizardContext fProjectAreaSelectionPageContext;

	protected IterationPlanWizardContext fWizardContext;

	/**
	 * Defaults until init recomputes them.
	 */
	private boolean fHasProjectArea = true;
	private boolean fHasMultipleProjectAreas = false;
	private boolean fHasTeamRepository = true;
	private boolean fHasMultipleTeamRepositories = false;

	public AbstractIterationPlanWizard(IterationPlanWizardContext wizardContext) {
		super();
		fWizardContext = wizardContext;
		fProjectAreaSelectionPageContext = new WizardContext();
	}

	/**
	 * Cases: no repository adds the selection, creation and connection pages. One repository with
	 * no project areas sets that repository and adds only the connection page. Several
	 * repositories with no project areas add all three pages. Any repository with project areas
	 * present adds none.
	 */
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		ITeamRepository[] knownRepos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		fHasTeamRepository = knownRepos.length > 0;
		fHasMultipleTeamRepositories = knownRepos.length > 1;

		fHasProjectArea = !fWizardContext.getProjectAreas().isEmpty();
		fHasMultipleProjectAreas = fWizardContext.getProjectAreas().size() > 1;

		// A single repository is chosen automatically, so the project-area page can use it without
		// a selection step.
		if (fHasTeamRepository && !fHasMultipleTeamRepositories) {
			setTeamRepository(knownRepos[0]);
		}
		if (!fHasTeamRepository) {
			addRepositorySelectionPage();
			addRepositoryCreationPage();
			addProjectAreaConnectionPage();
		} else if (!fHasProjectArea) {
			if (fHasMultipleTeamRepositories) {
				addRepositorySelectionPage();
				addRepositoryCreationPage();
			}
			addProjectAreaConnectionPage();
		}
	}

	@Override
	public boolean needsProgressMonitor() {
		// The repository creation page creates the repository connection,
		// which is performed with a progress monitor.
		if (fRepositoryCreationPage != null)
			return true;
		return false;
	}

	@Override
	public boolean performFinish() {
		return false;
	}

	/**
	 * Only affects pages added so far, so call it after all pages exist.
	 */
	protected void setImageForAllPages(ImageDescriptor defaultPageImageDescriptor) {
		for (IWizardPage page : getPages()) {
			page.setImageDescriptor(defaultPageImageDescriptor);
		}
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		if (page == fRepositorySelectionPage) {
			ITeamRepository repos = fRepositorySelectionPage.getTeamRepository();
			// No repository chosen on the selection page leads to the creation page.
			if (repos == null)
				return fRepositoryCreationPage;
			setTeamRepository(repos);
			return fProjectAreaSelectionPage;
		} else if (page == fRepositoryCreationPage) {
			// The connection is created when leaving the creation page. It is used only if it
			// exists and is logged in; otherwise there is no next page.
			ITeamRepository repo = fRepositoryCreationPage.createRepository(true);
			if (repo != null && repo.loggedIn()) {
				setTeamRepository(repo);
				return fProjectAreaSelectionPage;
			}
			return null;
		} else if (page == fProjectAreaSelectionPage) {
			List<? extends IProjectAreaHandle> projectAreas = fProjectAreaSelectionPage.getSelectedProjectAreas();
			// A null or empty selection gives no next page. Otherwise the whole list is stored,
			// the first entry becomes the current project area, and the default page order takes
			// over.
			if (projectAreas == null || projectAreas.isEmpty())
				return null;
			fWizardContext.setProjectAreas(projectAreas);
			fWizardContext.setProjectArea(projectAreas.get(0));
		}
		return super.getNextPage(page);
	}

	private void setTeamRepository(ITeamRepository repos) {
		fWizardContext.setTeamRepository(repos);
		fProjectAreaSelectionPageContext.setTeamRepository(repos);
	}

	protected boolean hasProjectArea() {
		return fHasProjectArea;
	}

	protected boolean hasMultipleProjectAreas() {
		return fHasMultipleProjectAreas;
	}

	protected boolean hasTeamRepository() {
		return fHasTeamRepository;
	}

	protected boolean hasMultipleTeamRepositories() {
		return fHasMultipleTeamRepositories;
	}

	protected void addProjectAreaConnectionPage() {
		fProjectAreaSelectionPage = new ProjectAreaConnectionPage(fProjectAreaSelectionPageContext);
		addPage(fProjectAreaSelectionPage);
	}

	protected void addRepositoryCreationPage() {
		fRepositoryCreationPage = new RepositoryCreationPage(Messages.AbstractIterationPlanWizard_DSC_CREATE_REPOSITORY_CONNECTION);
		addPage(fRepositoryCreationPage);
	}

	protected void addRepositorySelectionPage() {
		fRepositorySelectionPage = new RepositorySelectionPage(Messages.AbstractIterationPlanWizard_DSC_CREATE_SELECT_REPOSITORY_CONNECTION);
		addPage(fRepositorySelectionPage);
	}

}
