/*
 * Undoes the selected local changes after the user confirms. selectionChanged stores the selection
 * in the localChanges field only when every selected element is an ILocalChange, and run reads
 * that field later. run asks for confirmation and then queues an operation that passes the changes
 * to the local change manager's undoChanges. The field therefore carries state from the last
 * selection event into run.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnUndoUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class ReplaceAction extends AbstractActionDelegate {
	/**
	 * Starts empty, so run does nothing until selectionChanged has accepted a selection. It is
	 * reset to empty whenever the action is disabled.
	 */
	private Set<ILocalChange> localChanges = Collections.emptySet();
	
	public ReplaceAction() {
	}

	public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// The queued operation captures this local reference, so a later selection event that
		// replaces the field doesn't change what gets undone.
		Set<ILocalChange> localChanges = this.localChanges;
		if (localChanges.size() == 0) {
			return;
		}
		
		// Ask the user to confirm undoing the changes
		MessageDialog dialog = new MessageDialog(shell, Messages.ReplaceAction_0,
				null, Messages.ReplaceAction_1,
				MessageDialog.QUESTION,
				new String[] { Messages.ActivityDeleteDialog_32, Messages.ActivityDeleteDialog_33,
			}, 1);
		
		// open returns the index of the pressed button. Only the first button, index 0, proceeds;
		// the default button, index 1, and any other return value end the action.
		if (dialog.open() != 0)
			return;
		final String name = Messages.ReplaceAction_2;

		getOperationRunner().enqueue(name, new RepositoryOperation() {
			@Override
			public void repositoryRun(IProgressMonitor monitor,
					IStatusCollector problems) throws TeamRepositoryException,
					FileSystemException, OperationFailedException {
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				try {
					// The collection is copied into a list so an array of exactly the right size
					// can be built for undoChanges.
					Collection<ILocalChange> toUndo = new ArrayList<ILocalChange>(localChanges.size());
					toUndo.addAll(localChanges);
					// Problems during the undo are reported through this handler, using the shell
					// and the job name.
					WarnUndoUser problemHandler = new WarnUndoUser(shell, name, true);
					FileSystemCore.getSharingManager().getLocalChangeManager().undoChanges(toUndo.toArray(new ILocalChange[toUndo.size()]),IRepositoryResolver.EXISTING_SHARED, problemHandler, progress.newChild(100));
				} finally {
					// done is called even when undoChanges throws.
					progress.done();
				}
			}
		});
	}

	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		List list = ((IStructuredSelection)selection).toList();
		
		// Going by the check below, result[0] holds the ILocalChange elements and result[1] holds
		// every other element.
		Set[] result = ComponentSyncUtil
		.filter(list, new Class[] { ILocalChange.class, Object.class });
		
		// Example: with two local changes and one other element selected, result[1] has size 1, so
		// the action is disabled and localChanges is cleared. An empty selection is disabled too,
		// because result[0] is empty.
		if (result[0].size() == 0 || result[1].size() != 0) {
			localChanges = Collections.emptySet();
			action.setEnabled(false);
		} else {
			localChanges = result[0];
			action.setEnabled(true);
		}
	}

}
