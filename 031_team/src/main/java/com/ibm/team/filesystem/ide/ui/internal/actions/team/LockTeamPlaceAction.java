/*
 * Locks the streams or workspaces behind the selected TeamPlaceWrapper items. selectionChanged
 * gathers wrappers that share one repository and notes whether any of them reports itself locked.
 * It enables the action only when at least one wrapper was gathered. run queues a repository
 * operation that opens a workspace connection for each wrapper, adds each one to a single lock
 * operation, and runs it without a confirmation dialog.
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
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class LockTeamPlaceAction extends AbstractActionDelegate {

    /**
     * Wrappers from the last selection, all from the same repository.
     */
    protected List<TeamPlaceWrapper> teamPlaceWrappers = new ArrayList<TeamPlaceWrapper>();
    /**
     * Repository shared by the gathered wrappers; it is null when none are gathered, and run
     * passes it to the RepositoryOperation.
     */
    protected ITeamRepository repository = null;
    /**
     * Set when any gathered wrapper reports isLocked; cleared together with the rest of the state.
     */
    protected boolean atLeastOneLocked = false;

    public void selectionChanged(IAction action, ISelection selection) {
        clearState();
        super.selectionChanged(action, selection);
        for (Object object : getStructuredSelection().toList()) {
            if (object instanceof TeamPlaceWrapper) {
                TeamPlaceWrapper wrapper = (TeamPlaceWrapper) object;
                // A wrapper from a second repository clears all state and ends the loop, so a
                // mixed selection disables the action.
                if (repository != null && !repository.equals(wrapper.getRepository())) {
                    clearState();
                    break;
                }
                repository = wrapper.getRepository();
                wrapper.getContextName();
                teamPlaceWrappers.add(wrapper);
                if (wrapper.isLocked()) {
                    atLeastOneLocked = true;
                }
            }
        }
        action.setEnabled(isEnabled());    
    }
    
    private void clearState()
    {
        repository = null;
        teamPlaceWrappers.clear();
        atLeastOneLocked = false;
    }

    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        getOperationRunner().enqueue(getOperationName(), new RepositoryOperation(repository) {
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
                SubMonitor progress = SubMonitor.convert(monitor, 100);
                AbstractLockOperation operation = getOperation();
                // The first 5 of 100 units are split evenly across the wrappers, one unit for
                // opening each connection; with 4 wrappers, each open gets a quarter of those 5
                // units.
                SubMonitor loopProgress = progress.newChild(5).setWorkRemaining(teamPlaceWrappers.size());
                for (TeamPlaceWrapper wrapper : teamPlaceWrappers) {
                    try {
                        IWorkspaceConnection connection = wrapper.getWorkspaceConnection(loopProgress.newChild(1));
                        addConnection(operation, connection);
                    } catch (TeamRepositoryException e) {
                        problems.reportException(e);
                    }
                }
                // Checked after collecting the connections, so a cancel stops before any lock is
                // taken.
                if (progress.isCanceled())
                    throw new OperationCanceledException();
                operation.run(progress.newChild(95));
            }
        });
    }
    
    
    protected String getOperationName() {
        return Messages.LockTeamPlaceAction_operation_name;
    }
    
    protected AbstractLockOperation getOperation() {
        return (AbstractLockOperation) IOperationFactory.instance.getLockOperation(new WarnLockUser());
    }

    /**
     * Adds a whole connection to the lock operation by casting it to LockOperation, and returns
     * the same operation object.
     */
    protected AbstractLockOperation addConnection(AbstractLockOperation operation, IWorkspaceConnection connection) { 
        ((LockOperation)operation).lock(connection);
        return operation;
    }
    
    protected boolean isEnabled() {
        return !teamPlaceWrappers.isEmpty();
    }
}
