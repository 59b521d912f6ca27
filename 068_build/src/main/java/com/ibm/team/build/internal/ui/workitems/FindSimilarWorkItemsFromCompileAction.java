/*
 * Replaces the create action's run with a search for related work items. A background job asks the
 * user to pick a project area. When one is chosen, it builds the same summary and description as
 * the compile create action and passes them, with the build result and workbench window, to
 * WorkItemHelper to show related work items. fSelection and the selection helpers come from the
 * parent class.
 */
package com.ibm.team.build.internal.ui.workitems;

import com.ibm.team.build.internal.ui.editors.result.compile.ICompileDetailProvider;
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
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		ITeamRepository repo= (ITeamRepository) fBuildResult.getOrigin();
		Job job= new TeamBuildJob(Messages.FindSimilarWorkItemsFromCompileAction_JOB_LABEL, true, repo) {
			@Override
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				ICompileDetailProvider detail= getCompileDetail(fSelection);
				// A null handle, when no project area is chosen, ends the job with OK_STATUS and
				// no search.
				IProjectAreaHandle projectAreaHandle=  getProjectAreaHandle();
				if (projectAreaHandle != null) {
					String summary= getSummary(detail);
					// Gets the whole job monitor, since no SubMonitor split is made here.
					String description= getDescription(detail, monitor);
					showRelatedWorkItems(summary, description, projectAreaHandle);
				}
				return Status.OK_STATUS;
			}
			@Override
			protected void jobFinished(IStatus status) {
				handleJobDone(status);
			}
		};
		job.schedule();
	}
	
	/**
	 * Called on the job's thread, not on the display thread.
	 */
	protected void showRelatedWorkItems(String summary, String description, IProjectAreaHandle projectAreaHandle) {
		WorkItemHelper.getInstance().showRelatedWorkItems(summary, description, fBuildResult, projectAreaHandle, fSite.getWorkbenchWindow());
	}
	
	protected IProjectAreaHandle getProjectAreaHandle() {
		// The one-element array lets the anonymous Runnable, which can only capture final locals,
		// hand back its result. syncExec blocks the job thread until the prompt returns.
		final IProjectAreaHandle projectArea[] = new IProjectAreaHandle[1];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				projectArea[0] = WorkItemUI.selectProjectArea(fSite.getShell());
			}
		});
		return projectArea[0];
	}
	
}
