/*
 * Reverses the changes of remote activities chosen in a view. The action stays enabled only while
 * every selected activity comes from one repository. selectionChanged decides whether the action
 * is enabled, and run collects the selection and hands it to
 * HistoryReverseChangesAction.reverseActivities with this delegate's context.
 */
package com.ibm.team.internal.filesystem.ui.actions;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.ui.item.Repositories;
import com.ibm.team.internal.filesystem.ui.views.history.actions.HistoryReverseChangesAction;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class ReverseChangeAction extends AbstractActionDelegate {

    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        List<IRemoteActivity> activities = new ArrayList<IRemoteActivity>();
        Object[] array = selection.toArray();
        for (Object object : array) {
            // Every element is cast directly, so the selection must hold only IRemoteActivity
            // objects; any other element throws ClassCastException.
            IRemoteActivity activity = (IRemoteActivity) object;
            activities.add(activity);
        }
        HistoryReverseChangesAction.reverseActivities(getContext(), activities);
    }

    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        ITeamRepository repo = null;
        // The first activity's repository becomes the reference, and the first mismatch disables
        // the action: for example, two activities from repository A and one from B. An empty
        // selection skips the loop and leaves the action enabled.
        for (Object o : ((IStructuredSelection) selection).toArray()) {
            IRemoteActivity activity = (IRemoteActivity) o;
            ITeamRepository r = Repositories.getRepository(activity);
            if (repo == null) {
                repo = r;
            } else {
                if (!repo.equals(r)) {
                    action.setEnabled(false);
                    return;
                }
            }
        }
        action.setEnabled(true);
    }

}
