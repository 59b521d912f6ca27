/*
 * Runs a background repository operation that turns the current selection into shareables through
 * the subclass hook and keeps only those whose resource type is a file. It then switches to the UI
 * thread, where it opens each remaining file in an editor or shows an information dialog when none
 * are left. Half of the 100 progress units go to the lookup. The rest are split evenly over the
 * per-shareable type checks.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.ui.changes.actions.OpenLocalFileAction;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Base class for actions that open the local files of the selected elements.
 * 
 */
public abstract class AbstractOpenLocalFileAction extends AbstractActionDelegate {

	public void run(final Shell shell, IWorkbenchPage page, final IStructuredSelection selection) {

		// Captured once so that the background job and the later UI runnable both take their shell
		// and page from the same context.
		final UIContext context = getContext();
		getOperationRunner().enqueue(Messages.OpenLocalFileAction_0, new RepositoryOperation() {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
				// 100 units in total: the first 50 go to getShareablesFor, and the remainder is
				// re-divided below once the number of shareables is known.
				SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

				// Get corresponding shareables
				Collection<IShareable> shareables = new ArrayList<IShareable>(getShareablesFor(selection, subMonitor.newChild(50)));

				// Filter out all non-file elements
				subMonitor.setWorkRemaining(shareables.size());
				// The hook's result is copied into an ArrayList, and an explicit iterator is used,
				// so non-files can be removed from that copy while it is being walked.
				Iterator<IShareable> iShareables = shareables.iterator();
				while (iShareables.hasNext()) {
					IShareable shareable = iShareables.next();
					// Each check takes one of the units set just above; with 4 shareables, each
					// check accounts for a quarter of the remaining 50 units, i.e. an eighth of
					// the whole.
					if (shareable.getResourceType(subMonitor.newChild(1)) != ResourceType.FILE) {
						// Not a file? Discard
						iShareables.remove();
					}
				}

				// Open the files, or tell the user there are none, in the UI thread
				context.asyncExec(new Runnable() {
					// Runs after filtering has finished, so the list is no longer changed by the
					// background job while it is read here.
					public void run() {
						if (!shareables.isEmpty()) {
							// Open editors
							for (IShareable shareable : shareables) {
								// Shell and page come from the captured context at the time this
								// runs, not from the arguments originally passed to run.
								OpenLocalFileAction.openLocalFile(context.getShell(), context.getPage(), shareable);
							}
						} else {
							// Nothing to open: tell the user
							MessageDialog.openInformation(context.getShell(), Messages.OpenLocalFileAction_100, Messages.OpenLocalFileAction_200);
						}
					}
				});

			}
		});
	}

	/**
	 * @param selection
	 * @param monitor
	 * @throws FileSystemException
	 * @throws TeamRepositoryException
	 */
	protected abstract Collection<IShareable> getShareablesFor(IStructuredSelection selection, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException;
}
