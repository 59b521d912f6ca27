/*
 * Deletes outgoing remote changes in the sync view. selectionChanged checks that the selection has
 * sync contexts that are all logged in and sorts it into outgoing activities, change summaries and
 * an Object bucket. It keeps those buckets in a field only when it enables the action. run reads
 * that field: it passes the activities to suspendRemoteActivity and passes the unreachable changes
 * computed from the first two buckets to UndoChangeAction.deleteRemoteChangeSummary.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class DeleteAction extends AbstractActionDelegate {
    
    public DeleteAction() {
    }

    /**
     * Buckets from the last selection that enabled the action: index 0 holds outgoing activities,
     * index 1 change summaries, index 2 the Object bucket. The field is null until such a
     * selection occurs, and run then does nothing.
     */
    private Set[] result;
    @Override
    public void run(Shell shell, IWorkbenchPage targetPage, final IStructuredSelection selection) {
        if (result == null)
            // In case we are enabled without sensible data @see selectionChanged
            return;
        // Unreachable changes are computed from the activity and summary buckets together.
        Collection unreachableChanges = ComponentSyncUtil.unreachables(result[0],
                result[1]);
        if (result[0].size() != 0)
            suspendRemoteActivity(result[0]);
        if (unreachableChanges.size() != 0)
            deleteRemoteChangeSummary(shell, getOperationRunner(), unreachableChanges);
    }
    
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        boolean enable = false;
        List list = ((IStructuredSelection) selection).toList();
        Set contexts = ComponentSyncUtil.getContexts(list);
        // Requires at least one context and that every context is logged in. Otherwise the action
        // stays disabled.
        if (contexts.size() != 0 && ComponentSyncUtil.allLoggedIn(contexts)) {
            Set[] result = ComponentSyncUtil.filter(list,
                    new Class[] {IOutgoingRemoteActivity.class, IRemoteChangeSummary.class, Object.class});
            // Enables only when the last (Object) bucket is empty and at least one bucket has
            // members. Only then are the buckets stored for run.
            if (result[result.length - 1].size() == 0
                    && (result[0].size() != 0 || result[1].size() != 0 || result[2].size() != 0)) {
                enable = true;
                this.result = result;
            }
        }
        // action can be null, so the enabled state is set only when an action was passed.
        if (action != null)
            action.setEnabled(enable);
    }

    /**
     * Does nothing.
     */
    private void suspendRemoteActivity(Collection list) {
    }
    
    /**
     * Delegates to UndoChangeAction.deleteRemoteChangeSummary.
     */
    private void deleteRemoteChangeSummary(Shell shell, IOperationRunner runner, Collection list) {
        UndoChangeAction.deleteRemoteChangeSummary(shell, runner, list);
    }
    
}
