/*
 * Opens editors on the local files behind the selected change and conflict items. selectionChanged
 * sorts the selection into five typed sets, enables the action only when nothing lands in the last
 * catch-all set and every item refers to a file handle, and stores the sets in a field. run reads
 * that field rather than its own parameter. Remote summaries and conflict items are resolved to
 * shareables in a queued repository operation, which then schedules a UI job to open them. Local
 * changes already hold their shareable and are opened at once on the calling thread. Both paths
 * end in openLocalFile.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.ide.ui.internal.editorfactory.SandboxEditorInputFactory;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.ui.editor.EditorTuple;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.progress.UIJob;

public class OpenLocalFileAction extends AbstractActionDelegate {

	/**
	 * Sets returned by ComponentSyncUtil.filter, in the order of the class array in
	 * selectionChanged: remote summaries, local changes, local conflict items, conflict items,
	 * then the Object.class set. Null after a selection with entries in that last set.
	 */
	private Set[] selection;

	@Override
	public void run(final Shell shell, final IWorkbenchPage page, IStructuredSelection selection) {
		// A null field means selectionChanged rejected the selection, so nothing is opened.
		if (this.selection == null) {
			return;
		}
		final Set<IRemoteChangeSummary> changes = this.selection[0];
		final Set<ILocalConflictItem> localConflictItems = this.selection[2];
		final Set<IConflictItem> conflictItems = this.selection[3];
		if (!changes.isEmpty() || !localConflictItems.isEmpty() || !conflictItems.isEmpty()) {
			// Finding shareables takes repository and progress work, so it is queued. The loop
			// over local changes below therefore runs before these results exist.
			getOperationRunner().enqueue(Messages.OpenLocalFileAction_0, new RepositoryOperation() {
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
						throws TeamRepositoryException, FileSystemException, OperationFailedException {
					// One progress unit per item across the three sets. For example, 2 summaries,
					// 1 local conflict item and 0 conflicts give 3 units, and each loop takes one
					// child per item.
					SubMonitor progress = SubMonitor.convert(monitor, changes.size() + localConflictItems.size() + conflictItems.size());
					final List<IShareable> shareables = new ArrayList<IShareable>();
					// process remote changes
					for (IRemoteChangeSummary change : changes) {
						// Find the sharable
						IShareable shareable = ComponentSyncUtil.findShareable(change, progress.newChild(1));
						if (shareable != null) {
							shareables.add(shareable);
						}
					}
					// process local conflict items. Find the sharables of the item
					ISharingManager sharingManager = FileSystemCore.getSharingManager();
					for (ILocalConflictItem item : localConflictItems) {
						// One local conflict item can yield several shareables. Every non-null one
						// is added, and all of them share the item's single progress unit.
						for (IShareable shareable : sharingManager.findShareables(item.getItem(), progress.newChild(1))) {
							if (shareable != null) {
								shareables.add(shareable);
							}
						}
					}
					// process conflict items.
					for (IConflictItem conflictItem : conflictItems) {
						IShareable shareable = ComponentSyncUtil.findShareable(conflictItem, true, progress.newChild(1));
						if (shareable != null) {
							shareables.add(shareable);
						}
					}
					// Dialogs and editors must be handled on the UI thread, so the collected list
					// is handed to a UIJob. The list is not changed after this point.
					new UIJob(Messages.OpenLocalFileAction_1) {
						public IStatus runInUIThread(IProgressMonitor monitor) {
							// If no selected item resolved to a shareable, the user gets one
							// warning and no editor opens.
							if (shareables.isEmpty()) {
								MessageDialog.openWarning(shell, Messages.OpenLocalFileAction_2, Messages.OpenLocalFileAction_200);
								return Status.OK_STATUS;
							}
							for (IShareable shareable : shareables) {
								openLocalFile(shell, page, shareable);
							}
							return Status.OK_STATUS;
						}
					}.schedule();
				}
			});
		}
		// Local changes are opened synchronously, one by one, in the set's iteration order.
		Iterator iterator = this.selection[1].iterator();
		while (iterator.hasNext()) {
			ILocalChange change = (ILocalChange) iterator.next();
			// The first change of this type shows a warning and ends run. Changes iterated before
			// it have already been opened, and those after it are skipped.
			if (change.isType(4)) {
				MessageDialog.openWarning(shell, Messages.OpenLocalFileAction_6, Messages.OpenLocalFileAction_7);
				return;
			}

			openLocalFile(shell, page, change.getShareable());
		}
	}

	/**
	 * Shared by both paths of run and callable from other code. It checks that the shareable still
	 * exists, builds an editor input and editor id through SandboxEditorInputFactory, then opens
	 * it with IDE.openEditor. A null tuple ends quietly, and a PartInitException becomes an error
	 * dialog naming the local file.
	 */
	public static void openLocalFile(Shell shell, IWorkbenchPage page, IShareable shareable) {
		try {
			// If the file has been deleted, don't try to open it.
			if (!shareable.exists(TempHelper.MONITOR)) {
				MessageDialog.openWarning(shell, Messages.OpenLocalFileAction_2, Messages.OpenLocalFileAction_3);
				return;
			}
		} catch (FileSystemException e) {
			MessageDialog.openWarning(shell, Messages.OpenLocalFileAction_2, e.getMessage());
		}

		final EditorTuple tuple = SandboxEditorInputFactory.getInstance().createEditorInput(shell, page, shareable);
		if (tuple == null) {
			return;
		}
		try {
			IDE.openEditor(page, tuple.getEditorInput(), tuple.getEditorId());
		} catch (PartInitException e) {
			ErrorDialog.openError(shell, "Could not open editor", //$NON-NLS-1$
					NLS.bind("Failed to open editor for {0}", shareable.getLocalPath().getName()), e.getStatus()); //$NON-NLS-1$
		}
	}

	public void selectionChanged(IAction action, ISelection input) {
		super.selectionChanged(action, input);
		boolean enable = false;
		this.selection = null;
		// Expects the input to be an IStructuredSelection.
		List list = ((IStructuredSelection) input).toList();
		Set[] result = ComponentSyncUtil.filter(list, new Class[] { IRemoteChangeSummary.class, ILocalChange.class, ILocalConflictItem.class,
				IConflictItem.class, Object.class });
		// If no bad data
		if (result[4].isEmpty()) {
			enable = true;
			// If there are remote changes, make sure they are for files
			if (!result[0].isEmpty()) {
				// Each of the four checks stops at its first non-file item. Once enable is false,
				// the later checks are skipped by their enable guard.
				for (Iterator iterator = result[0].iterator(); iterator.hasNext();) {
					IRemoteChangeSummary remoteChange = (IRemoteChangeSummary) iterator.next();
					if (!(remoteChange.getItem() instanceof IFileItemHandle)) {
						enable = false;
						break;
					}
				}
			}
			// If there are local changes, make sure they are files
			if (enable && !result[1].isEmpty()) {
				for (Iterator iterator = result[1].iterator(); iterator.hasNext();) {
					ILocalChange localChange = (ILocalChange) iterator.next();
					if (!(localChange.getTarget() instanceof IFileItemHandle)) {
						enable = false;
						break;
					}
				}
			}
			// If there are local conflicts, make sure they are files
			if (enable && !result[2].isEmpty()) {
				for (Iterator iterator = result[2].iterator(); iterator.hasNext();) {
					ILocalConflictItem localChange = (ILocalConflictItem) iterator.next();
					if (!(localChange.getItem() instanceof IFileItemHandle)) {
						enable = false;
						break;
					}
				}
			}
			// If there are conflicts, make sure they are files
			if (enable && !result[3].isEmpty()) {
				for (Iterator iterator = result[3].iterator(); iterator.hasNext();) {
					IConflictItem conflictChange = (IConflictItem) iterator.next();
					if (!(conflictChange.getItem() instanceof IFileItemHandle)) {
						enable = false;
						break;
					}
				}
			}
			// The sets are kept whenever the catch-all set is empty, even when a non-file item has
			// set enable to false.
			this.selection = result;
		}
		// Enablement is updated only when an action is supplied.
		if (action != null) {
			action.setEnabled(enable);
		}
	}

}
