/*
 * Accepts the change sets selected in a search view. run turns each selected ChangeSetWrapper into
 * an ItemLocator of repository and change set. It then builds the workspace-update warning and the
 * accept dilemma handler from the action's UIContext. Last, it queues one repository operation on
 * the operation runner, which passes all of them to AcceptChangeSetFromWildAction.acceptChanges
 * with the job's progress monitor.
 */
package com.ibm.team.internal.filesystem.ui.views.search.changeset.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.ui.changes.actions.AcceptChangeSetFromWildAction;
import com.ibm.team.filesystem.ui.changes.actions.StandardAcceptDilemmaHandler;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnWorkspaceUpdate;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class AcceptChangeSetAction extends AbstractActionDelegate {

    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // An empty selection queues no job at all.
        if (selection.size() == 0) {
            return;
        }
        // Every selected element is read as a ChangeSetWrapper. The locator list is built here,
        // before queuing, so the job works on a new list rather than on the live selection.
        @SuppressWarnings("unchecked")
        final List<ItemLocator<IChangeSet>> changeSets = extractChangeSets(selection.toList());
        
        UIContext context = getContext();
        // Both handlers are created now, on the caller's thread with the current context, and the
        // queued operation captures them as finals.
        final WarnWorkspaceUpdate warnWorkspaceUpdate = new WarnWorkspaceUpdate(context, Messages.AcceptChangeSetAction_acceptingChangesJobName);
        final StandardAcceptDilemmaHandler dilemmaHandler = new StandardAcceptDilemmaHandler(context);

        getOperationRunner().enqueue(
            Messages.AcceptChangeSetAction_acceptingChangesJobName,
            new RepositoryOperation() {
                @Override
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                    AcceptChangeSetFromWildAction.acceptChanges(warnWorkspaceUpdate, dilemmaHandler, changeSets, monitor);
                }
            }
        );            
    }

    /**
     * Converts the selected change set wrappers into item locators.
     */
    private List<ItemLocator<IChangeSet>> extractChangeSets(List<ChangeSetWrapper> list) {
        // Keeps selection order and makes one locator per wrapper, duplicates included.
        List<ItemLocator<IChangeSet>> result = NewCollection.arrayList();
        for(ChangeSetWrapper next : list) {
            result.add(new ItemLocator<IChangeSet>(next.getRepository(), next.getChangeSet()));
        }
        return result;
    }

}
