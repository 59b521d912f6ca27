/*
 * Turns the contributor-place component lock action into an unlock. It reuses
 * LockContributorPlaceComponentAction's flow, supplying an unlock operation, its name and
 * basicAddComponent, which registers each component for unlock. promptAndPerform confirms with the
 * user when a connection is available. When none is available, it reports an error and does not
 * run the operation.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.team;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.operations.AbstractLockOperation;
import com.ibm.team.filesystem.client.internal.operations.UnlockOperation;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.UnlockConfirmationHandler;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

import org.eclipse.core.runtime.IProgressMonitor;

@SuppressWarnings("restriction")
public class UnlockContributorPlaceComponentAction extends LockContributorPlaceComponentAction {

	/**
	 * Runs the operation only after the user confirms. A null connection means there is no flow
	 * target, so the operation is never run in that case.
	 */
	@Override
	protected void promptAndPerform(AbstractLockOperation operation, IWorkspaceConnection connection, final IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		if(connection != null) {
			final String dialogTitle = Messages.UnlockContributorPlaceComponentAction_lock_component_title;
			String dialogMessage = NLS.bind(Messages.UnlockContributorPlaceComponentAction_lock_stream_message,connection.getName());
			boolean performOperation;
			performOperation = DialogUtil.openConfirm(getContext().getShell(), dialogTitle, dialogMessage, true);
			if (performOperation) {
				// Declining leaves the operation, with its added components, unrun.
				operation.run(monitor);
			}
		} else {
			final String dialogTitle = Messages.UnlockContributoPlaceComponentAction_no_flow_target_title;
			// The connection parameter is null in this branch, so the name comes from
			// workspaceConnection, a field that this class does not declare.
			String dialogMessage = NLS.bind(Messages.UnlockContributorPlaceComponentAction_no_flow_target_message,workspaceConnection.getName());
			DialogUtil.openError(getContext().getShell(), dialogTitle, dialogMessage);
		}
	}

	@Override
	protected String getOperationName() {
		return Messages.UnlockContributorPlaceComponentAction_operation_name;
	}

	@Override
	protected AbstractLockOperation getOperation() {
		// An unlock operation replaces the lock; basicAddComponent's cast depends on it.
		return (AbstractLockOperation) IOperationFactory.instance.getUnlockOperation(new UnlockConfirmationHandler());
	}

    /**
     * Registers the component on the connection for unlock; the cast matches getOperation.
     */
    @Override
    protected AbstractLockOperation basicAddComponent(AbstractLockOperation operation, IWorkspaceConnection connection, IComponentHandle component) {
        ((UnlockOperation)operation).unlock(connection, component);
        return operation;
    }

}
