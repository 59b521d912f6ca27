/*
 * Resolves a "require work item" problem by letting the user pick work items to link to the
 * problem's change set. `mayBeApplicable` checks the problem identifier, parses the advisor info
 * and tests `wantsWorkItem`. `run` parses again and opens the work item picker for the problem's
 * project area synchronously on the UI thread. If anything is picked, it schedules a user job that
 * creates the links through IFileSystemWorkItemManager. `run` returns true once that job is
 * scheduled, not when the links exist. `openWorkItemPicker` is public and static, and returns an
 * empty array on cancel, so callers test its length rather than null.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.deliveradvisor;

import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.client.workitems.IFileSystemWorkItemManager;
import com.ibm.team.filesystem.common.workitems.internal.process.RequireWorkItemProblemObject;
import com.ibm.team.filesystem.ide.ui.process.providers.ParsedUnifiedDescriptionRegistry;
import com.ibm.team.process.client.IAdvisorProblemResolutionDelegate;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.internal.process.AdvisorDataMarshaller;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionDialog;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class AssociateWorkItemResolutionDelegate implements IAdvisorProblemResolutionDelegate {

    public AssociateWorkItemResolutionDelegate() {
    }

    public boolean run(IAdvisorInfo problem, IProgressMonitor monitor) {
        AdvisorDataMarshaller.AdvisorData<AdvisorDataMarshaller.IScmAdvisorMarshallable> parsed;
        try {
            // A parse exception or a null result gives false with nothing logged.
            parsed = ParsedUnifiedDescriptionRegistry.getInstance().parse(problem);
            if (parsed == null) {
                return false;
            }
        } catch (AdvisorDataMarshaller.MarshallerException e) {
            return false;
        }

        Object data = parsed.data;
        // The one-slot array lets the UI runnable report back; it stays false unless work items
        // are picked.
        final boolean result[] = new boolean[1];
        if (!(data instanceof RequireWorkItemProblemObject)) {
            return false;
        }
        
        final RequireWorkItemProblemObject problemObject = (RequireWorkItemProblemObject)data;
        final Display display = Display.getDefault();
        // syncExec blocks until the picker closes, so result[0] is settled before it is returned.
        display.syncExec(new Runnable() {
            public void run() {
                IWorkItemHandle [] result2 = openWorkItemPicker(display.getActiveShell(), problemObject.getProjectArea());
                // An empty selection leaves the result false and schedules no job.
                if (result2.length > 0) {
                    result[0] = true;
                    
                    // The job is created and scheduled inside the UI runnable, but the runnable
                    // does not wait for it.
                    Job job = new Job(Messages.AssociateWorkItemResolutionDelegate_0) {
    
                        protected IStatus run(IProgressMonitor monitor) {
                            monitor.beginTask(Messages.AssociateWorkItemResolutionDelegate_1, 1000);
                            try {
                                IFileSystemWorkItemManager workItemManager;
                                // The repository is looked up by the UUID stored in the problem.
                                ITeamRepository repo = RepositoryUtils.getTeamRepositoryById(problemObject.getRepoUuid());
                                workItemManager = (IFileSystemWorkItemManager)repo.getClientLibrary(IFileSystemWorkItemManager.class);
    
                                // One call links the change set in the problem's source workspace
                                // to every picked work item.
                                workItemManager.createLink(problemObject.getSourceWorkspace(), problemObject.getChangeSet(), result2, monitor);
                                return Status.OK_STATUS;
                            } catch (TeamRepositoryException e) {
                                // A repository failure becomes the job's error status instead of
                                // an exception.
                                return StatusUtil.newStatus(this, Messages.AssociateWorkItemResolutionDelegate_2, e);
                            } finally {
                                monitor.done();
                            }
                        }
                    };
                    job.setUser(true);
                    job.schedule();
                }
            }
        });
        
        return result[0];
    }

    public boolean mayBeApplicable(IAdvisorInfo info) {
        // Problems with any other identifier give false without being parsed.
        if ("com.ibm.team.process.definitions.requireWorkItemProblem".equals(info.getIdentifier())) { //$NON-NLS-1$
            AdvisorDataMarshaller.AdvisorData<AdvisorDataMarshaller.IScmAdvisorMarshallable> parsed;
            try {
                parsed = ParsedUnifiedDescriptionRegistry.getInstance().parse(info);
                if (parsed == null) {
                    return false;
                }
            } catch (AdvisorDataMarshaller.MarshallerException e) {
                return false;
            }
            Object problem = parsed.data;
            
            if (!(problem instanceof RequireWorkItemProblemObject))
                return false;
            
            // Only a parsed problem that wants a work item gives true.
            if(problem != null && ((RequireWorkItemProblemObject)problem).wantsWorkItem()) 
                return true;
        }
        return false;
    }

    public static IWorkItemHandle[] openWorkItemPicker(Shell shell, IProjectAreaHandle area) {
        // The dialog is opened for the given project area.
        WorkItemSelectionDialog dialog = new WorkItemSelectionDialog(shell, area, true);
        dialog.setTitle(Messages.AssociateWorkItemResolutionDelegate_3);
        if (dialog.open() == Window.OK) {
            return (IWorkItemHandle[])dialog.getResult();
        }
        // Cancel gives an empty array, never null.
        return new IWorkItemHandle[0];
    }
}
