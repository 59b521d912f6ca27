/*
 * Reverses the change sets selected in a search result view by passing the current UI context and
 * the raw selection list to the history view's reverse routine. As with accepting, the action is
 * disabled while the selection holds any source change set. Other elements, or an empty selection,
 * leave it enabled.
 */
package com.ibm.team.internal.filesystem.ui.views.search.changeset.actions;

import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.views.history.actions.HistoryReverseChangesAction;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class ReverseChangeSetAction extends AbstractActionDelegate {

    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // The selection list is passed on as is, with no empty check or conversion in this class.
        HistoryReverseChangesAction.reverseChanges(getContext(), selection.toList());
    }

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	    super.selectionChanged(action, selection);
	    boolean containsSourceChangeSet = false;
	    for (Object o : ((IStructuredSelection) selection).toArray()) {
	        if (o instanceof ChangeSetWrapper && ((ChangeSetWrapper) o).isSourceChangeSet()) {
	            containsSourceChangeSet = true;
	            break;
	        }
	    }
	    action.setEnabled(!containsSourceChangeSet);
	}
}
