/*
 * Lets the user move selected conflicted items to resolve structural conflicts. The action is
 * enabled only for a selection made purely of conflict items that are structural changes and have
 * contributor state to work with. Running it shows MoveConflictedItemsDialog on the calling thread
 * and enqueues the resulting move operation as a background repository job.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.operations.MoveToResolveConflictOperation;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentConflictUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.ui.changes.dialogs.MoveConflictedItemsDialog;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnMoveUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.dto.IItemConflictReport;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

@SuppressWarnings("restriction")
public class MoveConflictedItemAction extends AbstractActionDelegate {
	@Override
	public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// Unchecked cast that relies on selectionChanged having enabled the action only when every
		// element is a conflict item.
		List<IConflictItem> conflictItems = selection.toList();
		MoveConflictedItemsDialog dialog = new MoveConflictedItemsDialog(shell, conflictItems);
		// Cancelling the dialog returns before anything is enqueued.
		if (dialog.open() != Dialog.OK)
			return;
		final MoveToResolveConflictOperation op = dialog.getMoveOperation(
				new WarnMoveUser(shell, Messages.MoveConflictedItemAction_0, Messages.MoveConflictedItemAction_1));
		getOperationRunner().enqueue(Messages.MoveConflictedItemAction_2, new RepositoryOperation() {
			@Override
			public void repositoryRun(IProgressMonitor _monitor, IStatusCollector problems)
					throws TeamRepositoryException, FileSystemException, OperationFailedException {
				op.run(_monitor);
			}
		});
	};
	
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		
		// The Object.class bucket in result[1] collects the remaining elements, and any such
		// element leaves the action disabled.
		Set[] result = ComponentSyncUtil.filter(((IStructuredSelection) selection).toList(), new Class[] {IConflictItem.class, Object.class});
		boolean enable = false;
		// Every conflict item must pass both checks, and the first failure disables the action. An
		// empty selection also stays disabled because the loop never sets the flag to true.
		if (result[1].isEmpty()) {
			for (Iterator iterator = result[0].iterator(); iterator.hasNext();) {
				IConflictItem conflictItem = (IConflictItem) iterator.next();
				ILogicalChange logicalChange = conflictItem.getLogicalChange();
				if (!ComponentConflictUtil.isStructuralChange(logicalChange) || logicalChange.isChangeType(2)) {
					enable = false;
					break;
				}
				IItemConflictReport itemConflictReport = conflictItem.getItemConflictReport();
				// Items whose conflict report has neither a proposed nor a selected contributor
				// state are rejected, while a missing report does not reject the item.
				if (itemConflictReport != null && itemConflictReport.getProposedContributorState() == null && itemConflictReport.getSelectedContributorState() == null) {
					
					enable = false;
					break;
				}
				enable = true;
			}
		}
		action.setEnabled(enable);
	}
}
