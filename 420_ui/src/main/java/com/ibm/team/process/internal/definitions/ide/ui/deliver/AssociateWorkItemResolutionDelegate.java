/*
 * Offers a fix for a deliver problem whose problem object is a RequireWorkItemProblemObject: the
 * user picks work items in a dialog, and the chosen items are linked to the problem's change set
 * in a background job. run shows the picker on the UI thread through syncExec, records in a
 * one-element array shared with the runnable whether anything was picked, and returns that flag.
 * The linking finishes later, so true means the job was scheduled, not that the link succeeded.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver;

import com.ibm.team.filesystem.client.workitems.IFileSystemWorkItemManager;
import com.ibm.team.process.client.IAdvisorProblemResolutionDelegate;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionDialog;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * DeliverReport Problem:  Deliver problem where the WI is only associated to a changeset. The changeset is not created with the WI.
 */
public class AssociateWorkItemResolutionDelegate implements IAdvisorProblemResolutionDelegate {

	public boolean run(final IAdvisorInfo problem, IProgressMonitor monitor) {
		final Object object = problem.getProblemObject();
		// One-element array lets the anonymous Runnable hand a value back; it stays false when the
		// problem object is of another type or nothing is picked.
		final boolean[] result = new boolean[1];

		if (object instanceof RequireWorkItemProblemObject) {
			final RequireWorkItemProblemObject problemObject = (RequireWorkItemProblemObject) object;

			final Display display = Display.getDefault();
			// syncExec blocks until the dialog closes, so result[0] is already set when it is
			// returned below.
			display.syncExec(new Runnable() {

				public void run() {
					final IWorkItemHandle[] workItems = openWorkItemPicker(display.getActiveShell(), problemObject.getProjectArea());
					if (workItems.length > 0) {
						result[0] = true;
						Job job = new Job(Messages.AssociateWorkItemResolutionDelegate_0) {

							protected IStatus run(IProgressMonitor monitor) {
								monitor.beginTask(Messages.AssociateWorkItemResolutionDelegate_1, 1000);
								try {
									ITeamRepository repo = (ITeamRepository) problemObject.getProjectArea().getOrigin();
									// The client library comes from the repository that owns the
									// project area; all picked items are linked to the problem's
									// single change set in one call, against the operation's
									// source workspace.
									IFileSystemWorkItemManager workItemManager = (IFileSystemWorkItemManager) repo.getClientLibrary(IFileSystemWorkItemManager.class);
									workItemManager.createLink(problemObject.getOperationData().getSourceWorkspace(), problemObject.getChangeSet(), workItems, monitor);
								} catch (TeamRepositoryException e) {
									// A failure becomes the job's error status instead of being
									// thrown; run has already returned true by then.
									return new Status(IStatus.ERROR, "com.ibm.team.process.definitions.ide.ui", IStatus.ERROR, Messages.AssociateWorkItemResolutionDelegate_2, e); //$NON-NLS-1$
								} finally {
									monitor.done();
								}
								return Status.OK_STATUS;
							}

						};
						job.setUser(true);
						job.schedule();
					}
				}

			});

		}
		return result[0];
	}

	public boolean mayBeApplicable(IAdvisorInfo problem) {
		Object object = problem.getProblemObject();
		if (object instanceof RequireWorkItemProblemObject) {
			RequireWorkItemProblemObject problemObject = (RequireWorkItemProblemObject) object;
			if (problemObject.getWorkItems().isEmpty() && !problemObject.getRequires().equals(RequireWorkItemAdvisor.VAL_COMMENT))
				return true;
		}
		return false;
	}

	public static IWorkItemHandle[] openWorkItemPicker(Shell parent, IProjectArea projectArea) {
		WorkItemSelectionDialog dialog = new WorkItemSelectionDialog(parent, projectArea, true /* multi-selection */);
		dialog.setTitle(Messages.AssociateWorkItemResolutionDelegate_3);
		// Zero is the OK return code; a cancelled dialog yields an empty array, which run treats
		// as nothing picked.
		if (dialog.open() == 0) {
			return (IWorkItemHandle[]) dialog.getResult();
		}
		return new IWorkItemHandle[0];
	}

}
