/*
 * A background job that collects, from each logged-in repository, the build definitions that carry
 * the wizard page's configuration element, then reports the outcome to that page.
 * checkForAutomationDefinitions walks the connected repositories, calling fetchBuildDefinitions on
 * each and gathering failures into one multi-status, and stores the combined definitions in
 * fFetchedBuildDefinitions. When the job finishes without cancellation, updateWizardPage posts to
 * the display thread and hands the page either the single definition found or null.
 */
package com.ibm.team.enterprise.automation.internal.ui.wizards;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.query.IBaseBuildDefinitionQueryModel;
import com.ibm.team.build.internal.client.iterator.ItemQueryIterator;
import com.ibm.team.build.internal.common.model.query.BaseBuildDefinitionQueryModel;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.dialogs.definitions.BuildDefinitionDialogMessages;
import com.ibm.team.build.internal.ui.domain.ConnectedProjectAreaRegistryHelper;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

@SuppressWarnings("restriction")
public class FetchDefinitionsJob extends TeamBuildJob {

	// Wizard page that is updated with the fetched definitions
	private final AbstractAutomationWorkItemWizardPage fAutomationWizardPage;

	// BuildDefinition instances that have been fetched.
	protected IBuildDefinition[] fFetchedBuildDefinitions;

	// The number of repositories for which we were successfully able to fetch
	// BuildDefinitions
	protected int fConnectedRepositoryCount = 0;

	// The number of repositories that we were not connected
	protected int fDisconnectedRepositoryCount = 0;

	/**
	 * @param wizardPage
	 */
	public FetchDefinitionsJob(AbstractAutomationWorkItemWizardPage wizardPage) {
		// The job name comes from the shared build-definition dialog messages.
		super(BuildDefinitionDialogMessages.FetchBuildDefinitionStatusRecordsJob_0, false);
		fAutomationWizardPage = wizardPage;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ibm.team.build.internal.ui.jobs.TeamBuildJob#runProtected(org.
	 * eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
		// A cancel requested before the job runs skips all fetching.
		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}
		return checkForAutomationDefinitions(monitor);
	}

	private IStatus checkForAutomationDefinitions(IProgressMonitor monitor) {

		List<IBuildDefinition> allBuilds = new ArrayList<IBuildDefinition>();
		List<IStatus> errors = null;

		// The registry returns a Set, so repositories are visited in whatever order it yields.
		ITeamRepository[] connectedRepositories = getConnectedRepositories();
		for (ITeamRepository repository : connectedRepositories) {
			// if the repository is logged in.
			if (repository.loggedIn()) {
				try {
					IBuildDefinition[] definitions = fetchBuildDefinitions(repository, monitor);
					allBuilds.addAll(Arrays.asList(definitions));
					fConnectedRepositoryCount++;
				} catch (OperationCanceledException exception) {
					return Status.CANCEL_STATUS;
				} catch (Exception exception) {
					if (errors == null) {
						errors = new ArrayList<IStatus>();
					}
					String repoId = repository.getName();
					// The message names the repository, falling back to its URI when the name is
					// null or empty.
					if (repoId == null || repoId.length() == 0) {
						repoId = repository.getRepositoryURI();
					}

					String errorMessage = NLS.bind(BuildDefinitionDialogMessages.FetchBuildDefinitionStatusRecordsJob_ERROR_CONNECTING_TO_REPOSITORY_X, repoId);
					errors.add(createStatus(errorMessage, exception));
				}
			} else {
				// not doing anything with disconnected repositories, ignore.
				fDisconnectedRepositoryCount++;
			}
		}

		// Definitions from all successful repositories in visiting order; empty when none matched.
		fFetchedBuildDefinitions = allBuilds.toArray(new IBuildDefinition[allBuilds.size()]);

		IStatus finalStatus = Status.OK_STATUS;
		if (errors != null) {
			String message = null;
			// The summary depends on outcome: one repository in total gives the single-repository
			// message, several with none succeeding give the "any" message, otherwise some
			// succeeded. Example: two repositories, one logged out and one failing, gives length 2
			// and count 0, so the "any" message.
			if (connectedRepositories.length == 1) {
				message = BuildDefinitionDialogMessages.FetchBuildDefinitionStatusRecordsJob_COULD_NOT_CONNECT_TO_REPOSITORY;
			} else if (fConnectedRepositoryCount == 0) {
				message = BuildDefinitionDialogMessages.FetchBuildDefinitionStatusRecordsJob_COULD_NOT_CONNECT_TO_ANY_REPOSITORIES;
			} else {
				message = BuildDefinitionDialogMessages.FetchBuildDefinitionStatusRecordsJob_COULD_NOT_CONNECT_TO_ALL_REPOSITORIES;
			}
			IStatus[] statuses = errors.toArray(new IStatus[errors.size()]);
			finalStatus = new MultiStatus(BuildUIPlugin.getUniqueIdentifier(), 0, statuses, message, null);
		}
		return finalStatus;
	}

	/**
	 * Fetch the desired build definitions from the server
	 *
	 * @param repository
	 * @param monitor
	 * @throws TeamRepositoryException
	 */
	protected IBuildDefinition[] fetchBuildDefinitions(ITeamRepository repository, IProgressMonitor monitor) throws TeamRepositoryException {

		IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel.ROOT);
		IProcessAreaHandle[] processAreaHandles = getProcessAreaHandles(repository, monitor);
		IItemHandleInputArg[] itemHandleArgs = new IItemHandleInputArg[processAreaHandles.length];

		for (int i = 0; i < processAreaHandles.length; i++) {
			itemHandleArgs[i] = itemQuery.newItemHandleArg();
		}

		IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel model = IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		IPredicate filter = ((BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel) model).processArea()._in(itemHandleArgs);
		query.filter(filter);
		query.orderByDscUsingLocale(model.id());

		IItemManager itemManager = repository.itemManager();
		ItemQueryIterator<IBuildDefinitionHandle> iter = new ItemQueryIterator<IBuildDefinitionHandle>(ClientFactory.getTeamBuildClient(repository), itemQuery, new Object[] {});
		LinkedList<IBuildDefinition> buildDefinitions = new LinkedList<IBuildDefinition>();
		// Handles are pulled in pages of up to 512, and each page is fetched as complete items
		// before the next is requested.
		while (iter.hasNext(monitor)) {
			@SuppressWarnings("unchecked")
			List<IBuildDefinitionHandle> definitionHandles = (List<IBuildDefinitionHandle>) iter.next(512, monitor);
			buildDefinitions.addAll(itemManager.fetchCompleteItems(definitionHandles, IItemManager.DEFAULT, monitor));
		}
		// Null entries are dropped because the loop below calls getConfigurationElement on each
		// definition.
		for (Iterator iterator = buildDefinitions.iterator(); iterator.hasNext();) {
			Object next = (Object) iterator.next();
			if (next == null) {
				iterator.remove();
			}
		}
		
		List <IBuildDefinition> filteredDefinitions = new ArrayList<IBuildDefinition>();
		for (IBuildDefinition genericBD : buildDefinitions) {
			// Keeps only definitions containing the configuration element whose id the wizard page
			// supplies.
			IBuildConfigurationElement configurationElement = genericBD.getConfigurationElement(fAutomationWizardPage.getConfigurationElementID());
			if (configurationElement != null) {
				filteredDefinitions.add(genericBD);
			}
		}

		return filteredDefinitions.toArray(new IBuildDefinition[filteredDefinitions.size()]);

	}

	/**
	 * Get the repositories to which there is a connection.
	 *
	 * @return the connected repositories
	 */
	protected ITeamRepository[] getConnectedRepositories() {
		Set<ITeamRepository> connectedRepositories = ConnectedProjectAreaRegistryHelper.getConnectedRepositories();
		return connectedRepositories.toArray(new ITeamRepository[connectedRepositories.size()]);
	}

	/**
	 * Get the process area handles.
	 *
	 * @param repository
	 * @param monitor
	 * @return array of IProcessAreaHandle objects that are handles for the
	 *         connected project areas in the repository and their team areas.
	 * @throws TeamRepositoryException
	 */
	protected IProcessAreaHandle[] getProcessAreaHandles(ITeamRepository repository, IProgressMonitor monitor) throws TeamRepositoryException {

		List<IProcessAreaHandle> allProcessAreaHandles = new LinkedList<IProcessAreaHandle>();

		// Only project areas the registry lists as connected for this repository are considered.
		List<IProjectAreaHandle> projectAreaHandles = ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(repository);
		// Requests just the item id property of each project area.
		List<IProjectArea> projectAreas = repository.itemManager().fetchPartialItems(projectAreaHandles, IItemManager.DEFAULT, Arrays.asList(new String[] { IProjectArea.ITEM_ID_PROPERTY }), monitor);

		for (IProjectArea projectArea : projectAreas) {
			// Null results are skipped; each remaining project area contributes its own handle
			// followed by its team area handles.
			if (projectArea != null) {
				allProcessAreaHandles.add((IProjectAreaHandle) projectArea.getItemHandle());
				allProcessAreaHandles.addAll(projectArea.getTeamAreas());
			}
		}

		return allProcessAreaHandles.toArray(new IProcessAreaHandle[allProcessAreaHandles.size()]);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.ibm.team.build.internal.ui.jobs.TeamBuildJob#jobFinished(org.eclipse
	 * .core.runtime.IStatus)
	 */
	@Override
	protected void jobFinished(IStatus status) {
		// A cancel status posts no update, so the page never reads a partial or unassigned result.
		if (status.getSeverity() == IStatus.CANCEL) {
			return;
		}
		updateWizardPage();
	}

	/**
	 * Invoke Runnable on Display thread.
	 *
	 * @param runnable
	 */
	protected void asyncExec(Runnable runnable) {
		Display.getDefault().asyncExec(runnable);
	}

	/**
	 * Determine if the shell of the wizard page has been disposed.
	 *
	 * @return true if the shell is missing or has been disposed, else false.
	 */
	protected boolean isBuildDefinitionSelectionDialogDisposed() {
		// False only when the page has a shell that is not yet disposed.
		if (fAutomationWizardPage.getShell() != null && !fAutomationWizardPage.getShell().isDisposed()) {
			return false;
		}
		return true;
	}

	/**
	 * Update the wizard page with the fetched BuildDefinitions.
	 */
	protected void updateWizardPage() {
		asyncExec(new Runnable() {
			@Override
			public void run() {
				// The page may have closed while the job ran, so nothing is touched once its shell
				// is gone.
				if (isBuildDefinitionSelectionDialogDisposed()) {
					return;
				}

				// Exactly one match is handed over; none and several both give null, so two
				// matching definitions produce the same call as zero.
				if (fFetchedBuildDefinitions.length == 1) {
					fAutomationWizardPage.handleInitializeDefinitionComplete(fFetchedBuildDefinitions[0]);
				} else {
					fAutomationWizardPage.handleInitializeDefinitionComplete(null);
				}
			}
		});
	}
}
