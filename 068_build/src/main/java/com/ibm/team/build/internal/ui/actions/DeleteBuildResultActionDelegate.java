package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.TeamBuildStateException;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.ui.helper.BuildUIHelper;
import com.ibm.team.build.internal.ui.query.BuildQueryRow;
import com.ibm.team.build.internal.ui.views.query.BuildQueryView;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Delete build results in the Build Query View.
 * 
 * <p>
 * This class is not intended to be subclassed by clients.
 * </p>
 */
public class DeleteBuildResultActionDelegate extends AbstractRepositoryActionDelegate implements IViewActionDelegate {

    private IStructuredSelection fSelection;
    private BuildQueryView fQueryView;

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
     */
    public void init(IViewPart view) {
        fQueryView = (BuildQueryView) view;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.
     * IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // While the view's query is still running, the action is disabled and the stored selection
        // is left as it was.
        if (isQueryActionInProgress()) {
            action.setEnabled(false);
            return;
        }
        fSelection = (IStructuredSelection) selection;
        updateEnablement(action);
    }

    /*
     * Disables the action if any selected build is in progress or not started.
     */
    protected void updateEnablement(IAction action) {

        // Every selected element must be a BuildQueryRow. One in-progress or not-started result is
        // enough to disable the action for the whole selection.
        for (Object object : fSelection.toArray()) {
            BuildQueryRow row = (BuildQueryRow) object;
            if (row.getBuildResult().getState() == BuildState.IN_PROGRESS || row.getBuildResult().getState() == BuildState.NOT_STARTED) {
                action.setEnabled(false);
                break;
            }

        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.build.internal.ui.actions.AbstractRepositoryActionDelegate#getConfirmationMessage()
     */
    @Override
    protected String getConfirmationMessage() {
        return BuildUIActionMessages.RemoveBuildResultsActionDelegate_1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.build.internal.ui.actions.AbstractRepositoryActionDelegate#getJobLabel()
     */
    @Override
    protected String getJobLabel() {
        return BuildUIActionMessages.RemoveBuildResultsActionDelegate_0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.build.internal.ui.actions.AbstractRepositoryActionDelegate#performAction(IProgressMonitor)
     */
    @Override
    protected void performAction(IProgressMonitor progressMonitor) throws TeamRepositoryException {

        // Since the user may not have permission to delete all objects,
        // keep track of those that are not deleted.
        List<IBuildResult> notDeleted = new LinkedList<IBuildResult>();

        // One unit of work per selected row. Each delete() call consumes one unit through its
        // sub-monitor; rows that are skipped consume none.
        progressMonitor.beginTask(BuildUIActionMessages.RemoveBuildResultsActionDelegate_0, fSelection.size());
        try {
            for (Object object : fSelection.toArray()) {
                BuildQueryRow row = (BuildQueryRow) object;
                // Only these two exceptions are handled per row. Any other TeamRepositoryException
                // leaves the loop, skipping the remaining rows and the report below.
                try {
                    // Results that refuse deletion are collected instead of attempted, so one
                    // refusal does not stop the other rows.
                    if (row.getBuildResult().isDeleteAllowed()) {
                        delete(row.getTeamRepository(), row.getBuildResult(), progressMonitor);
                    } else {
                        notDeleted.add(row.getBuildResult());
                    }
                } catch (ItemNotFoundException ignore) {
                    // the result no longer exists, nothing to report
                } catch (TeamBuildStateException exception) {
                    // if deletion is not allowed on the row due to changed state, keep track of it for reporting later
                    notDeleted.add(row.getBuildResult());
                }
            }
            // report any deletion errors
            handleDeletionNotAllowed(notDeleted);
        } finally {
            progressMonitor.done();
        }
    }

    /**
     * @param teamRepository
     * @param buildResult
     * @param progressMonitor
     * @throws TeamRepositoryException
     */
    protected void delete(ITeamRepository teamRepository, IBuildResult buildResult, IProgressMonitor progressMonitor) throws TeamRepositoryException {
        // Each result goes to the build client of its own row's repository, so one selection may
        // span several repositories.
        ITeamBuildClient teamBuildClient = ClientFactory.getTeamBuildClient(teamRepository);
        teamBuildClient.delete(buildResult, new SubProgressMonitor(progressMonitor, 1));
    }

    /**
     * Handle Build Results that could not be deleted.
     * 
     * @param notDeleted
     *            the build results that were not deleted.
     */
    protected void handleDeletionNotAllowed(List<IBuildResult> notDeleted) {

        // An empty list shows nothing. Otherwise one dialog reports the count, e.g. 2 when two of
        // five selected results were refused.
        if (!notDeleted.isEmpty()) {
            String message = NLS.bind(BuildUIActionMessages.DeleteBuildResultActionDelegate_RESULT_DELETE_NOT_ALLOWED, notDeleted.size());
            BuildUIHelper.showInfoDialog(getShell(), BuildUIActionMessages.RemoveBuildResultsActionDelegate_0, message);
        }
    }

    /**
     * Relies on fQueryView having been set by init(). selectionChanged calls this, so init must
     * run first.
     */
    protected boolean isQueryActionInProgress() {
        return fQueryView.isRunBuildQueryActionInProgress();
    }

}
