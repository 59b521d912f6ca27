/*
 * Collects the build definitions of the selected process areas in every connected repository and
 * hands them, with a status, to a build definition selection dialog. runProtected calls doFetch,
 * which walks the repositories, counts those fetched and those not logged in, and gathers each
 * repository's failure into one MultiStatus; fetchBuildDefinitions queries one repository in
 * batches and returns its definitions sorted by id. The results and counts sit in protected fields
 * written by doFetch and read later by the Runnable that updateDialogStatus queues on the UI
 * thread from jobFinished. A cancelled run returns CANCEL_STATUS, and jobFinished then leaves the
 * dialog untouched.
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

/**
 * Job to fetch the build definition objects the selected project areas in all
 * connected repositories.
 * <p>
 * On success, the list of build definitions is passed to the
 * {@link BuildDefinitionSelectionDialog}.
 * <p>
 * On error, if any repositories are not connected, or an error occurs during
 * the fetch, an error status is shown in the dialog.
 */
public class FetchBuildDefinitionsInConnectedProjectAreasJob extends TeamBuildJob {

    /**
     * Receives the results; it is only touched inside the Runnable queued by updateDialogStatus,
     * plus the shell check that Runnable makes first.
     */
    private final BuildDefinitionSelectionDialog fBuildDefinitionSelectionDialog;

    // the fetch results
    protected IBuildDefinition[] fFetchedBuildDefinitions;
    /**
     * Incremented only after a repository's fetch succeeds, so a logged-in repository whose fetch
     * failed is counted in neither field.
     */
    protected int fConnectedRepositoryCount = 0;
    /**
     * Counts connected repositories skipped because they are not logged in; these are reported as
     * a warning, not an error.
     */
    protected int fDisconnectedRepositoryCount = 0;

    /**
     * Constructor
     * 
     * @param dialog
     *            Callback to handle results of the job.
     */
    public FetchBuildDefinitionsInConnectedProjectAreasJob(BuildDefinitionSelectionDialog dialog) {
        super(BuildDefinitionDialogMessages.FetchBuildDefinitionStatusRecordsJob_0, false);
        fBuildDefinitionSelectionDialog = dialog;
    }

    protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
        // Returns before any repository is queried if cancellation was requested before the job
        // ran.
        if (monitor.isCanceled())
            return Status.CANCEL_STATUS;

        return doFetch(monitor);
    }

    /**
     * Fetch the build definitions from the selected project areas in connected repositories.
     * 
     * @param monitor
     * @throws Exception
     */
    protected IStatus doFetch(IProgressMonitor monitor) throws Exception {
        List<IBuildDefinition> allBuilds = new ArrayList<IBuildDefinition>();
        List<IStatus> errors = null;
        ITeamRepository[] connectedRepositories = getConnectedRepositories();

        for (ITeamRepository repository : connectedRepositories) {
            // Only logged-in repositories are queried; the rest are counted as disconnected.
            if (repository.loggedIn()) {
                try {
                    IBuildDefinition[] definitions = fetchBuildDefinitions(repository, monitor);
                    allBuilds.addAll(Arrays.asList(definitions));
                    fConnectedRepositoryCount++;
                } catch (OperationCanceledException exception) {
                    // Cancellation stops the whole fetch at once, before fFetchedBuildDefinitions
                    // is assigned; jobFinished ignores CANCEL statuses, so that field is not read
                    // afterwards.
                    return Status.CANCEL_STATUS;
                } catch (Exception exception) {
                    // The list is created lazily, so a null list at the end means no repository
                    // failed.
                    if (errors == null)
                        errors = new ArrayList<IStatus>();
                    String repoId = repository.getName();
                    // Falls back to the repository URI when the name is missing or empty, so the
                    // message still names the repository.
                    if (repoId == null || repoId.length() == 0)
                        repoId = repository.getRepositoryURI();
                    String errorMessage = NLS.bind(
                            BuildDefinitionDialogMessages.FetchBuildDefinitionStatusRecordsJob_ERROR_CONNECTING_TO_REPOSITORY_X,
                            repoId);
                    errors.add(createStatus(errorMessage, exception));
                }
            } else {
                fDisconnectedRepositoryCount++;
            }
        }

        // Each repository's block is sorted by id, but the blocks are simply joined in repository
        // order, so the whole array is not sorted across repositories.
        fFetchedBuildDefinitions = allBuilds.toArray(new IBuildDefinition[allBuilds.size()]);

        IStatus status = Status.OK_STATUS;
        if (errors != null) {
            String message = null;
            // The count used here includes repositories that are not logged in. Example: three
            // repositories, one fails and two succeed, gives the "not all" message; two
            // repositories, one logged out and one failing, gives the "not any" message.
            if (connectedRepositories.length == 1) {
                message = BuildDefinitionDialogMessages.FetchBuildDefinitionStatusRecordsJob_COULD_NOT_CONNECT_TO_REPOSITORY;
            } else if (fConnectedRepositoryCount == 0) {
                message = BuildDefinitionDialogMessages.FetchBuildDefinitionStatusRecordsJob_COULD_NOT_CONNECT_TO_ANY_REPOSITORIES;
            } else {
                message = BuildDefinitionDialogMessages.FetchBuildDefinitionStatusRecordsJob_COULD_NOT_CONNECT_TO_ALL_REPOSITORIES;
            }

            IStatus[] statuses = errors.toArray(new IStatus[errors.size()]);
            // MultiStatus takes the highest severity of its children, so this status is not OK and
            // the dialog will show it instead of any warning.
            status = new MultiStatus(BuildUIPlugin.getUniqueIdentifier(), 0, statuses, message, null);
        }

        return status;
    }

    /**
     * Fetch the build definitions from the selected project areas in given repository,
     * sorted by id.
     * 
     * @param repository
     * @param monitor
     * @throws TeamRepositoryException
     */
    protected IBuildDefinition[] fetchBuildDefinitions(ITeamRepository repository, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // Only the process areas selected for this repository are queried; none selected yields an
        // empty array.
        IProcessAreaHandle[] processAreaHandles = ConnectedProjectAreaRegistryHelper
                .getAllSelectedProcessAreas(repository);

        // Orders definitions by id with a locale-aware Collator; nulls would sort first, though
        // fetched nulls are never added.
        Comparator<IBuildDefinition> comparator = new Comparator<IBuildDefinition>() {
            Collator collator = Collator.getInstance();

            public int compare(IBuildDefinition buildDefinition1, IBuildDefinition buildDefinition2) {
                if (buildDefinition1 == null || buildDefinition2 == null) {
                    if (buildDefinition1 == null && buildDefinition2 == null) {
                        return 0;
                    } else if (buildDefinition1 == null) {
                        return -1;
                    }
                    return 1;
                }
                return collator.compare(buildDefinition1.getId(), buildDefinition2.getId());
            }
        };

        // A TreeSet treats definitions whose ids compare equal as duplicates and keeps only the
        // first one added.
        TreeSet<IBuildDefinition> buildDefinitions = new TreeSet<IBuildDefinition>(comparator);

        if (processAreaHandles.length > 0) {
            // query the process areas in batches of 1000 handles
            for (int current = 0; current < processAreaHandles.length; current += 1000) {
                IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel buildDefinitionQueryModel = IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel.ROOT;
                IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(buildDefinitionQueryModel);
                int end = Math.min(processAreaHandles.length, current + 1000);
                List<Object> parms = new ArrayList<Object>(end - current);
                IItemHandleInputArg[] itemHandleArgs = new IItemHandleInputArg[end - current];
                // One input argument is created per handle, and parms is filled in the same order
                // so each handle binds to the argument at its position.
                for (int i = 0; i < itemHandleArgs.length; i++) {
                    itemHandleArgs[i] = query.newItemHandleArg();
                    parms.add(processAreaHandles[current + i]);
                }

                // The cast to the internal query model class is what gives access to processArea()
                // for the in predicate.
                IPredicate filter = ((BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel) buildDefinitionQueryModel)
                        .processArea()._in(itemHandleArgs);
                query.filter(filter);
                IItemManager itemManager = repository.itemManager();
                // The iterator runs the query with the batch's handles as its parameter values.
                ItemQueryIterator<IBuildDefinitionHandle> iter = new ItemQueryIterator<IBuildDefinitionHandle>(
                        ClientFactory.getTeamBuildClient(repository), query, parms.toArray());

                // Result handles are read in pages of up to 512, and each page's complete items
                // are fetched before the next page is read.
                while (iter.hasNext(monitor)) {
                    List<IBuildDefinitionHandle> definitionHandles = iter
                            .next(512, monitor);
                    List<IBuildDefinition> buildDefns = itemManager.fetchCompleteItems(definitionHandles,
                            0, monitor);
                    for (IBuildDefinition buildDefinition : buildDefns) {
                        // Null entries returned by fetchCompleteItems are skipped rather than
                        // added to the set.
                        if (buildDefinition != null)
                            buildDefinitions.add(buildDefinition);
                    }
                }
            }
        }
        return buildDefinitions.toArray(new IBuildDefinition[buildDefinitions.size()]);
    }

    /**
     * Called when the job finishes, regardless of whether the job was
     * successful or not.
     * 
     * @param status
     *            completion status
     */
    protected void jobFinished(final IStatus status) {
        // A cancelled job sends nothing to the dialog, so setFetchingDone is not called.
        if (status.getSeverity() == IStatus.CANCEL)
            return;
        updateDialogStatus(status);
    }

    protected boolean isBuildDefinitionSelectionDialogDisposed() {
        // A null shell counts as disposed, so the update is skipped both before the dialog is open
        // and after it is closed.
        return fBuildDefinitionSelectionDialog.getShell() == null || fBuildDefinitionSelectionDialog.getShell().isDisposed();
    }
    
    protected void asyncExec(Runnable runnable) {
        // Display.asyncExec queues the Runnable on the UI thread and returns without waiting.
        Display.getDefault().asyncExec(runnable);
    }
    
    protected void updateDialogStatus(IStatus status) {
        // The dialog may have been closed by the time this runs, which is why the shell is checked
        // first.
        asyncExec(new Runnable() {
            public void run() {
                // if the selection dialog has been disposed, return
                if (isBuildDefinitionSelectionDialogDisposed())
                    return;

                // The dialog is told fetching is done before it receives the list, and the list is
                // set even when some repositories failed.
                fBuildDefinitionSelectionDialog.setFetchingDone();

                // Update the dialog with the fetched build definitions
                fBuildDefinitionSelectionDialog.setListElements(fFetchedBuildDefinitions);

                    // Show any errors in the dialog
                    IStatus updateStatus = null;

                    // An error status takes precedence, then the no-repository warning, then the
                    // partly-logged-in warning. Example: one repository logged out and one fetched
                    // gives counts 1 and 1, so the "not logged in to some" warning is shown; all
                    // fetched with none logged out sets no status.
                    if (!status.isOK()) {
                        // if there's an error, show it in the dialog
                        updateStatus = status;
                    } else if (fConnectedRepositoryCount == 0) {
                        // if there aren't any connected repositories, show 
                        // warning in the dialog
                        String message = BuildDefinitionDialogMessages.FetchBuildDefinitionStatusRecordsJob_NOT_CONNECTED_TO_PROJECT_AREAS;
                        updateStatus = new Status(IStatus.WARNING, BuildUIPlugin.getUniqueIdentifier(), message);
                    } else if (fDisconnectedRepositoryCount > 0) {
                        // if not logged in to some of the repositories, show a
                        // warning in the dialog
                        String message = BuildDefinitionDialogMessages.FetchBuildDefinitionStatusRecordsJob_NOT_LOGGED_IN_TO_SOME_REPOSITORIES;
                        updateStatus = new Status(IStatus.WARNING, BuildUIPlugin.getUniqueIdentifier(), message);
                    }

                    if (updateStatus != null) {
                        updateBuildDefinitionSelectionDialogStatus(updateStatus);
                    }
            }
        });
    }
    
    /**
     * Forwards the chosen status to the dialog; it is only called from the UI-thread Runnable.
     */
    protected void updateBuildDefinitionSelectionDialogStatus(IStatus updateStatus) {
        fBuildDefinitionSelectionDialog.setStatus(updateStatus);
    }
    
    protected ITeamRepository[] getConnectedRepositories() {
    	// The array follows the iteration order of the set returned by the registry helper, which
    	// sets the order of repositories in doFetch.
    	Set<ITeamRepository> connectedRepositories = ConnectedProjectAreaRegistryHelper.getConnectedRepositories();
    	return connectedRepositories.toArray(new ITeamRepository[connectedRepositories.size()]);
	}
}
