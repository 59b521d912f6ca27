/*
 * Checks in the pending local changes of every local component context in the selection as one
 * queued repository operation. selectionChanged enables the action only when getContexts finds at
 * least one local context with a non-zero change count, and run uses the same lookup to pick the
 * contexts. The commits happen later inside the enqueued RepositoryOperation, which holds the
 * shell for the commit warning handler and finishes the progress monitor at the end.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnCommitUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class CheckinAllAction extends AbstractActionDelegate {
	
	public void run(final Shell shell, final IWorkbenchPage page, final IStructuredSelection selection) {
		final List list = selection.toList();
		// Resolved on the calling thread before enqueueing, so the queued operation works on the
		// contexts as they were when run was called.
		final Collection<IComponentSyncContext> contexts = getContexts(list);
		getOperationRunner().enqueue(getOperationName(), new RepositoryOperation(ComponentSyncUtil.getTeamRepositories(list)) {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException,
					FileSystemException, OperationFailedException {
				try {
					// One handler instance is shared by every context committed in this operation.
					WarnCommitUser problemHandler = new WarnCommitUser(shell, CheckinAllAction.this.getOperationName());
					for (IComponentSyncContext context : contexts) {
						// Only local contexts are committed; any other selected context is skipped
						// even though getContexts returned it.
						if (!context.isLocal()) {
							continue;
						}
						List localChanges = context.getLocalChangeSource().getLocalChanges();
						// A context whose change list is empty is skipped, so no commit call is
						// made for it.
						if (!localChanges.isEmpty()) {
							context.autoCommitLocalChanges(localChanges, false, problemHandler, monitor);
						}
					}
					return;
				} finally {
					// Runs even when a commit throws, so the progress monitor is always finished.
					monitor.done();
				}
			}
		});
	}

	private String getOperationName() {
		return Messages.CheckinAllAction_0;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		action.setEnabled(getContexts(((IStructuredSelection) selection).toList()) != null);
	}
	
	/**
	 * Returns every context found in the selection, local or not, as soon as one local context has
	 * pending changes; otherwise returns null, which selectionChanged turns into a disabled
	 * action.
	 */
	private static Collection<IComponentSyncContext> getContexts(List selection) {
		Set<IComponentSyncContext> contexts = ComponentSyncUtil.getContexts(selection);
		if (hasLocalChanges(contexts))
			return contexts;
		return null;
	}
	
	private static boolean hasLocalChanges(Collection<IComponentSyncContext> contexts) {
		for (IComponentSyncContext context : contexts) {
			if (context.isLocal() && context.getLocalChangeSource().size() != 0)
				return true;
		}
		return false;
	}
	
}
