/*
 * Asks the user to confirm, then applies the proposed resolution to the selected patch file
 * operations and refreshes the patch model, running the work as a queued repository job. The
 * selected operations are gathered through AcceptHunkAction and combined into one ParsedPatch on
 * the calling thread, before the job is enqueued. The job runs inside a workspace runnable,
 * resolves the patch, hands the result and the operations to PatchModel, and then disposes both
 * the result and the patch. Failures go to the job's status collector instead of being thrown.
 */
package com.ibm.team.internal.filesystem.ui.patches.actions;

import com.ibm.team.filesystem.rcp.core.internal.patches.ParsedPatch;
import com.ibm.team.filesystem.rcp.core.internal.patches.PatchResult;
import com.ibm.team.filesystem.rcp.core.patches.PatchModel;
import com.ibm.team.filesystem.rcp.core.patches.PatchOpHandle;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import java.util.List;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class ResolveWithProposedAction extends AbstractActionDelegate {

	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {

		final UIContext context= getContext();

		final List selList= selection.toList();
		// If the user cancels, the method returns before any patch is computed or any job is
		// queued.
		if (!MessageDialog.openConfirm(shell, Messages.ResolveWithProposed_ConfirmProposedTitle, Messages.ResolveWithProposedAction_0))
			return;

		final List<PatchOpHandle> ops = AcceptHunkAction.getSelectedFileOps(selList);
		// The ops list and the patch are computed once, here, and captured by the job, so the job
		// works on the selection as it stood when the user confirmed.
		final ParsedPatch parsedPatch = PatchOpHandle.computePatch(ops);

		context.getUserOperationRunner().enqueue(Messages.ResolveWithProposed_ResolveProposedJobName,
				new RepositoryOperation() {
					@Override
					public void repositoryRun(IProgressMonitor monitor, final IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
						try {
							// Running inside IWorkspace.run batches the resource changes made
							// while resolving, so resource change notifications are sent after the
							// whole step finishes.
							ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
								public void run(IProgressMonitor monitor) throws CoreException {
									SubMonitor progress= SubMonitor.convert(monitor, 100);
									try {
										// All 100 units of the monitor go to the resolve step, and
										// the model update afterwards reuses the same SubMonitor.
										PatchResult result= parsedPatch.resolveWithProposed(progress.newChild(100));
										try {
											PatchModel.getDefault().updateAfterAccept(result, ops, false, progress);
										} finally {
											// The result is disposed even if the model update
											// throws.
											result.dispose();
										}
									} catch (TeamRepositoryException e) {
										// Repository failures are recorded in the collector, so
										// the workspace runnable still returns normally.
										problems.reportException(e);
									} finally {
										// The patch is disposed on every path, so each run of the
										// action needs a freshly computed patch.
										parsedPatch.dispose();
									}
								}
							}, monitor);
						} catch (CoreException e) {
							problems.reportException(e);
						}
					}
				});
	}
}
