/*
 * Locks components that were selected under a single stream. selectionChanged keeps
 * TeamPlaceComponentWrapper items, requires them all to share one workspace connection and enables
 * the action when any are kept. run enqueues a repository job on that stream's repository, adds
 * each component against the stream and runs the operation. basicAddComponent, getOperation,
 * getOperationName and isEnabled are the hooks that the unlock subclass overrides.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.team;

import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.operations.AbstractLockOperation;
import com.ibm.team.filesystem.client.internal.operations.LockOperation;
import com.ibm.team.filesystem.ui.wrapper.TeamPlaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.LockConfirmationHandler;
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

@SuppressWarnings("restriction")
public class LockTeamPlaceComponentAction extends WorkspaceComponentAction {

    /**
     * Shared between selectionChanged and the queued job; stream is the single connection that all
     * kept components belong to.
     */
    protected List<TeamPlaceComponentWrapper> teamPlaceComponentWrappers = new ArrayList<>();
    protected IWorkspaceConnection stream = null;
    protected boolean atLeastOneLocked = false;

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        // Cleared first so components from a previous selection never remain.
        clearState();

        super.selectionChanged(action, selection);

        for (Object object : getStructuredSelection().toList()) {
            if (!(object instanceof TeamPlaceComponentWrapper)) {
                continue;
            }
            TeamPlaceComponentWrapper wrapper = (TeamPlaceComponentWrapper) object;
            // The first wrapper sets the stream; a component from a different stream clears all
            // state and ends the scan. For example, components from S, S, T leave an empty list,
            // and the action is disabled.
            if (stream != null && !stream.equals(wrapper.getWorkspaceConnection())) {
                // Team place of a different stream was selected.
                // Lock actions only support nodes from a single stream.
                clearState();
                break;
            }
            stream = wrapper.getWorkspaceConnection();
            teamPlaceComponentWrappers.add(wrapper);

            // Track whether at least one of the selected team place components is locked
            if (wrapper.isLocked()) {
                atLeastOneLocked = true;
            }
        }

        // Enablement depends only on the final list, so a mix that includes a second stream
        // disables the action.
        action.setEnabled(isEnabled());
    }

    private void clearState() {
        stream = null;
        teamPlaceComponentWrappers.clear();
        atLeastOneLocked = false;
    }

    @Override
    public void run(Shell shell, IWorkbenchPage targetPart, final IStructuredSelection selection) {
        // stream is set whenever the list is non-empty, because clearState resets both together;
        // run therefore relies on the action being enabled only when stream is not null.
        getOperationRunner().enqueue(getOperationName(), new RepositoryOperation(stream.teamRepository()) {
            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector collector) throws TeamRepositoryException,
                    OperationFailedException {

                final AbstractLockOperation operation = getOperation();

                // Each selected component is added against the same stream connection.
                for (TeamPlaceComponentWrapper wrapper : teamPlaceComponentWrappers) {
                    addComponent(operation, stream, wrapper.getComponentHandle());
                }
                // The monitor is passed straight through, with no separate progress split or
                // cancel check here.
                operation.run(monitor);
            }
        });
    }

    protected String getOperationName() {
        return Messages.LockTeamPlaceComponentAction_operation_name;
    }

    protected AbstractLockOperation getOperation() {
        return (AbstractLockOperation) IOperationFactory.instance.getLockOperation(new LockConfirmationHandler());
    }

    /**
     * Casts to LockOperation, which matches the type getOperation returns; subclasses replace both
     * methods together.
     */
    @Override
    protected AbstractLockOperation basicAddComponent(AbstractLockOperation operation, IWorkspaceConnection connection, IComponentHandle component) {
        ((LockOperation)operation).lock(connection, component);
        return operation;
    }

    protected boolean isEnabled() {
        // enable it if at least one team place component wrapper is set
        return !teamPlaceComponentWrappers.isEmpty();
    }
}
