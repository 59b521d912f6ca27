/*
 * Fetches build definitions from every connected repository's selected process areas in the
 * background and hands them to a selection dialog. doFetch visits each repository, counts those
 * logged in and those not, and gathers per-repository failures into a MultiStatus.
 * fetchBuildDefinitions queries in chunks of process areas and pages of handles, merging results
 * into a set sorted by id. When the job ends, a runnable on the UI thread fills the dialog and
 * picks a status. The fetched array and both counters are written by the job and read by that
 * runnable.
 */
package com.ibm.team.build.internal.ui.dialogs.definitions;

import com.ibm.icu.text.Collator;
import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.query.IBaseBuildDefinitionQueryModel;
import com.ibm.team.build.internal.client.iterator.ItemQueryIterator;
import com.ibm.team.build.internal.common.model.query.BaseBuildDefinitionQueryModel;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.domain.ConnectedProjectAreaRegistryHelper;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

public class FetchBuildDefinitionsInConnectedProjectAreasJob extends
		TeamBuildJob {
	/**
	 * Receives the results. It is touched only inside runnables posted through asyncExec.
	 */
	private final BuildDefinitionSelectionDialog fBuildDefinitionSelectionDialog;
	/**
	 * Set by doFetch unless the fetch is cancelled. jobFinished ignores cancelled runs, so the
	 * dialog never reads it in that case.
	 */
	protected IBuildDefinition[] fFetchedBuildDefinitions;
	protected int fConnectedRepositoryCount = 0;
	protected int fDisconnectedRepositoryCount = 0;

	public FetchBuildDefinitionsInConnectedProjectAreasJob(
			BuildDefinitionSelectionDialog buildDefinitionSelectionDialog) {
		super(BuildDefinitionDialogMessages.FetchBuildDefinitionStatusRecordsJob_0, false);
		fBuildDefinitionSelectionDialog = buildDefinitionSelectionDialog;
	}

	
	protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
		// Returns before any server work if cancel was requested before the job ran.
		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}
			return doFetch(monitor);
	}

	protected IStatus doFetch(IProgressMonitor monitor) throws Exception {
		
		List<IBuildDefinition> allBuilds = new ArrayList<IBuildDefinition>();

		List<IStatus> errors = null;
		ITeamRepository[] connectedRepositories = getConnectedRepositories();

		// need to build up the list of
		// all buildDefinitions at this time.
		for (final ITeamRepository repository : connectedRepositories) {
			// repository might have been disconnected
			// after job start so check again.
			if (repository.loggedIn()) {
				try {
					// A failure here is recorded and the loop moves on, so one bad repository does
					// not stop the others from being fetched.
					IBuildDefinition[] definitions = fetchBuildDefinitions(repository, monitor);
					allBuilds.addAll(Arrays.asList(definitions));
					fConnectedRepositoryCount++;
				} catch (OperationCanceledException ex) {
					// Cancellation ends the whole job. Definitions gathered so far are dropped and
					// fFetchedBuildDefinitions is left unset.
					return Status.CANCEL_STATUS;
				} catch (Exception exception) {
					// collect the error
					if (errors == null) {
						errors = new ArrayList<IStatus>();
					}

					String repoId = repository.getName();

					// Falls back to the repository URI when the name is null or empty, so the
					// error message still identifies the repository.
					if (repoId == null || repoId.length() == 0) {
						repoId = repository.getRepositoryURI();
					}

					String errorMessage = NLS
							.bind(BuildDefinitionDialogMessages.FetchBuildDefinitionStatusRecordsJob_ERROR_CONNECTING_TO_REPOSITORY_X,
									repoId);
					errors.add(createStatus(errorMessage, exception));
				}
			} else {
				fDisconnectedRepositoryCount++;
			}
		}
		// Set even when some repositories failed, so the dialog shows partial results next to the
		// error.
		fFetchedBuildDefinitions = allBuilds.toArray(new IBuildDefinition[allBuilds.size()]);

		IStatus returnStatus = Status.OK_STATUS;

		if (errors != null) {

			String message = null;
			// With three repositories where two succeed and one fails, neither branch above
			// applies, so the "not all repositories" message is used.
			if (connectedRepositories.length == 1) {
				message = BuildDefinitionDialogMessages.FetchBuildDefinitionStatusRecordsJob_COULD_NOT_CONNECT_TO_REPOSITORY;
			} else if (fConnectedRepositoryCount == 0) {
				message = BuildDefinitionDialogMessages.FetchBuildDefinitionStatusRecordsJob_COULD_NOT_CONNECT_TO_ANY_REPOSITORIES;
			} else {
				message = BuildDefinitionDialogMessages.FetchBuildDefinitionStatusRecordsJob_COULD_NOT_CONNECT_TO_ALL_REPOSITORIES;
			}

			IStatus[] statuses = errors.toArray(new IStatus[errors.size()]);
			// A MultiStatus built with child statuses takes the highest severity among them, so
			// the code argument does not make the result OK.
			MultiStatus multiStatus = new MultiStatus(BuildUIPlugin.getUniqueIdentifier(), IStatus.OK, statuses,
					message, null);

			returnStatus = multiStatus;
		}

		return returnStatus;
	}
	
	@SuppressWarnings("unchecked")
	protected IBuildDefinition[] fetchBuildDefinitions(ITeamRepository repository, IProgressMonitor monitor) throws TeamRepositoryException {
		// If no process areas are selected, the query is skipped and an empty array is returned.
		IProcessAreaHandle[] processAreaHandles = ConnectedProjectAreaRegistryHelper.getAllSelectedProcessAreas(repository);

		// sorts definitions by id, nulls first
		Comparator<IBuildDefinition> comparator = new Comparator<IBuildDefinition>() {
			Collator collator = Collator.getInstance();

			public int compare(IBuildDefinition buildDefinition1, IBuildDefinition buildDefinition2) {
				if (buildDefinition1 != null && buildDefinition2 != null) {
					return collator.compare(buildDefinition1.getId(), buildDefinition2.getId());
				} else if (buildDefinition1 == null && buildDefinition2 == null) {
					return 0;
				} else if (buildDefinition1 == null) {
					return -1;
				} else {
					return 1;
				}
			}

		};
		TreeSet<IBuildDefinition> buildDefinitions = new TreeSet<IBuildDefinition>(comparator);
		if (processAreaHandles.length > 0) {
			// Splits the handles into queries of at most 1000. For example, 2500 handles give the
			// ranges 0–1000, 1000–2000 and 2000–2500.
			final int CHUNKSIZE = 1000;
			for (int current = 0; current < processAreaHandles.length; current+=CHUNKSIZE) {
				IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel buildDefinitionQueryModel = IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel.ROOT;
				IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(buildDefinitionQueryModel);
				int end = Math.min(processAreaHandles.length, current + CHUNKSIZE);
				List<Object> parms = new ArrayList<Object>(end - current);
				IItemHandleInputArg[] itemHandleArgs = new IItemHandleInputArg[end - current];
				// Creates one placeholder argument per process area, and parms gets the matching
				// handle in the same order so they pair by position.
				for (int i=0; i < itemHandleArgs.length; i++) {
					itemHandleArgs[i] = query.newItemHandleArg();
					parms.add(processAreaHandles[current + i]);
				}
				IPredicate filter = ((BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel) buildDefinitionQueryModel).processArea()._in(itemHandleArgs);
				query.filter(filter);
				IItemManager itemManager = repository.itemManager();
				ItemQueryIterator<IBuildDefinitionHandle> iter = new ItemQueryIterator<IBuildDefinitionHandle>(ClientFactory.getTeamBuildClient(repository), (IItemQuery)query, parms.toArray());
				while (iter.hasNext(monitor)) {
					// Handles come in pages of up to 512 and each page is fetched as complete
					// items. Null entries are skipped before they reach the set.
					List<IBuildDefinitionHandle> definitionHandles = iter.next(512, monitor);
					List<IBuildDefinition> buildDefns = itemManager.fetchCompleteItems(definitionHandles, IItemManager.DEFAULT, monitor);
					for (IBuildDefinition buildDefinition : buildDefns) {
						if (buildDefinition == null) {
							continue;
						}
						buildDefinitions.add(buildDefinition);
					}
				}
			}
		}
		return (IBuildDefinition[]) buildDefinitions.toArray(new IBuildDefinition[buildDefinitions.size()]);
	}

	protected void jobFinished(IStatus status) {
		// A cancelled run leaves the dialog untouched.
		if (status.getSeverity() == IStatus.CANCEL) {
			return;
		}
		updateDialogStatus(status);
	}

	protected boolean isBuildDefinitionSelectionDialogDisposed() {
		// A null shell counts as disposed, so the UI runnable exits without touching the dialog.
		if (fBuildDefinitionSelectionDialog.getShell() == null
				|| fBuildDefinitionSelectionDialog.getShell().isDisposed()) {
			return true;
		}
		return false;
	}

	protected void asyncExec(final Runnable runnable) {
		// Queues the runnable to run later on the UI thread without waiting, since the dialog must
		// not be touched from the job thread.
		Display.getDefault().asyncExec(runnable);
	}

	protected void updateDialogStatus(final IStatus status) {
		asyncExec(new Runnable() {

			public void run() {
				// The dialog may have closed while the fetch was running.
				if (isBuildDefinitionSelectionDialogDisposed()) {
					return;
				}

				fBuildDefinitionSelectionDialog.setFetchingDone();
				fBuildDefinitionSelectionDialog.setListElements(fFetchedBuildDefinitions);

				IStatus dialogStatus = null;

				// An error status comes first, then the warning for no connected repositories,
				// then the warning for some not logged in. For example, one repository fetched and
				// one logged out gives counts of 1 and 1, so the not-logged-in warning is shown.
				// If everything succeeded, no status is set.
				if (!status.isOK()) {
					dialogStatus = status;
				} else if (fConnectedRepositoryCount == 0) {
					String message = BuildDefinitionDialogMessages.FetchBuildDefinitionStatusRecordsJob_NOT_CONNECTED_TO_PROJECT_AREAS;
					dialogStatus = new Status(Status.WARNING, BuildUIPlugin.getUniqueIdentifier(), message);
				} else if (fDisconnectedRepositoryCount > 0) {
					String message = BuildDefinitionDialogMessages.FetchBuildDefinitionStatusRecordsJob_NOT_LOGGED_IN_TO_SOME_REPOSITORIES;
					dialogStatus = new Status(Status.WARNING, BuildUIPlugin.getUniqueIdentifier(), message);
				}

				if (dialogStatus != null) {
					updateBuildDefinitionSelectionDialogStatus(dialogStatus);
				}
			}
		});
	}

	protected void updateBuildDefinitionSelectionDialogStatus(IStatus updateStatus) {

		fBuildDefinitionSelectionDialog.setStatus(updateStatus);

	}

	protected ITeamRepository[] getConnectedRepositories() {
		Set<ITeamRepository> connectedRepositories = ConnectedProjectAreaRegistryHelper.getConnectedRepositories();
		return (ITeamRepository[]) connectedRepositories.toArray(new ITeamRepository[connectedRepositories.size()]);
	}

}
