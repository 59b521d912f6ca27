/*
 * Reverses the change sets selected in a search view by passing the action's UIContext and the
 * whole selection, as a raw list, to HistoryReverseChangesAction.reverseChanges. The selection
 * gets no checking of its own here, so an empty or mixed selection is passed on unchanged.
 */
package com.ibm.team.internal.filesystem.ui.views.search.changeset.actions;

import com.ibm.team.internal.filesystem.ui.views.history.actions.HistoryReverseChangesAction;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class ReverseChangeSetAction extends AbstractActionDelegate {

    /* (non-Javadoc)
     * @see com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate#run(org.eclipse.swt.widgets.Shell, org.eclipse.ui.IWorkbenchPage, org.eclipse.jface.viewers.IStructuredSelection)
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        HistoryReverseChangesAction.reverseChanges(getContext(), selection.toList());
    }
}
