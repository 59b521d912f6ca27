/*
 * Deletes suspended change sets chosen in a view. selectionChanged enables the action only for a
 * valid selection that lies wholly under the all-suspended node. run gathers the change sets and
 * their repository, asks for confirmation in an ActivityDeleteDialog, and passes the list to
 * removeChangeSets. removeChangeSets queues one background repository operation that removes all
 * the change sets in a single workspace-manager call.
 */
package com.ibm.team.internal.filesystem.ui.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ui.changes.dialogs.ActivityDeleteDialog;
import com.ibm.team.filesystem.ui.domain.SelectionValidator;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class RemoveSuspendedChangeSetAction extends AbstractActionDelegate {

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		// Both checks must pass. The validator's isValid is called with true, and the second check
		// keeps the action disabled for any selection outside the all-suspended node.
		boolean shouldEnable = new SelectionValidator(selection).isValid(true) && SelectionValidator.isSelectionOnlyInAllSuspendedNode(selection);
		action.setEnabled(shouldEnable);
	}

    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        List<IChangeSet> changeSets = new ArrayList<IChangeSet>(selection.size());
        // repo ends up holding the repository of the last wrapper seen. Elements that are not
        // ContributorPlaceChangeSetWrapper are skipped, and if none are selected, repo stays null
        // and nothing happens.
        ITeamRepository repo = null;
        for (Object obj : selection.toList()) {
            if (obj instanceof ContributorPlaceChangeSetWrapper) {
                ContributorPlaceChangeSetWrapper wrapper = (ContributorPlaceChangeSetWrapper) obj;
                repo = wrapper.getRepository();
                changeSets.add(wrapper.getChangeSet());
            }
        }
        if (repo != null) {
            ActivityDeleteDialog dialog = new ActivityDeleteDialog(shell, changeSets, 2);
            // Any result other than OK, such as cancelling the dialog, leaves the change sets
            // untouched.
            if (dialog.open() != Window.OK)
                return;
            IWorkspaceManager manager = SCMPlatform.getWorkspaceManager(repo);
            removeChangeSets(shell, getOperationRunner(), manager, changeSets);
        }
    }

    /**
     * Being static, this can be called without an instance, given any runner and manager. The
     * parameters are final because the anonymous operation reads them later, when the runner
     * executes it.
     */
    public static void removeChangeSets(Shell shell, IOperationRunner runner, final IWorkspaceManager manager,
            final List<IChangeSet> changeSets) {
        String name = Messages.RemoveSuspendedActivityAction_0;
        runner.enqueue(name, new RepositoryOperation() {

            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException,
                    OperationFailedException {
                manager.removeSuspended(changeSets, monitor);
            }

        });
    }

}
