/*
 * Locks selected components within one stream. selectionChanged gathers the selected component
 * wrappers, requires them to share one workspace connection, and records whether any of them is
 * locked. run queues a RepositoryOperation on that connection's repository, passes each component
 * handle to addComponent along with the stored stream, and then runs the operation once.
 * basicAddComponent, getOperation, getOperationName and isEnabled are the points that subclasses
 * replace to unlock components or to act on whole hierarchies.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.team;

import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.operations.AbstractLockOperation;
import com.ibm.team.filesystem.client.internal.operations.LockOperation;
import com.ibm.team.filesystem.ui.wrapper.TeamPlaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnLockUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class LockTeamPlaceComponentAction extends WorkspaceComponentAction {

    /**
     * Component wrappers from the last selection; the list is cleared and refilled, never
     * replaced.
     */
    protected List<TeamPlaceComponentWrapper> teamPlaceComponentWrappers = new ArrayList<TeamPlaceComponentWrapper>();
    /**
     * The workspace connection shared by all collected wrappers; null when none were collected.
     */
    protected IWorkspaceConnection stream = null;
    /**
     * True once any collected component reports itself locked.
     */
    protected boolean atLeastOneLocked = false;

    @Override
    public void selectionChanged(IAction finalAction, ISelection selection) {
        // State is cleared before delegating, so wrappers from an earlier selection never survive
        // into the new one.
        clearState();
        super.selectionChanged(finalAction, selection);
        for (Object element : getStructuredSelection().toList()) {
            if (!(element instanceof TeamPlaceComponentWrapper)) {
                continue;
            }

            TeamPlaceComponentWrapper teamPlaceComponentWrapper = (TeamPlaceComponentWrapper) element;

            // Once a wrapper from a different connection is found, the state is cleared and the
            // loop stops, so the action is disabled rather than acting on a subset.
            if (stream != null && !stream.equals(teamPlaceComponentWrapper.getWorkspaceConnection())) {
                // only operate on items in the same stream
                clearState();
                break;
            }

            stream = teamPlaceComponentWrapper.getWorkspaceConnection();

            teamPlaceComponentWrappers.add(teamPlaceComponentWrapper);

            if (teamPlaceComponentWrapper.isLocked()) {
                atLeastOneLocked = true;
            }
        }
        finalAction.setEnabled(isEnabled());
    }

    private void clearState() {
        stream = null;
        teamPlaceComponentWrappers.clear();
        atLeastOneLocked = false;
    }

    @Override
    public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // The repository is taken from the stream stored by selectionChanged, so run depends on
        // that call having collected at least one wrapper.
        getOperationRunner().enqueue(getOperationName(), new RepositoryOperation(stream.teamRepository()) {
            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
                AbstractLockOperation operation = getOperation();
                for (TeamPlaceComponentWrapper teamPlaceComponentWrapper : teamPlaceComponentWrappers) {
                    // Every component passes through addComponent, which subclasses override to
                    // take in more than the single component.
                    addComponent(operation, stream, teamPlaceComponentWrapper.getComponentHandle());
                }
                // One run applies all the locks added in the loop.
                operation.run(monitor);
            }
        });
    }

    protected String getOperationName() {
        return Messages.LockTeamPlaceComponentAction_operation_name;
    }

    protected AbstractLockOperation getOperation() {
        return (AbstractLockOperation) IOperationFactory.instance.getLockOperation(new WarnLockUser());
    }

    /**
     * Adds a lock of the component in the given stream. The cast relies on getOperation producing
     * a LockOperation.
     */
    @Override
    protected AbstractLockOperation basicAddComponent(AbstractLockOperation operation, IWorkspaceConnection stream, IComponentHandle component) {
        ((LockOperation) operation).lock(stream, component);
        return operation;
    }

    /**
     * Enabled whenever any component from a single stream was collected.
     */
    protected boolean isEnabled() {
        return !teamPlaceComponentWrappers.isEmpty();
    }
}
