/*
 * Reuses the compile action's selection handling, summary and description to search for existing
 * work items instead of creating one. The job asks the user for a project area on the display
 * thread and blocks until the prompt closes. It then shows related work items for that area and,
 * if no area is returned, skips the search. The whole job monitor goes to the description fetch.
 */
package com.ibm.team.build.internal.java.ui.workitems;

import com.ibm.team.build.internal.java.ui.editors.result.compile.ICompileDetailProvider;
import com.ibm.team.build.internal.ui.editors.result.workitem.WorkItemHelper;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Display;

public class FindSimilarWorkItemsFromCompileAction extends CreateWorkItemFromCompileAction {

    public void run(IAction action) {
        ITeamRepository teamRepository = (ITeamRepository) fBuildResult.getOrigin();
        Job job = new TeamBuildJob(Messages.FindSimilarWorkItemsFromCompileAction_JOB_LABEL, true, teamRepository) {
            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                ICompileDetailProvider compileDetail = getCompileDetail(fSelection);
                // This overload takes no monitor and prompts the user, unlike the inherited one,
                // which derives the area from the build definition.
                IProjectAreaHandle projectAreaHandle = getProjectAreaHandle();
                if (projectAreaHandle != null) {
                    showRelatedWorkItems(getSummary(compileDetail), getDescription(compileDetail, monitor), projectAreaHandle);
                }
                return Status.OK_STATUS;
            }

            protected void jobFinished(IStatus status) {
                handleJobDone(status);
            }
        };
        job.schedule();
    }

    protected void showRelatedWorkItems(String summary, String description, IProjectAreaHandle projectAreaHandle) {
        WorkItemHelper.getInstance().showRelatedWorkItems(summary, description, fBuildResult, projectAreaHandle, fSite.getWorkbenchWindow());
    }

    protected IProjectAreaHandle getProjectAreaHandle() {
        // A one-element array lets the anonymous runnable hand its result back to this thread.
        final IProjectAreaHandle[] projectArea = new IProjectAreaHandle[1];
        // syncExec blocks the job thread until the project area prompt on the display thread has
        // returned.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                projectArea[0] = WorkItemUI.selectProjectArea(fSite.getShell());
            }
        });
        return projectArea[0];
    }

}
