/*
 * Deletes the build folders in the current selection, grouped by the repository each came from.
 * selectionChanged rebuilds the folder list on every selection change, run asks for confirmation
 * and schedules a user job, and performAction sends one delete request per repository, with one
 * progress unit per folder. Failures other than cancellation are collected and rethrown together
 * after every repository has been tried, so one failing repository does not stop the deletes in
 * the others.
 */
package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.MultipleErrorTeamBuildException;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.IBuildFolderHandle;
import com.ibm.team.build.internal.ui.helper.BuildUIHelper;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class DeleteBuildFolderActionDelegate extends AbstractRepositoryActionDelegate implements IObjectActionDelegate {

    private List<IBuildFolderHandle> fFoldersToDelete;

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

    @Override
    protected String getConfirmationMessage() {
        return BuildUIActionMessages.DeleteBuildFolderActionDelegate_CONFIRMATION_MESSAGE;
    }

    @Override
    protected void performAction(IProgressMonitor progressMonitor) throws TeamRepositoryException {
        // An empty or never-set selection returns before beginTask, so no task is started on the
        // monitor.
        if (fFoldersToDelete == null || fFoldersToDelete.size() <= 0) {
            return;
        }

        Map<ITeamRepository, List<IBuildFolderHandle>> repoToFolderMap = new HashMap<ITeamRepository, List<IBuildFolderHandle>>();
        for (Iterator<IBuildFolderHandle> i = fFoldersToDelete.iterator(); i.hasNext();) {
            IBuildFolderHandle folderHandle = i.next();
            // The handle's origin is cast to the repository. Folders with the same origin share a
            // map entry and therefore go out in one delete call.
            ITeamRepository teamRepository = (ITeamRepository) folderHandle.getOrigin();
            if (!repoToFolderMap.containsKey(teamRepository)) {
                List<IBuildFolderHandle> list = new ArrayList<IBuildFolderHandle>();
                list.add(folderHandle);
                repoToFolderMap.put(teamRepository, list);
            } else {
                List<IBuildFolderHandle> l = repoToFolderMap.get(teamRepository);
                l.add(folderHandle);
            }
        }

        progressMonitor.beginTask(BuildUIActionMessages.DeleteBuildFolderActionDelegate_JOB_TITLE, fFoldersToDelete.size());
        try {
            List<TeamRepositoryException> exceptions = null;
            int failedDeleteCount = 0;
            for (Iterator<ITeamRepository> i = repoToFolderMap.keySet().iterator(); i.hasNext();) {
                ITeamRepository teamRepository = i.next();
                List<IBuildFolderHandle> repoFoldersToDelete = repoToFolderMap.get(teamRepository);
                ITeamBuildClient teamBuildClient = ClientFactory.getTeamBuildClient(teamRepository);
                try {
                    // The sub-monitor gets as many ticks as there are folders in this batch, so
                    // once all batches finish, the work reported equals the beginTask total.
                    teamBuildClient.delete(repoFoldersToDelete.toArray(new IBuildFolderHandle[repoFoldersToDelete.size()]), new SubProgressMonitor(progressMonitor, repoFoldersToDelete.size()));
                } catch (TeamRepositoryException e) {
                    // A cancellation is dropped: it is neither collected nor counted, so
                    // cancelling on its own produces no error.
                    if (!(e instanceof TeamOperationCanceledException)) {
                        if (exceptions == null) {
                            exceptions = new ArrayList<TeamRepositoryException>();
                        }
                        exceptions.add(e);
                        // The whole batch size is counted as failed, because each repository's
                        // delete is a single call. For example, with repositories holding 3 and 2
                        // folders where only the second call throws, the count is 2.
                        failedDeleteCount += repoFoldersToDelete.size();
                    }
                }
            }
            if (exceptions != null) {
                // A single failure is wrapped with its exception as the cause, and two or more go
                // into a multiple-error exception that carries all of them. Both use the same
                // message bound to the failed count, which would be 5 if both batches in the
                // example above failed.
                if (exceptions.size() == 1) {
                    throw new TeamBuildException(NLS.bind(BuildUIActionMessages.DeleteBuildFolderActionDelegate_FOLDER_DELETE_FAILED, failedDeleteCount), exceptions.get(0));
                } else {
                    throw new MultipleErrorTeamBuildException(NLS.bind(BuildUIActionMessages.DeleteBuildFolderActionDelegate_FOLDER_DELETE_FAILED, failedDeleteCount), exceptions.toArray(new Throwable[exceptions.size()]));
                }
            }
        } finally {
            progressMonitor.done();
        }
    }

    @Override
    protected String getJobLabel() {
        return BuildUIActionMessages.DeleteBuildFolderActionDelegate_JOB_TITLE;
    }

    public void selectionChanged(IAction action, ISelection selection) {
        IStructuredSelection structuredSelection = (IStructuredSelection) selection;

        fFoldersToDelete = new ArrayList<IBuildFolderHandle>();
        // Each selected element is cast to a folder handle, so the selection must hold only
        // folders. The list is replaced on every call, not appended to.
        for (Iterator i = structuredSelection.iterator(); i.hasNext();) {
            IBuildFolderHandle folderHandle = (IBuildFolderHandle) i.next();
            fFoldersToDelete.add(folderHandle);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        // A null confirmation message indicates that no confirmation is required
        String confirmationMessage = getConfirmationMessage();
        if (confirmationMessage != null) {
            boolean proceed = BuildUIHelper.showInfoQueryDialog(BuildUIActionMessages.AbstractRepositoryActionDelegate_0, confirmationMessage);
            if (!proceed)
                return;
        }
        // setUser marks the job as user-initiated, so the Eclipse job framework shows its progress
        // to the user.
        Job job = createJob();
        job.setUser(true);
        job.schedule();
    }

}
