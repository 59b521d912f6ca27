/*
 * Opens the local copies of the versionables behind the selected elements. The handler queues a
 * repository operation that adapts each element to an IVersionableHandle and asks the sharing
 * manager for its shareables. A WorkbenchJob then opens every shareable found on the active page,
 * or warns when none were found. The repository is taken from the first element, which must be a
 * CombinedChangeSetsItemEntry.
 */
package com.ibm.team.internal.filesystem.ui.handlers;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.ui.changes.actions.OpenLocalFileAction;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.ce.CombinedChangeSetsItemEntry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.progress.WorkbenchJob;

/**
 * Handler to open a local file.
 */
public class OpenLocalFileHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection iss = (IStructuredSelection) selection;
			open(event, iss);
		}
		return null;
	}

	private void open(final ExecutionEvent event, final IStructuredSelection iss) throws ExecutionException {

		final IWorkbenchWindow workbenchWindow = HandlerUtil.getActiveWorkbenchWindowChecked(event);
	    
		// Only the first element decides which repository the operation runs against. The other
		// elements are still searched through the sharing manager.
		final ITeamRepository repository = (ITeamRepository) ((CombinedChangeSetsItemEntry)iss.getFirstElement()).getVersionableHandle().getOrigin();
		
		JobRunner.enqueue(Messages.OpenLocalFileAction_0, true, new RepositoryOperation(repository) {
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
					throws TeamRepositoryException, OperationFailedException {
				// Allots one unit of work per selected element. A unit is consumed only when the
				// element yields a versionable, so three elements with one that cannot be adapted
				// leave one unit unused.
				final SubMonitor sm = SubMonitor.convert(monitor, iss.size());
				final ISharingManager mgr = FileSystemCore.getSharingManager();
				final Collection<IShareable> shareables = new ArrayList<IShareable>();
				for (Object element : iss.toArray()) {
					IVersionableHandle versionable = null;
					// The element's own getAdapter is tried first, and the platform adapter
					// manager only when that returns null. Elements that adapt to neither are
					// skipped.
					if (element instanceof IAdaptable) {
						versionable = (IVersionableHandle) ((IAdaptable) element).getAdapter(IVersionableHandle.class);
					}
					if (versionable == null) {
						versionable = (IVersionableHandle) Platform.getAdapterManager().getAdapter(element, IVersionableHandle.class);
					}
					if (versionable != null) {
						shareables.addAll(mgr.findShareables(versionable, sm.newChild(1)));
					}
				}
				// Opening editors and dialogs needs the UI thread, so the collected shareables are
				// handed to a WorkbenchJob scheduled after the search ends.
				new WorkbenchJob(Messages.OpenLocalFileAction_1) {
					public IStatus runInUIThread(IProgressMonitor monitor) {
						// With no shareables the warning is shown and the job ends with
						// CANCEL_STATUS. With no active page nothing opens, but the job still
						// reports OK.
						if (shareables.isEmpty()) {
						   MessageDialog.openWarning(workbenchWindow.getShell(),
						        Messages.OpenLocalFileAction_2, Messages.OpenLocalFileAction_3);
						   return Status.CANCEL_STATUS;
						}
						IWorkbenchPage page = workbenchWindow.getActivePage();
						if (page != null) {
							for (IShareable shareable : shareables) {
								OpenLocalFileAction.openLocalFile(workbenchWindow.getShell(), page, shareable);
							}
						}
						return Status.OK_STATUS;
					}
				}.schedule();
			}
		});
	}
}
