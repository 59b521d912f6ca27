/*
 * Enables the undo-merge command only for a selection of outgoing remote change summaries, in
 * logged-in contexts, whose activities are all still active in their model. The enabling check
 * stores the filtered summaries in a field, so run works on whatever the last enabling selection
 * left there. The static helper asks for confirmation in a dialog and then queues a repository
 * operation. That operation undoes the merges through a component sync context and then refreshes
 * that context. Problems found during the undo are routed to a handler that warns the user.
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * UI controller on outgoing change set list to run merge undo.
 */
public class UndoMergeAction extends AbstractActionDelegate {
	
	/**
	 * Filled by selectionChanged only when the action is enabled; index 0 holds the outgoing
	 * change summaries and index 1 holds every other selected element.
	 */
	private Set[] result;

	@Override
	public void run(final Shell shell, IWorkbenchPage activePage, IStructuredSelection selection) {
		// An empty summary set skips the undo entirely, so no dialog is shown and no job is
		// queued.
		if (result[0].size() != 0)
			undoMergeInRemoteChangeSummary(shell, getOperationRunner(), result[0]);
	}
	

	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		
		boolean enable = false;
		
		List list = ((IStructuredSelection) selection).toList();

		Set contexts = ComponentSyncUtil.getContexts(list);
		// Enabling requires at least one context behind the selection, and every one of those
		// contexts must be logged in; otherwise enable stays false.
		if (contexts.size() != 0 && ComponentSyncUtil.allLoggedIn(contexts)) {

			// Buckets the selection by the listed classes. The check below reads an empty second
			// bucket as meaning only summaries were picked, with Object acting as the catch-all.
			Set[] result = ComponentSyncUtil.filter(list, new Class[] { IOutgoingRemoteChangeSummary.class, Object.class });

			// enable if only merges are selected
			if (result[1].isEmpty() && !result[0].isEmpty()) {

				// enable if no rejected merges are selected
				boolean isActive = true;
				for (Iterator iChangeSummaries = result[0].iterator(); iChangeSummaries.hasNext();) {
					IOutgoingRemoteChangeSummary changeSummary = (IOutgoingRemoteChangeSummary) iChangeSummaries.next();
					IRemoteActivity activity = changeSummary.getActivity();
					// A single summary whose activity is inactive in its activity source's model
					// disables the action for the whole selection.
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

		// The action may be null, in which case the computed state is simply dropped.
		if (action != null)
	    	action.setEnabled(enable);
	}

	/**
	 * Run merge undo on merged outgoing changes.
	 * @param shell is the dialog shell
	 * @param runner is the operation runner
	 * @param changeSummaries is the outgoing change to undo in remote context
	 */
	public static void undoMergeInRemoteChangeSummary(final Shell shell, IOperationRunner runner, final Collection changeSummaries) {
		ActivityDeleteDialog deleteDialog = new ActivityDeleteDialog(shell, changeSummaries, 9);
		// Any dialog return code other than 0 cancels, and nothing is queued.
		if (deleteDialog.open() != 0)
			return;
		
		final String name = Messages.UndoMergeAction_0;
		
		runner.enqueue(name, new RepositoryOperation() {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
				try {
					// The 100 units are split evenly, with 50 for undoing the merges and 50 for
					// the refresh that follows, through the two sub-monitors below.
					monitor.beginTask(Messages.UndoMergeAction_0, 100);
					Set contexts = ComponentSyncUtil.getContexts(changeSummaries);
					// The first context in the set handles every summary, including any that
					// belong to other contexts.
					IComponentSyncContext context = (IComponentSyncContext) contexts.toArray()[0];
					UndoDilemmaHandler problemHandler = new WarnUndoUser(shell, name, false);
					context.undoMerges(changeSummaries, problemHandler, new SubProgressMonitor(monitor, 50));
					context.refresh(false, new SubProgressMonitor(monitor, 50));
				} finally {
					// Runs even if the undo or refresh throws, so the monitor is always closed.
					monitor.done();
				}
			}
			
		});
	}
}
