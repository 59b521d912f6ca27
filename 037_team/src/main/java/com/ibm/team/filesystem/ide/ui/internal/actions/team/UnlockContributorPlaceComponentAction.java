/*
 * Turns the contributor place component lock action into an unlock. getOperation builds an unlock
 * operation, basicAddComponent adds a component in a stream to it, and promptAndPerform asks for
 * confirmation before running. Without a stream, the user sees an error and nothing runs.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.team;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.operations.AbstractLockOperation;
import com.ibm.team.filesystem.client.internal.operations.UnlockOperation;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnLockUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

import org.eclipse.core.runtime.IProgressMonitor;

public class UnlockContributorPlaceComponentAction extends LockContributorPlaceComponentAction {

    @Override
    protected void promptAndPerform(AbstractLockOperation operation, IWorkspaceConnection stream, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
        // A null stream means there is no flow target to unlock in.
        if (stream != null) {
            String dialogTitle = Messages.UnlockContributorPlaceComponentAction_lock_component_title;
            String dialogMessage = NLS.bind(Messages.UnlockContributorPlaceComponentAction_lock_stream_message, stream.getName());

            // The operation runs only after the user confirms; declining leaves the component
            // locked.
            boolean performOperation = DialogUtil.openConfirm(getContext().getShell(), dialogTitle, dialogMessage, true);
            if (performOperation) {
                operation.run(monitor);
            }
        } else {
            String dialogTitle = Messages.UnlockContributoPlaceComponentAction_no_flow_target_title;
            // The message names the inherited workspaceConnection, since no workspace is passed to
            // this method.
            String dialogMessage = NLS.bind(Messages.UnlockContributorPlaceComponentAction_no_flow_target_message, workspaceConnection.getName());
            DialogUtil.openError(getContext().getShell(), dialogTitle, dialogMessage);
        }
    }

    @Override
    protected String getOperationName() {
        return Messages.UnlockContributorPlaceComponentAction_operation_name;
    }

    @Override
    protected AbstractLockOperation getOperation() {
        return (AbstractLockOperation) IOperationFactory.instance.getUnlockOperation(new WarnLockUser());
    }

    /**
     * Adds an unlock of the component in the stream; the cast relies on getOperation producing an
     * UnlockOperation.
     */
    @Override
    protected AbstractLockOperation basicAddComponent(AbstractLockOperation operation, IWorkspaceConnection stream, IComponentHandle component) {
        ((UnlockOperation) operation).unlock(stream, component);
        return operation;
    }
}
