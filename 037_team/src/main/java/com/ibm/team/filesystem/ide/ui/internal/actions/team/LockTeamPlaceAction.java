/*
 * Locks the team places picked in a selection. selectionChanged rebuilds the shared state: the
 * collected wrappers, the one repository they share, and whether any of them is already locked. It
 * then sets the action's enablement from isEnabled. run later reads that same state inside a
 * queued RepositoryOperation, which builds the operation from getOperation, adds each wrapper's
 * connection through addConnection and runs it once. Subclasses replace getOperationName,
 * getOperation, addConnection and isEnabled to unlock instead, reusing the selection and queueing
 * logic.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.team;

import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.operations.AbstractLockOperation;
import com.ibm.team.filesystem.client.internal.operations.LockOperation;
import com.ibm.team.filesystem.ui.wrapper.TeamPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnLockUser;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class LockTeamPlaceAction extends AbstractActionDelegate {

    /**
     * Team places from the last selection, filled by selectionChanged and walked by run; the same
     * list object is cleared and refilled, never replaced.
     */
    protected List<TeamPlaceWrapper> teamPlaceWrappers = new ArrayList<TeamPlaceWrapper>();
    /**
     * The single repository shared by all collected wrappers; null when nothing usable is
     * selected.
     */
    protected ITeamRepository repository = null;
    /**
     * Set once any collected wrapper reports itself locked; unlock subclasses use it to decide
     * enablement.
     */
    protected boolean atLeastOneLocked = false;

    @Override
    public void selectionChanged(IAction finalAction, ISelection selection) {
        // Clearing first keeps entries from an earlier selection out of the new one.
        clearState();
        super.selectionChanged(finalAction, selection);
        for (Object element : getStructuredSelection().toList()) {
            // Elements that are not team places are skipped, so a mixed selection still collects
            // its team places.
            if (!(element instanceof TeamPlaceWrapper)) {
                continue;
            }

            TeamPlaceWrapper teamPlaceWrapper = (TeamPlaceWrapper) element;

            // Example: picking A and B from repository R and then C from repository S clears
            // everything when C is reached, leaving an empty list and a disabled action.
            if (repository != null && !repository.equals(teamPlaceWrapper.getRepository())) {
                // only operate on items in the same repository
                clearState();
                break;
            }

            repository = teamPlaceWrapper.getRepository();
            teamPlaceWrapper.getContextName();

            teamPlaceWrappers.add(teamPlaceWrapper);

            if (teamPlaceWrapper.isLocked()) {
                atLeastOneLocked = true;
            }
        }
        finalAction.setEnabled(isEnabled());
    }

    /**
     * Resets all three fields together so the list, repository and locked flag never disagree.
     */
    private void clearState() {
        repository = null;
        teamPlaceWrappers.clear();
        atLeastOneLocked = false;
    }

    @Override
    public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // The operation is bound to the collected repository and handed to the operation runner
        // instead of being run on the calling thread.
        getOperationRunner().enqueue(getOperationName(), new RepositoryOperation(repository) {
            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
                AbstractLockOperation operation = getOperation();
                for (TeamPlaceWrapper teamPlaceWrapper : teamPlaceWrappers) {
                    try {
                        // If resolving one connection fails, the exception is reported to problems
                        // and that team place is left out; the remaining ones still go into the
                        // operation.
                        IWorkspaceConnection workspaceConnection = (IWorkspaceConnection) teamPlaceWrapper.getConnection(monitor);
                        addConnection(operation, workspaceConnection);
                    } catch (TeamRepositoryException e) {
                        problems.reportException(e);
                    }

                }
                // A single run applies everything added in the loop above.
                operation.run(monitor);
            }
        });
    }

    protected String getOperationName() {
        return Messages.LockTeamPlaceAction_operation_name;
    }

    /**
     * A new operation is built on each call, with a WarnLockUser handed to the factory.
     */
    protected AbstractLockOperation getOperation() {
        return (AbstractLockOperation) IOperationFactory.instance.getLockOperation(new WarnLockUser());
    }

    /**
     * Adds a lock of the whole connection. The cast relies on getOperation returning a
     * LockOperation, so a subclass that changes one must change the other.
     */
    protected AbstractLockOperation addConnection(AbstractLockOperation operation, IWorkspaceConnection workspaceConnection) {
        ((LockOperation) operation).lock(workspaceConnection);
        return operation;
    }

    /**
     * Enabled whenever at least one team place was collected, whether or not it is already locked.
     */
    protected boolean isEnabled() {
        return !teamPlaceWrappers.isEmpty();
    }
}
