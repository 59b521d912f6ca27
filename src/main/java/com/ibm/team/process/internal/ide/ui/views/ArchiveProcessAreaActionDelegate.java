/*
 * Archives the selected process areas. selectionChanged keeps the selection only when every
 * element is a process area that is not yet archived, and enables the action on that. run asks for
 * confirmation, then doArchive archives each area in a user job and collects per-area failures in
 * one MultiStatus. Unlike the contributor action this only archives and never restores.
 */
package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Action delegate for archiving a process area
 * 
 */
public class ArchiveProcessAreaActionDelegate extends ActionDelegate implements IViewActionDelegate {

	/**
	 * Null unless every selected element is an unarchived process area; run does nothing while it
	 * is null.
	 */
	private IStructuredSelection fSelection;
	private IViewPart fViewPart;

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		if (fSelection == null)
			return;
		
		if(MessageDialog.openConfirm(fViewPart.getSite().getShell(),
			Messages.ArchiveProcessAreaActionDelegate_0,
			Messages.ArchiveProcessAreaActionDelegate_1)) {
			doArchive();
		}
	}

	/**
	 * Archives the selected process areas in a job.
	 */
	public void doArchive() {
		final IStructuredSelection selection = fSelection;
		Job job = new Job(Messages.ArchiveProcessAreaActionDelegate_2) {
			protected IStatus run(IProgressMonitor monitor) {
				// 1000 units per area: 100 for refetching it and 900 for archiving it.
				monitor.beginTask("", 1000 * selection.size());
				try {			
					MultiStatus status = new MultiStatus("com.ibm.team.process.ide.ui", IStatus.OK, //$NON-NLS-1$
						Messages.ArchiveProcessAreaActionDelegate_4, null);
					for (Iterator iter = selection.iterator(); iter.hasNext();) {
						IProcessArea area = (IProcessArea)iter.next();
						try {
							archive(area, new SubProgressMonitor(monitor, 1000));
						} catch (TeamRepositoryException e) {
							status.merge(new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", //$NON-NLS-1$
								NLS.bind(Messages.ArchiveProcessAreaActionDelegate_5, area.getName()), e));
						}
					}
					return status;
				} finally {
					monitor.done();
				}
			}
		};
		job.setUser(true);
		job.schedule();
	}

	/*
	 * Archive a single process area
	 */
	private void archive(IProcessArea area, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask(NLS.bind(Messages.ArchiveProcessAreaActionDelegate_6, area.getName()), 1000);
		try {
			ITeamRepository repo = (ITeamRepository)area.getOrigin();
			// Refetches the full item, so the archived check uses the repository's current state;
			// an area archived since it was selected is skipped.
			area = (IProcessArea)repo.itemManager().fetchCompleteItem(area, 
				0, new SubProgressMonitor(monitor, 100));
			if (!area.isArchived()) {
				IProcessItemService process = (IProcessItemService)repo.getClientLibrary(IProcessItemService.class);
				try {
					// A cancel raised by the archive operation is swallowed, so that area stays
					// unarchived and no error is added to the job's status.
					process.archiveProcessItem(area, new SubProgressMonitor(monitor, 900));
				} catch (TeamOperationCanceledException e) {
				}
			}
		} finally {
			monitor.done();
		}
	}

	
	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection sel) {
		fSelection = null;
		if (sel instanceof IStructuredSelection) {
			fSelection = (IStructuredSelection)sel;
			for (Iterator iter = fSelection.iterator(); iter.hasNext();) {
				Object selected = iter.next();
				// One archived area or non-area element in the selection disables the action for
				// the whole selection.
				if (!(selected instanceof IProcessArea) || ((IProcessArea)selected).isArchived()) {
					fSelection = null;
					break;
				}
			}
		}
		action.setEnabled(fSelection != null);	
	}

	/**
	 * @see IViewActionDelegate#init(IViewPart)
	 */
	public void init(IViewPart view) {
		fViewPart = view;
	}
}
