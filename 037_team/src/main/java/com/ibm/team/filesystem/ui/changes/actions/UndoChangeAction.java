/*
 * Discards the selected outgoing change summaries. selectionChanged enables the action only when
 * the selection has contexts that pass allLoggedIn, consists solely of outgoing change summaries,
 * and every summary's activity is active in its model; it then stores the filtered sets. run asks
 * for confirmation and queues an operation that discards the changes and then refreshes the
 * context. deleteRemoteChangeSummary is static and takes any collection.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.operations.UndoDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.ui.changes.dialogs.ActivityDeleteDialog;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnUndoUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class UndoChangeAction extends AbstractActionDelegate {
	/**
	 * Filter result from the last selection that enabled the action. It is replaced only on
	 * enable, and stays null until a selection first qualifies, so run depends on selectionChanged
	 * having stored it.
	 */
	private Set[] result;
	
	/**
	 * @see AbstractActionDelegate#run(Shell, IWorkbenchPage, IStructuredSelection)
	 */
	public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// Nothing is shown or queued when no summaries were stored.
		if (result[0].size() == 0) 
			return;
		deleteRemoteChangeSummary(shell, getOperationRunner(), result[0]);
	}
	
	/**
	 * @see AbstractActionDelegate#selectionChanged(IAction, ISelection)
	 */
	@SuppressWarnings("unchecked")
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		boolean enable = false;
		List list = ((IStructuredSelection) selection).toList();
		Set contexts = ComponentSyncUtil.getContexts(list);
		if (contexts.size() != 0 && ComponentSyncUtil.allLoggedIn(contexts)) {
			// Object.class comes second, so elements that are not outgoing change summaries can
			// end up in result[1]. The check below requires that set to be empty.
			Set[] result = ComponentSyncUtil.filter(list, new Class[] { IOutgoingRemoteChangeSummary.class, Object.class });
			if (result[1].isEmpty() && (!result[0].isEmpty())) {
				boolean isActive = true;
				// Stops at the first summary whose activity is not active in its model, and that
				// single summary leaves the action disabled.
				for (Iterator iChangeSummaries = result[0].iterator(); iChangeSummaries.hasNext();) {
					IOutgoingRemoteChangeSummary changeSummary = (IOutgoingRemoteChangeSummary) iChangeSummaries.next();
					IRemoteActivity activity = changeSummary.getActivity();
					if (!activity.getActivitySource().getModel().isActive(activity)) {
						isActive = false;
						break;
					}
				}
				if (isActive) {
					enable = true;
					this.result = result;
				}
			}
		}
		// action may be null, in which case only the stored result is updated.
		if (action != null)
			action.setEnabled(enable);
	}

	public static void deleteRemoteChangeSummary(final Shell shell, IOperationRunner runner, final Collection list) {
		ActivityDeleteDialog deleteDialog = new ActivityDeleteDialog(shell, list, 6);
		// Any dialog result other than OK returns before a job is queued.
		if (deleteDialog.open() != Window.OK)
			return;
		final String name = Messages.UndoChangeAction_0;
		runner.enqueue(name, new RepositoryOperation() {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
				try {
					monitor.beginTask(Messages.UndoChangeAction_1, 100);
					Set contexts = ComponentSyncUtil.getContexts(list);
					// Discarding goes through the first context in the set, and every item of list
					// is passed to that one context.
					IComponentSyncContext context = (IComponentSyncContext) contexts.toArray()[0];
					UndoDilemmaHandler problemHandler = new WarnUndoUser(shell, name, false);
					// The 100 units of work are split 50/50 between discarding and refreshing. The
					// finally block closes the monitor even when either step throws.
					context.discardChanges(list, problemHandler, new SubProgressMonitor(monitor, 50));
					context.refresh(false, new SubProgressMonitor(monitor, 50));
				} finally {
					monitor.done();
				}
			}
		});
	}
}
