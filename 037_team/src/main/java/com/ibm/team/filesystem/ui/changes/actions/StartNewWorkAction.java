/*
 * Enables a "start new work" action only when the selection is exactly one local sync context
 * whose outgoing team place is not a stream, and stores that context. When run, it may first ask
 * for a comment, depending on a preference. It then queues a repository operation that asks the
 * context to create an activity from an empty list of changes, with the captured comment.
 * selectionChanged must come before run: run reads the stored context and does nothing if none was
 * kept.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.dialogs.EditCommentDialog;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnCommitUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class StartNewWorkAction extends AbstractActionDelegate {
	
	/**
	 * Context kept by the latest selectionChanged. It is null whenever the selection did not
	 * qualify, and then run returns at once.
	 */
	private IComponentSyncContext context;

	public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// Copied into a final local so the queued operation keeps the context captured now, even
		// if a later selection change clears the field before the job runs.
		final IComponentSyncContext context = this.context;
		if (context == null) {
			return;
		}
				
		// One-element array so the anonymous dialog subclass can write the entered text back. It
		// stays empty when the preference turns the prompt off.
		final String[] comment = {""};
		IPreferenceStore store= UiPlugin.getDefault().getPreferenceStore();
		boolean prompt= store.getBoolean("com.ibm.team.filesystem.ide.ui.prompt_comment_new_change_set"); //$NON-NLS-1$
		if (prompt) {
			EditCommentDialog dialog= new EditCommentDialog(shell, "") { //$NON-NLS-1$
					protected void saveOnOk(String value) {
						comment[0]= value;
					};
				};
			// Any dialog result other than 0, the JFace OK code, aborts before anything is queued.
			if (dialog.open() != 0)
				return;
		}
		final String name = Messages.StartNewWorkAction_StartingNewChangeSetJobName; 
		getOperationRunner().enqueue(
				name,
				new RepositoryOperation(context.localTeamRepository()) {
					public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
						// Built inside the job, from the shell and job name captured above. It is
						// handed to the context as the handler for commit dilemmas.
						CommitDilemmaHandler problemHandler = new WarnCommitUser(shell, name);
						context.createActivityLocalChanges(Collections.EMPTY_LIST, comment[0], true, problemHandler, monitor);
					}
				}
		);
	}

	
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		// Cleared first so a selection that no longer qualifies leaves no stale context for run to
		// use.
		this.context = null;
		boolean enable = false;
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			if (ss.size() == 1) {
				Object first = ss.getFirstElement();
				IComponentSyncContext context = ComponentSyncUtil.getContext(first);
				if (context != null && context.isLocal() && !context.getOutgoingTeamPlace().isStream()) { // only a single local context whose outgoing team place is not a stream
					this.context = context;
					enable = true;
				}
			}
		}
		action.setEnabled(enable);
	}

}
