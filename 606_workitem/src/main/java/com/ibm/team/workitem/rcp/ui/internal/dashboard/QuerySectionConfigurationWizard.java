/*
 * Drives the dialog that configures a dashboard query section. It chooses the starting page from
 * how many team repositories exist and whether any project areas are already connected. For each
 * step it first asks the project area connection page for the next page, and falls back to the
 * order pages were added in only when that returns null. Two contexts are shared. The
 * WizardContext carries the chosen repository for the process pages, and the
 * QuerySectionWizardContext passed in is read and written by the query pages. Finishing connects
 * the project areas picked on the connection page.
 */
package com.ibm.team.workitem.rcp.ui.internal.dashboard;

import com.ibm.team.process.ide.ui.ProjectAreaConnectionPage;
import com.ibm.team.process.ide.ui.WizardContext;
import com.ibm.team.process.rcp.ui.RepositoryCreationPage;
import com.ibm.team.process.rcp.ui.RepositorySelectionPage;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;

import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class QuerySectionConfigurationWizard extends Wizard {

	private RepositoryCreationPage fRepositoryCreationPage;
	private RepositorySelectionPage fRepositorySelectionPage;
	private ProjectAreaConnectionPage fProjectAreaConnectionPage;
	private SelectQueriesWizardPage fSelectQueriesPage;
	private QuerySectionWizardPage fQuerySectionPage;

	/**
	 * Handed to the project area connection page when it is built, and given its repository in
	 * getStartingPage before that page can show.
	 */
	private WizardContext fProcessWizardContext = new WizardContext();
	private QuerySectionWizardContext fWizardContext;

	public QuerySectionConfigurationWizard(QuerySectionWizardContext ctx) {
		fWizardContext = ctx;

		setWindowTitle(Messages.QuerySectionConfigurationWizard_CONFIGURE_QUERY_SECTION);
		setNeedsProgressMonitor(true);
	}

	@Override
	public void addPages() {
		// The add order fixes the default sequence that super.getNextPage walks: creation,
		// selection, project areas, query selection, then section settings.
		addRepositoryCreationPage();
		addRepositorySelectionPage();
		addProjectAreaPage();
		addSelectQueriesPage();
		addQuerySectionPage();
	}

	@Override
	public IWizardPage getStartingPage() {
		final ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		// Example: with no repositories the wizard starts on creation, and with two repositories
		// but no connected areas it starts on selection.
		if (repos.length == 0) {
			return fRepositoryCreationPage;
		}

		final List pas = ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(null);
		if (pas.isEmpty()) {
			// With exactly one repository the selection step is skipped, and that repository is
			// preset so the connection page knows where to look.
			if (repos.length == 1) {
				fProcessWizardContext.setTeamRepository(repos[0]);
				return fProjectAreaConnectionPage;
			}
			return fRepositorySelectionPage;
		}

		// When some project area is already connected, the first repository is assumed and the
		// wizard jumps straight to query selection.
		fProcessWizardContext.setTeamRepository(repos[0]);
		return fSelectQueriesPage;
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {

		// store the selected project areas
		if (page == fProjectAreaConnectionPage) {
			// The areas are copied into the query context before navigation is delegated, so later
			// query pages can read them from there.
			fWizardContext.setSelectedProjectAreas(fProjectAreaConnectionPage.getSelectedProjectAreas());
		}

		// the process pages choose the next page first, if any
		IWizardPage nextPage = fProjectAreaConnectionPage.getNextPage(page, fRepositorySelectionPage, fRepositoryCreationPage, fProcessWizardContext);
		if (nextPage != null) {
			return nextPage;
		}

		// Reached only when the connection page has no opinion, giving the next page in addPages
		// order.
		return super.getNextPage(page);
	}

	private void addRepositoryCreationPage() {
		fRepositoryCreationPage = new RepositoryCreationPage(Messages.QuerySectionConfigurationWizard_CREATE_REPOSITORY);
		addPage(fRepositoryCreationPage);
	}

	private void addRepositorySelectionPage() {
		fRepositorySelectionPage = new RepositorySelectionPage(Messages.QuerySectionConfigurationWizard_SELECT_REPOSITORY);
		addPage(fRepositorySelectionPage);
	}

	private void addProjectAreaPage() {
		fProjectAreaConnectionPage = new ProjectAreaConnectionPage(fProcessWizardContext);
		addPage(fProjectAreaConnectionPage);
	}

	private void addSelectQueriesPage() {
		fSelectQueriesPage = new SelectQueriesWizardPage(fWizardContext);
		addPage(fSelectQueriesPage);
	}

	private void addQuerySectionPage() {
		fQuerySectionPage = new QuerySectionWizardPage(fWizardContext);
		addPage(fQuerySectionPage);
	}

	@Override
	public boolean canFinish() {
		// Finish depends only on the section name, so it can be enabled from any page once the
		// name is non-empty.
		if (fWizardContext.getName().length() > 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean performFinish() {
		// The section settings are not applied here and stay in the QuerySectionWizardContext
		// given to the constructor.
		fProjectAreaConnectionPage.connectSelectedProjectAreas();
		return true;
	}

}
