/*
 * Lets the user move the selected patch operations to a new target in the workspace. The selection
 * is adapted to operation handles. With more than one, the user picks a folder and each operation
 * keeps its own file name under it; otherwise the user picks a single file path. A background job
 * then resolves each target resource to a versionable path and hands the operation-to-path map to
 * the patch model to retarget.
 */
package com.ibm.team.internal.filesystem.ui.patches.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.core.internal.resources.ResourceUtil;
import com.ibm.team.filesystem.rcp.core.patches.PatchModel;
import com.ibm.team.filesystem.rcp.core.patches.PatchOpHandle;
import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;
import org.eclipse.ui.dialogs.SaveAsDialog;

public class ChangeHunkTargetAction extends AbstractActionDelegate {
	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// Only objects that adapt to PatchOpHandle are kept; their count decides which dialog
		// appears and which branch the job takes.
		List<PatchOpHandle> localFileOps = AdapterUtil.adaptList(selection.toList(), PatchOpHandle.class);
		final int size = localFileOps.size();
		IPath path = promptForTarget(size > 1);
		// A null path means the dialog was cancelled, so no job is scheduled.
		if (path != null) {
			new Job(NLS.bind(Messages.ChangeHunkTargetAction_0, path)) {
				protected IStatus run(IProgressMonitor monitor) {
					try {
						// In both branches, 20 units go to resolving target paths and 80 to
						// retargeting.
						SubMonitor progress = SubMonitor.convert(monitor, 100);
						if (size > 1) {
							Map<PatchOpHandle, VersionablePath> ops = new HashMap<PatchOpHandle, VersionablePath>(size);
							SubMonitor subMonitor = progress.newChild(20);
							// Splits the 20 units into one per operation, each consumed by a
							// getPathTo call.
							subMonitor.setWorkRemaining(size);
							for (PatchOpHandle op : localFileOps) {
								VersionablePath opPath = op.getFilePath();
								// Example: chosen folder /proj/src and an operation on a file
								// named A.java gives the target /proj/src/A.java.
								IPath newPath = path.append(opPath.getFileName());
								IResource resource = ResourceUtil.getResource(newPath);
								VersionablePath pp = CoreShareablesUtil.getPathTo(resource, false, subMonitor.newChild(1));
								ops.put(op, pp);
							}
							PatchModel.getDefault().retargetHunks(ops, progress.newChild(80));
						} else {
							IResource resource = ResourceUtil.getResource(path);
							VersionablePath pp = CoreShareablesUtil.getPathTo(resource, false, progress.newChild(20));
							// With a single operation, the chosen path is its whole new target,
							// not a folder.
							Map<PatchOpHandle, VersionablePath> ops = Collections.singletonMap(localFileOps.iterator().next(), pp);
							PatchModel.getDefault().retargetHunks(ops, progress.newChild(80));
						}
						return Status.OK_STATUS;
					} catch (FileSystemException e) {
						// A FileSystemException is reported as the job's result status instead of
						// propagating.
						return StatusUtil.newStatus(this, e);
					}
				}
			}.schedule();
		}
	}
	
	/**
	 * Returns a folder path when multiple is true and a file path otherwise, or null if the dialog
	 * is not closed with OK.
	 */
	private IPath promptForTarget(boolean multiple) {
		Shell shell = getContext().getShell();
		if (multiple) {
			ContainerSelectionDialog dialog = new ContainerSelectionDialog(shell, ResourcesPlugin.getWorkspace().getRoot(), true, null);
			// The first result entry is cast to IPath as the selected container.
			return dialog.open() == Window.OK ? (IPath)dialog.getResult()[0] : null;
		} else {
			SaveAsDialog dialog = new SaveAsDialog(shell);
			return dialog.open() == Window.OK ? dialog.getResult() : null;
		}
	}
}
