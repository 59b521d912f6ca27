/*
 * Runs as a repository operation that finds a loaded workspace for a history entry's static
 * namespace, then compares the entry with that local workspace. The lookup gets the display and
 * shell it may need, and a share of the progress monitor. If a workspace is found, the comparison
 * is handed to the display along with the captured page and entry.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.internal.filesystem.ui.util.ShareablesUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

class CompareHistoryWithLocalWorkspaceAction$1 extends RepositoryOperation {
	private final IHistoryEntry entry;
	private final Display display;
	private final Shell shell;
	private final IWorkbenchPage page;

	CompareHistoryWithLocalWorkspaceAction$1(IHistoryEntry entry, Display display, Shell shell, IWorkbenchPage page) {
		super();
		this.entry = entry;
		this.display = display;
		this.shell = shell;
		this.page = page;
	}

	@Override
	public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
			throws TeamRepositoryException, OperationFailedException {

		// Progress is scaled to 100 units, and the workspace lookup receives 20 of them.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		final ItemNamespace staticNamespace = entry.getStaticNamespace();
		final ItemNamespace whereToCollaborate = ShareablesUtil.getLoadedWorkspaceFor(display, shell, staticNamespace, progress.newChild(20));
		// A null result means no loaded workspace was resolved, so the operation ends quietly
		// without comparing or reporting a problem.
		if(whereToCollaborate == null) {
			return;
		}
		// The comparison works with the workbench page, so it is passed to the display rather than
		// run on this operation's thread.
		SWTUtil.greedyExec(display, new Runnable() {
			public void run() {
				CompareHistoryWithLocalWorkspaceAction.compareHistoryEntryWithLocal(page, entry, staticNamespace, whereToCollaborate);
			}
		});
	}
}
