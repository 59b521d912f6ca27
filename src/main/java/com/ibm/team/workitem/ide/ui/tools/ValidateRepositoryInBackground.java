/*
 * An object-contributed action that schedules a job named Validate in Background, built with a
 * UserInitiatedJobContext made from the active part, the invoking action and a one-element array
 * holding the selected repository. The job body does nothing and returns null. selectionChanged
 * resets the repository to null on every call and keeps only a first element that is an
 * ITeamRepository, so the array can hold null.
 */
package com.ibm.team.workitem.ide.ui.tools;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.rcp.ui.internal.util.UserInitiatedJobContext;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ValidateRepositoryInBackground implements IObjectActionDelegate {

	/**
	 * Null unless the latest selection's first element is an ITeamRepository.
	 */
	private ITeamRepository fRepository;
	private IWorkbenchPart fActivePart;

	public ValidateRepositoryInBackground() {
		super();
	}

	public void run(IAction action) {
		Job job = new FoundationJob(
				"Validate in Background",
				UserInitiatedJobContext.create(fActivePart, action,
						new ITeamRepository[] { fRepository })) {
			protected IStatus runProtected(IProgressMonitor monitor) {
				return null;
			}
		};
		job.schedule();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		fRepository = null;
		if (selection instanceof IStructuredSelection) {
			Object item = ((IStructuredSelection) selection).getFirstElement();
			if (item instanceof ITeamRepository) {
				fRepository = (ITeamRepository) item;
			}
		}
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// Kept only to pass to the job context; null until this is first called.
		fActivePart = targetPart;
	}
}
