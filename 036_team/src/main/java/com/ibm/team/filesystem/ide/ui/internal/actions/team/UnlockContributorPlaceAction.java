/*
 * Turns the contributor-place lock action into an unlock. It reuses the flow in
 * LockContributorPlaceAction and swaps in an unlock operation, its confirmation handler, its
 * operation name and the step that adds a stream. promptAndPerform asks the user to confirm the
 * unlock when a source connection exists. When there is none, it shows an error and does not run
 * the operation.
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

import org.eclipse.core.runtime.IProgressMonitor;

@SuppressWarnings("restriction")
public class UnlockContributorPlaceAction extends LockContributorPlaceAction {

    /**
     * Runs the operation only after confirmation. A null sourceConnection means there is no flow
     * target to unlock against, so the operation is not run in that case.
     */
    @Override
    protected void promptAndPerform(AbstractLockOperation operation, IWorkspaceConnection workspaceConnection, IWorkspaceConnection sourceConnection,
            final IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
        if (sourceConnection != null) {
            final String dialogTitle = Messages.UnlockContributorPlaceAction_lock_stream_title;
            String dialogMessage = NLS.bind(Messages.UnlockContributorPlaceAction_lock_stream_message,sourceConnection.getName());
            boolean performOperation;
            // If the user declines, the connections already added are dropped without running.
            performOperation = DialogUtil.openConfirm(getContext().getShell(), dialogTitle, dialogMessage, true);
            if (performOperation) {
                operation.run(monitor);
            }
        } else {
            // The error message names workspaceConnection because sourceConnection is null in this
            // branch.
            final String dialogTitle = Messages.UnlockContributorPlaceAction_no_flow_target_title;
            String dialogMessage = NLS.bind(Messages.UnlockContributorPlaceAction_no_flow_target_message,workspaceConnection.getName());
            DialogUtil.openError(getContext().getShell(), dialogTitle, dialogMessage);
        }
    }

    @Override
    protected String getOperationName() {
        return Messages.UnlockContributorPlaceAction_operation_name;
    }

    @Override
    protected AbstractLockOperation getOperation() {
        // Builds an unlock operation in place of a lock; addStream's cast depends on this type.
        return (AbstractLockOperation) IOperationFactory.instance.getUnlockOperation(new UnlockConfirmationHandler());
    }

    /**
     * Registers the whole connection for unlock instead of locking it; the cast relies on the
     * operation that getOperation returns.
     */
    @Override
    protected AbstractLockOperation addStream(AbstractLockOperation operation, IWorkspaceConnection connection) {
        ((UnlockOperation)operation).unlock(connection);
        return operation;
    }

}
