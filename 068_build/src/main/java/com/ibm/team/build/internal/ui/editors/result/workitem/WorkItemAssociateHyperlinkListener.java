package com.ibm.team.build.internal.ui.editors.result.workitem;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionDialog;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.SubStatusLineManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkEvent;

/**
 * Associates a work item with a build result.
 */
public class WorkItemAssociateHyperlinkListener extends WorkItemHyperlinkListener {
    
    /** Team repository connection of the work item. */
    private ITeamRepository fTeamRepository;
    
    /** Build result to associate work item with. */
    private IBuildResult fBuildResult;

    /**
     * Initializes the hyperlink listener.
     * 
     * @param teamRepository    The team repository.  Cannot be <code>null</code>.
     * @param statusLineManager The status line manager.  If <code>null</code> the
     *     status line message will not be set.
     * @param buildResult       The build result.  Cannot be <code>null</code>.
     */
    public WorkItemAssociateHyperlinkListener(ITeamRepository teamRepository, 
            SubStatusLineManager statusLineManager, IBuildResult buildResult) {
        super(statusLineManager);
        fTeamRepository = teamRepository;
        fBuildResult = buildResult;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.forms.events.IHyperlinkListener#linkActivated(org.eclipse.ui.forms.events.HyperlinkEvent)
     */
    public void linkActivated(HyperlinkEvent e) {
        // The work item client library can be absent. The failure is only logged and nothing is
        // shown to the user.
        IWorkItemClient workItemClient = (IWorkItemClient)fTeamRepository
                .getClientLibrary(IWorkItemClient.class);
        if (workItemClient == null) {
            BuildUIPlugin.log(Messages.WORK_ITEM_CLIENT_LIB_MISSING);
            return;
        }
        // A null result stops here, before any job is created.
        final IWorkItemHandle workItemHandle = getWorkItem();
        if (workItemHandle == null)
            return;
        String jobName = Messages.ASSOCIATING_WORK_ITEM_PROGRESS;
        // Linking contacts the repository, so it runs in a background job rather than on the UI
        // thread. Anything runProtected throws is left to TeamBuildJob.
        TeamBuildJob job = new TeamBuildJob(jobName, true, fTeamRepository) {            
            protected IStatus runProtected(IProgressMonitor monitor)
                    throws Exception {
                associateWorkItem(workItemHandle, monitor);
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    /**
     * getActiveWorkbenchWindow returns null off the UI thread or with no active window. This must
     * be called from the UI thread.
     */
    protected IWorkItemHandle getWorkItem() {
        return WorkItemSelectionDialog.getWorkItem(PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getShell(), fTeamRepository);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.build.internal.ui.editors.result.workitem.WorkItemHyperlinkListener#getStatusLineText()
     */
    @Override
    protected String getStatusLineText() {
        return Messages.ASSOCIATING_WORK_ITEM_STATUS;
    }
    
    /**
     * Associates the work item with the build result.
     *
     * @param workItemHandle The work item to associate.
     * @param monitor        The progress monitor that reports progress
     *    to the user.
     * @throws TeamRepositoryException
     */
    protected void associateWorkItem(IWorkItemHandle workItemHandle,
            IProgressMonitor monitor) throws TeamRepositoryException {
        // The fully qualified name selects the client-side WorkItemHelper, not the UI class of the
        // same name in this package. It runs on the job's thread.
        com.ibm.team.build.internal.client.workitem.WorkItemHelper.linkReportedWorkItem(fTeamRepository, fBuildResult,
                workItemHandle, monitor);
    }
    
    /**
     * Executes the specified runnable in the UI thread asynchronously.
     * 
     * @param runnable  The runnable to execute.  Cannot be <code>null</code>.
     */
    protected void asyncExec(Runnable runnable) {
        // Returns at once; the runnable runs later on the UI thread.
        Display.getDefault().asyncExec(runnable);
    }
    
    /**
     * Schedules a job to be run.
     * 
     * @param job   The job to run.  Cannot be <code>null</code>.
     */
    protected void runJob(Job job) {
        job.schedule();
    }
}
