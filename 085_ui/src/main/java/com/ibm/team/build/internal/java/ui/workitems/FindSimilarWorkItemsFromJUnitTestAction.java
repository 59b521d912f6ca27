/*
 * Searches for work items related to a selected JUnit failure instead of creating a new one. The
 * run method schedules a background TeamBuildJob for the build result's repository. That job asks
 * the user to pick a project area on the UI thread. It then passes the failure's summary and
 * description, along with the build result and workbench window, to WorkItemHelper to show
 * matching items.
 */
package com.ibm.team.build.internal.java.ui.workitems;

import com.ibm.team.build.internal.java.ui.editors.result.junit.IJUnitRunErrorDetailProvider;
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

/**
 * Show work items that are related to a junit test failure.
 *
 */
public class FindSimilarWorkItemsFromJUnitTestAction extends CreateWorkItemFromJUnitTestAction {

	public FindSimilarWorkItemsFromJUnitTestAction() {
		super();
	}

	public void run(IAction action) {
		ITeamRepository teamRepository = (ITeamRepository) fBuildResult.getOrigin();
		Job job = new TeamBuildJob(
				Messages.FindSimilarWorkItemsFromJUnitTestAction_JOB_LABEL,
				true, teamRepository) {

			protected IStatus runProtected(IProgressMonitor monitor)
					throws Exception {
				IJUnitRunErrorDetailProvider detailProvider = getJUnitDetailProvider(fSelection);
				// Called from the job thread, this blocks until the user's project area choice has
				// been made on the UI thread.
				IProjectAreaHandle projectAreaHandle = getProjectAreaHandle();
				// A null handle skips the search, and the job still returns OK.
				if (projectAreaHandle != null) {
					showRelatedWorkItems(getSummary(detailProvider),
							getDescription(detailProvider, monitor), projectAreaHandle);
				}
				return Status.OK_STATUS;
			}

			protected void jobFinished(IStatus status) {
				handleJobDone(status);
			}
		};
		job.schedule();
	}

	protected void showRelatedWorkItems(String summary, String description,
			IProjectAreaHandle projectAreaHandle) {
		WorkItemHelper.getInstance().showRelatedWorkItems(
				summary, 
				description, 
				fBuildResult, 
				projectAreaHandle, 
				fSite.getWorkbenchWindow());
	}

	// Override to do nothing since this is a search not creation
	protected void handleJobDone(final IStatus status) {
		// Do nothing
	}
	
	protected IProjectAreaHandle getProjectAreaHandle() {
		// A one-element array lets the anonymous Runnable hand back its result; syncExec waits for
		// the Runnable to finish, so the slot is filled before it is read.
		final IProjectAreaHandle projectArea[] = new IProjectAreaHandle[1];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				projectArea[0] = WorkItemUI.selectProjectArea(fSite.getShell());
			}
		});
		return projectArea[0];
	}

	
}
