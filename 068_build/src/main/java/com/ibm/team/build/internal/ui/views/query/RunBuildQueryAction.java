package com.ibm.team.build.internal.ui.views.query;

import com.ibm.team.build.client.iterator.IBuildResultRecordIterator;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.ui.BuildUIMessages;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.build.internal.ui.query.BuildQuery;
import com.ibm.team.build.internal.ui.query.BuildQueryResult;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

/**
 * Base class to run a build query and update a build query view with the
 * result. Subclasses must implement the {@link #getBuildQuery()} method to
 * generate the build query to run.
 * 
 */
public abstract class RunBuildQueryAction extends Action {

    protected final BuildQueryView fBuildQueryView;
    /**
     * Holds the pending job, or null when none is running. It is read and written only under this
     * object's lock, so cancel() never sees a half-set value.
     */
    protected BuildQueryJob fBuildQueryJob;

    /**
     * Construct a RunBuildQueryAction object.
     * 
     * @param buildQueryView
     *            the view to update with a build query result. Cannot be
     *            <code>null</code>
     */
    public RunBuildQueryAction(BuildQueryView buildQueryView) {
        ValidationHelper.validateNotNull("buildQueryView", buildQueryView); //$NON-NLS-1$
        fBuildQueryView = buildQueryView;
    }

    /**
     * Returns the view to be updated with a build query result.
     * 
     * @return the view to be updated with a build query result. Will not be
     *         <code>null</code>.
     */
    protected BuildQueryView getBuildQueryView() {
        return fBuildQueryView;
    }

    /**
     * Create the build query to be run that will result in a build query
     * result to be displayed by the view. Clients must override to provide
     * an implementation of this method.
     * 
     * @return the build query to run, or <code>null</code> if no query
     *         should be run.
     */
    public abstract BuildQuery getBuildQuery();

    /**
     * Run the action to retrieve the build query result and populate the
     * resulting view. See {@link #run(boolean, boolean)}.
     */
    public void run() {
        // Uses the view's current personal-build toggles.
        run(fBuildQueryView.specificShowPersonalBuilds(), fBuildQueryView.specificShowMyPersonalBuilds());
    }

    /**
     * Run the action to retrieve the build query result and populate the
     * resulting view.
     * 
     * @param showPersonalBuilds
     *            whether or not the result being returned should include
     *            personal builds.
     */
    public void run(boolean showPersonalBuilds) {
        // This overload never asks for the current user's personal builds on their own.
        run(showPersonalBuilds, false);
    }

    /**
     * Run the action to retrieve the build query result and populate the
     * resulting view.
     * 
     * @param showAllPersonalBuilds
     *            whether or not the result being returned should include
     *            personal builds requested by any user.
     * @param showMyPersonalBuilds
     *            whether or not the result being returned should include
     *            personal builds requested by the current user.
     */
    public void run(boolean showAllPersonalBuilds, boolean showMyPersonalBuilds) {
        // The view is told before getBuildQuery() runs. Every path must end in
        // finishRunBuildQueryAction: directly when the query is null, otherwise through
        // jobFinished and queryFinished.
        fBuildQueryView.startRunBuildQueryAction(this);
        BuildQuery query = getBuildQuery();
        if (query == null) {
            fBuildQueryView.finishRunBuildQueryAction(this);
            return;
        }
        fBuildQueryView.addBuildQueryViewHistoryEntry(query);
        // Assigned under the lock so a cancel() arriving before scheduling still reaches the new
        // job.
        synchronized (this) {
            fBuildQueryJob = createBuildQueryJob(query, showAllPersonalBuilds, showMyPersonalBuilds);
        }
        IWorkbenchSiteProgressService progressService = fBuildQueryView.getProgressService();
        if (progressService != null) {
            progressService.schedule(fBuildQueryJob);
        } else {
            fBuildQueryJob.schedule();
        }
    }

    /**
     * Hook for subclasses that need a different job for the same query.
     */
    protected BuildQueryJob createBuildQueryJob(BuildQuery buildQuery, boolean showAllPersonalBuilds, boolean showMyPersonalBuilds) {
        return new BuildQueryJob(buildQuery, showAllPersonalBuilds, showMyPersonalBuilds);
    }

    public synchronized void cancel() {
        if (null != fBuildQueryJob)
            fBuildQueryJob.cancel();
    }

    /**
     * Set the input of the build query view.
     * 
     * @param input
     *            the input of the view
     */
    protected void setBuildQueryViewInput(com.ibm.team.build.internal.ui.views.query.BuildQueryViewInput input) {
        fBuildQueryView.setInput(this, input);
    }

    protected void runQuery(BuildQuery buildQuery, boolean showAllPersonalBuilds, boolean showMyPersonalBuilds,
            IProgressMonitor monitor) throws Exception {
        long startTime = System.currentTimeMillis();
        IBuildResultRecordIterator iter = buildQuery.doIterativeQuery(showAllPersonalBuilds, showMyPersonalBuilds,
                monitor);
        BuildQueryResult queryResult = new BuildQueryResult(buildQuery.getTeamRepository(), buildQuery);
        BuildQueryViewInput queryViewInput = new BuildQueryViewInput(queryResult);
        setBuildQueryViewInput(queryViewInput);

        IPreferenceStore store = BuildUIPlugin.getDefault().getPreferenceStore();
        // Batch sizes grow 5, 10, 20 and then stay at 20, because the increment stops growing once
        // it reaches 15.
        int recordsToGet = 5; // number of records to get initially.
        int recordsToGetIncrement = 5; // increment to increase batches
        int querySize = iter.size();
        // "All" means no cap. An empty value means 100. Any other text that is not a number falls
        // back to the full query size.
        String resultLimit = store.getString("build_result_limit"); //$NON-NLS-1$
        int i = 0;
        int pageSize = querySize;

        try {
            if (!resultLimit.equals(BuildUIMessages.BuildPreferencePage_RESULT_LIMIT_ALL)) {
                pageSize = Integer.parseInt(resultLimit.isEmpty() ? "100" : resultLimit); //$NON-NLS-1$
            }
        } catch (NumberFormatException e) {
            pageSize = querySize;
        }

        // This is the total shown in the progress label. For example, 250 results with a limit of
        // 100 gives "x of 100".
        int totalRecordsToShow = querySize < pageSize ? querySize : pageSize;

        try {

            if (querySize > 0) {

                // pageSize counts the rows still allowed. A limit of zero or less creates no rows
                // at all.
                while (iter.hasNext() && !monitor.isCanceled() && pageSize > 0) {
                    IBuildResultRecord[] records = iter.next(recordsToGet, monitor);

                    // Clips the last batch to the remaining allowance. For example, with 5 rows
                    // left and a batch of 20, only 5 rows are created.
                    int numOfRows = records.length < pageSize ? records.length : pageSize;

                    for (int j = 0; j < numOfRows; j++) {
                        buildQuery.getRowFactory().createBuildQueryRow(queryResult, records[j]);
                    }

                    i += numOfRows;
                    pageSize -= numOfRows;

                    // grow the batch size until the increment reaches 15
                    if (recordsToGetIncrement < 15) {
                        recordsToGet += recordsToGetIncrement;
                        recordsToGetIncrement += 5;
                    }

                    String label = NLS.bind(BuildUIQueryMessages.RunBuildQueryAction_RETRIEVING_BUILDS_X_OF_X,
                            BuildUIQueryMessages.BuildQueryView_QueryJobName_RetrievingBuilds,
                            new Object[] { i, totalRecordsToShow });

                    // update the label on the view here
                    fBuildQueryView.updateBuildQueryViewLabelAndRowCount(this, label, i);
                }
            }
        } finally {
            // Runs even after an exception or a cancel, so size, duration and the finished label
            // always reflect the rows actually created (i).
            queryResult.setQuerySize(querySize);
            queryResult.initQueryDurationMillis(System.currentTimeMillis() - startTime);
            fBuildQueryView.updateBuildQueryViewLabelAndRowCount(this, queryViewInput.getFinishedDescription(), i);
        }
    }

    /**
     * Clears the job so later cancel() calls do nothing. Only an ERROR status replaces the rows
     * with an error description; a cancel keeps the partial result.
     */
    protected void queryFinished(BuildQuery buildQuery, IStatus status) {
        synchronized (this) {
            fBuildQueryJob = null;
        }
        fBuildQueryView.finishRunBuildQueryAction(this);
        if (status.getSeverity() == IStatus.ERROR) {
            String errorMessage = status.getMessage();
            String errorInputDescription = NLS.bind(BuildUIQueryMessages.BuildQueryView_query_error, buildQuery
                    .getDescription(), new Object[] { errorMessage });
            setBuildQueryViewInput(new BuildQueryViewInput(errorInputDescription));
        }
    }

    public class BuildQueryJob extends TeamBuildJob {

        private final BuildQuery fBuildQuery;
        private final boolean fShowAllPersonalBuilds;
        private final boolean fShowMyPersonalBuilds;

        protected BuildQueryJob(BuildQuery buildQuery, boolean showAllPersonalBuilds, boolean showMyPersonalBuilds) {
            super(BuildUIQueryMessages.BuildQueryView_QueryJobName_RetrievingBuilds, true, buildQuery
                    .getTeamRepository());
            fBuildQuery = buildQuery;
            fShowAllPersonalBuilds = showAllPersonalBuilds;
            fShowMyPersonalBuilds = showMyPersonalBuilds;
        }

        /**
         * Shows the "retrieving" placeholder first; runQuery then replaces it with the result
         * input once the iterator is obtained.
         */
        protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
            String description = BuildUIQueryMessages.BuildQueryView_QueryJobName_RetrievingBuilds;
            setBuildQueryViewInput(new BuildQueryViewInput(description));
            runQuery(fBuildQuery, fShowAllPersonalBuilds, fShowMyPersonalBuilds, monitor);
            return org.eclipse.core.runtime.Status.OK_STATUS;
        }

        protected void jobFinished(IStatus status) {
            queryFinished(fBuildQuery, status);
        }

    }

}
