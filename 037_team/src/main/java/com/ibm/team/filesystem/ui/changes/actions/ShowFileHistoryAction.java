/*
 * Shows the history of a file that is selected as a conflict item. getItem accepts exactly one
 * selected IConflictItem whose underlying item is a file handle. selectionChanged uses it for
 * enablement, and run adapts the item to a history view input before opening the history view.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.views.history.HistoryViewUtil;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractHistoryViewInput;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class ShowFileHistoryAction extends AbstractActionDelegate{

	public void run(final Shell shell, final IWorkbenchPage page, final IStructuredSelection selection) {
		IConflictItem item = getItem(selection);
		if (item == null) {
			return;
		}
		// If the item cannot be adapted, the result is null and nothing is shown.
		AbstractHistoryViewInput input = (AbstractHistoryViewInput)Adapters.getAdapter(item, AbstractHistoryViewInput.class);
		if (input == null) {
			return;
		}
		HistoryViewUtil.showHistory(getContext(), input);
	}

	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		action.setEnabled(getItem((IStructuredSelection)selection) != null);
	}
	
	private IConflictItem getItem(final IStructuredSelection selection) {
		if (selection.size() == 1) {
			final Object element = selection.getFirstElement();
			if (element instanceof IConflictItem) {
				final IConflictItem item = (IConflictItem) element;
				// Conflict items whose underlying item is not a file handle are rejected.
				if (item.getItem() instanceof IFileItemHandle) {
					return item;
				}
			}
		}
		// Returned for empty or multi-element selections, other element types, and non-file items,
		// which disables the action.
		return null;
	}	
}
