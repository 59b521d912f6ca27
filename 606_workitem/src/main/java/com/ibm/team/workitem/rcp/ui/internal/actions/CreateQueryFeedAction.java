/*
 * Lets the user pick a single query in a dialog and then runs the inherited subscription action on
 * that query, as though it were the current selection.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.rcp.ui.internal.queries.QuerySelectionDialog;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPart;

public class CreateQueryFeedAction extends AddQueryToSubscriptionsAction {

    /**
     * Kept in this class because the part is needed to find a shell for the dialog.
     */
    private IWorkbenchPart fWorkbenchPart;

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction,
     *      org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        fWorkbenchPart = targetPart;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        // The part's site is preferred as the shell provider. If neither the part nor
        // FoundationUIUtils gives one, the action does nothing.
        IShellProvider shellProvider;
        if (fWorkbenchPart != null) {
            shellProvider = fWorkbenchPart.getSite();
        } else {
            shellProvider = FoundationUIUtils.getShellProvider();
        }
        if (shellProvider != null) {
            QuerySelectionDialog dialog = new QuerySelectionDialog(shellProvider.getShell());
            dialog.setTitle(Messages.CreateQueryFeedAction_SELECT_QUERY);
            dialog.setMessage(Messages.CreateQueryFeedAction_SELECT_QUERY_MESSAGE);
            dialog.setAllowMultiple(false);
            if (dialog.open() == Window.OK) {
                List<IQueryDescriptorHandle> selectedQueries = dialog.getSelectedQueries();
                // The dialog allows only one choice, but OK can return an empty list, so exactly
                // one query is required before continuing.
                if (selectedQueries.size() == 1) {
                    IQueryDescriptorHandle query = selectedQueries.get(0);
                    // The query is passed in through selectionChanged before run, so the inherited
                    // run sees it as the selection. Both calls get a null action.
                    selectionChanged(null, new StructuredSelection(query));
                    super.run(null);
                }
            }
        }
    }

}
