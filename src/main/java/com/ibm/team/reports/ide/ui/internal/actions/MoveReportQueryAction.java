/*
 * Moves a selected report query into a folder the user picks. selectionChanged records the query
 * from the first selected QueryNode, and setActivePart records the workbench page; run needs both.
 * run chains three jobs. A background job fetches the query's folder, that folder's project area,
 * and the area's private and shared folders. A UI job then shows the folder dialog on the display
 * thread, and a second background job saves a working copy of the query under the chosen folder.
 * Each job returns as soon as it schedules the next, so none waits for the move to finish.
 */
package com.ibm.team.reports.ide.ui.internal.actions;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.reports.client.IReportManager;
import com.ibm.team.reports.common.IFolderDescriptor;
import com.ibm.team.reports.common.IFolderDescriptorHandle;
import com.ibm.team.reports.common.IReportQueryDescriptor;
import com.ibm.team.reports.ide.ui.internal.dialogs.FolderSelectionDialog;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.reports.ide.ui.internal.nodes.QueryNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.progress.UIJob;

/**
 * Action to move a report query to another folder
 */
public class MoveReportQueryAction implements IObjectActionDelegate {

	/**
	 * Set by selectionChanged. While it is still null, run returns without scheduling anything.
	 */
	private IReportQueryDescriptor query = null;
	/**
	 * Supplies the shell for the folder dialog, so setActivePart must have been called before the
	 * dialog opens.
	 */
	private IWorkbenchPage page = null;

	public MoveReportQueryAction() {
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.page = targetPart.getSite().getPage();
	}

	public void run(IAction action) {
		if (this.query == null)
			return;

		Job job = new Job(Messages.getString("MoveReportQueryAction.0")) { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// The four fetches below each take 100 of these 600 units through a
					// SubProgressMonitor.
					monitor.beginTask("", 600); //$NON-NLS-1$

					// The query's origin is cast to the repository it came from; every fetch and
					// the final save go through this repository.
					ITeamRepository repository = (ITeamRepository) MoveReportQueryAction.this.query.getOrigin();

					// Fetch the current folder of the query
					IFolderDescriptorHandle folderHandle = MoveReportQueryAction.this.query.getFolder();
					// A query with no folder ends the job with OK status, and no dialog is shown.
					if (folderHandle == null)
						return Status.OK_STATUS;
					final IFolderDescriptor folder = (IFolderDescriptor) repository.itemManager().fetchCompleteItem(folderHandle, 0, new SubProgressMonitor(monitor, 100));

					final IProjectAreaHandle projectAreaHandle = folder.getProjectArea();
					// A folder without a project area likewise ends the job quietly with OK
					// status.
					if (projectAreaHandle == null)
						return Status.OK_STATUS;
					// Only the name property is fetched, since the project area is used just as
					// the dialog's input.
					final IProjectArea projectArea = (IProjectArea) repository.itemManager().fetchPartialItem(projectAreaHandle, 0, Collections.singleton("name"), new SubProgressMonitor(monitor, 100)); //$NON-NLS-1$
					final IReportManager reportManager = (IReportManager) repository.getClientLibrary(IReportManager.class);

					// Collect all folders
					final List<IFolderDescriptor> folders = new ArrayList<IFolderDescriptor>();

					// Private folders
					folders.addAll(reportManager.fetchFolderDescriptors(repository.loggedInContributor(), projectAreaHandle, null, null, 4, new SubProgressMonitor(monitor, 100)));

					// Shared folders
					folders.addAll(reportManager.fetchFolderDescriptors(null, projectAreaHandle, null, null, 9, new SubProgressMonitor(monitor, 100)));

					// Select the folder to move the query
					UIJob job = new UIJob(Messages.getString("MoveReportQueryAction.0")) { //$NON-NLS-1$

						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							// The dialog runs in a UIJob because it must open on the UI thread.
							// folders and projectArea are final so this anonymous class can
							// capture them.
							FolderSelectionDialog dialog = new FolderSelectionDialog(MoveReportQueryAction.this.page.getWorkbenchWindow().getShell(), folders);
							dialog.setInput(projectArea);
							dialog.open();
							final IFolderDescriptor newFolder = dialog.getSelectedFolder();

							// A null selection, such as when the dialog is closed without a
							// choice, skips the save entirely.
							if (newFolder != null) {

								Job job = new Job(Messages.getString("MoveReportQueryAction.0")) { //$NON-NLS-1$

									@Override
									protected IStatus run(IProgressMonitor monitor) {
										// The change is made on a working copy and takes effect
										// only when saveQueryDescriptor stores it.
										IReportQueryDescriptor queryWorkingCopy = (IReportQueryDescriptor) MoveReportQueryAction.this.query.getWorkingCopy();
										// A system folder is recorded as a null folder rather than
										// by its handle.
										if (newFolder.isSystem())
											queryWorkingCopy.setFolder(null);
										else
											queryWorkingCopy.setFolder((IFolderDescriptorHandle) newFolder.getItemHandle());

										try {
											// The target folder's shared flag is passed along with
											// the descriptor.
											reportManager.saveQueryDescriptor(queryWorkingCopy, newFolder.isShared(), monitor);
										} catch (TeamRepositoryException e) {
											// A failed save becomes an ERROR status carrying the
											// plug-in id, which the job framework reports to the
											// user.
											return new Status(IStatus.ERROR, "com.ibm.team.reports.ide.ui", Messages.getString("MoveReportQueryAction.1"), e); //$NON-NLS-1$ //$NON-NLS-2$
										}
										return Status.OK_STATUS;
									}
								};
								job.setUser(true);
								job.schedule();
							}
							return Status.OK_STATUS;
						}

					};
					job.setUser(true);
					job.schedule();
					// Returns as soon as the UI job is scheduled; the dialog opens later.
					return Status.OK_STATUS;

				} catch (TeamRepositoryException e) {
					return new Status(IStatus.ERROR, "com.ibm.team.reports.ide.ui", Messages.getString("MoveReportQueryAction.1"), e); //$NON-NLS-1$ //$NON-NLS-2$
				} finally {
					// Runs on every exit path, including the early OK returns and the error
					// return.
					monitor.done();
				}
			}
		};
		// Marks the job as user-initiated so its progress is shown to the user.
		job.setUser(true);
		job.schedule();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			Object obj = ((IStructuredSelection) selection).getFirstElement();
			// Only a QueryNode updates the field; any other selection leaves the previously stored
			// query in place.
			if (obj instanceof QueryNode) {
				this.query = ((QueryNode) obj).getDescriptor();
			}
		}
	}
}
