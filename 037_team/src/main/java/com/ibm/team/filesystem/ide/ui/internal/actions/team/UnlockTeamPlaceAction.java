/*
 * Reuses the team place lock action's selection handling and queueing, but builds an unlock
 * operation, adds an unlock of each connection, and enables only when something locked is
 * selected.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.team;

import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.operations.AbstractLockOperation;
import com.ibm.team.filesystem.client.internal.operations.UnlockOperation;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnLockUser;
import com.ibm.team.scm.client.IWorkspaceConnection;

public class UnlockTeamPlaceAction extends LockTeamPlaceAction {

    @Override
    protected String getOperationName() {
        return Messages.UnlockTeamPlaceAction_operation_name;
    }

    @Override
    protected AbstractLockOperation getOperation() {
        return (AbstractLockOperation) IOperationFactory.instance.getUnlockOperation(new WarnLockUser());
    }

    @Override
    protected AbstractLockOperation addConnection(AbstractLockOperation operation, IWorkspaceConnection workspaceConnection) {
        ((UnlockOperation) operation).unlock(workspaceConnection);
        return operation;
    }

    /**
     * Requires a non-empty selection in which at least one team place is already locked.
     */
    @Override
    protected boolean isEnabled() {
        if (super.isEnabled() && atLeastOneLocked) {
            return true;
        }
        return false;
    }

}
