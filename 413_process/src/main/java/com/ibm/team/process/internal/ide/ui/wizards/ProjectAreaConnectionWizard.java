/*
 * Wizard that connects project areas from a repository, sharing one WizardContext with its
 * project-area page. init may preset the repository from the workbench selection, and then the
 * wizard starts directly on the project-area page. Otherwise the user goes through repository
 * selection or creation first. Moving forward is decided by the project-area page, and finishing
 * hands the selected areas to that page to connect.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.ide.ui.ProjectAreaConnectionPage;
import com.ibm.team.process.ide.ui.WizardContext;
import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.rcp.ui.RepositoryCreationPage;
import com.ibm.team.process.rcp.ui.RepositorySelectionPage;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class ProjectAreaConnectionWizard extends AbstractProcessWizard implements INewWizard {

	/**
	 * Shared with the project-area page. init fills in the workbench page, the selection and
	 * possibly the repository.
	 */
	private WizardContext fWizardContext;

	private RepositorySelectionPage fRepositorySelectionPage;

	private RepositoryCreationPage fRepositoryCreationPage;

	private ProjectAreaConnectionPage fProjectAreaSelectionPage;

	public ProjectAreaConnectionWizard() {
		fWizardContext = new WizardContext();
		setNeedsProgressMonitor(true);
		setWindowTitle(Messages.ProjectAreaConnectionWizard_0);
		setDefaultPageImageDescriptor(ProcessIdeUIPlugin.getImageDescriptor("icons/wizban/connect_pa_wizban.gif")); //$NON-NLS-1$
	}

	/**
	 * Skips the repository pages when init already found a repository in the selection.
	 */
	public IWizardPage getStartingPage() {
		if (fWizardContext.fTeamRepository == null) {
			return super.getStartingPage();
		} else {
			return fProjectAreaSelectionPage;
		}
	}

	public void createPageControls(Composite pageContainer) {
		HelpContextIds.hookHelpListener(pageContainer, "com.ibm.team.process.ide.ui.csh_connect_project_area"); //$NON-NLS-1$
		super.createPageControls(pageContainer);
	}

	public void addPages() {
		fRepositorySelectionPage = new RepositorySelectionPage(Messages.ProjectAreaConnectionWizard_2);
		addPage(fRepositorySelectionPage);
		fRepositoryCreationPage = new RepositoryCreationPage(Messages.ProjectAreaConnectionWizard_3);
		addPage(fRepositoryCreationPage);
		fProjectAreaSelectionPage = new ProjectAreaConnectionPage(fWizardContext);
		addPage(fProjectAreaSelectionPage);
	}

	public IWizardPage getNextPage(IWizardPage page) {
		// The project-area page decides the next page from the current page, both repository pages
		// and the context. A null result falls back to the order in which pages were added.
		IWizardPage nextPage = fProjectAreaSelectionPage.getNextPage(page, fRepositorySelectionPage, fRepositoryCreationPage, fWizardContext);
		if (nextPage != null) {
			return nextPage;
		} else {
			return super.getNextPage(page);
		}
	}

	public IWizardPage getPreviousPage(IWizardPage page) {
		// With a known repository, going back from the project-area page lands on the selection
		// page and skips the creation page.
		if (page == fProjectAreaSelectionPage && fWizardContext.fTeamRepository != null) {
			return fRepositorySelectionPage;
		} else {
			return super.getPreviousPage(page);
		}
	}

	protected String getErrorMessage() {
		return Messages.ProjectAreaConnectionWizard_4;
	}

	/**
	 * This method provides any additional work necessary to finish the action.
	 * 
	 * @param monitor the progress monitor.
	 */
	protected void doFinish(IProgressMonitor monitor) {
		fProjectAreaSelectionPage.connectSelectedProjectAreas();
	}

	public boolean canFinish() {
		IWizardPage currentPage = getContainer().getCurrentPage();
		if (currentPage == fProjectAreaSelectionPage) {
			// Finishing needs all of these: the project-area page is showing, the user changed
			// something, the repository is logged in, and the selected-areas result is non-null.
			if (fProjectAreaSelectionPage.hasUserMadeChanges() && fWizardContext.fTeamRepository != null && fWizardContext.fTeamRepository.loggedIn()) {
				if (fProjectAreaSelectionPage.getSelectedProjectAreas() != null) {
					return true;
				}				
			}
		}
		return false;
	}

	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		fWizardContext.fPage = workbench.getActiveWorkbenchWindow().getActivePage();
		// Only the first selected element is considered. A repository there preselects the
		// connection target.
		fWizardContext.fSelection = currentSelection != null ? currentSelection.getFirstElement() : null;
		if (fWizardContext.fSelection instanceof ITeamRepository) {
			fWizardContext.fTeamRepository = (ITeamRepository) fWizardContext.fSelection;
		}
	}
}
