/*
 * Reuses the component lock action's selection handling and queueing, but builds an unlock
 * operation, unlocks each component in its stream, and enables only when a locked component is
 * selected.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.team;

import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.operations.AbstractLockOperation;
import com.ibm.team.filesystem.client.internal.operations.UnlockOperation;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnLockUser;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

public class UnlockTeamPlaceComponentAction extends LockTeamPlaceComponentAction {

    @Override
    protected String getOperationName() {
        return Messages.UnlockTeamPlaceComponentAction_operation_name;
    }

    @Override
    protected AbstractLockOperation getOperation() {
        return (AbstractLockOperation) IOperationFactory.instance.getUnlockOperation(new WarnLockUser());
    }

    @Override
    protected AbstractLockOperation basicAddComponent(AbstractLockOperation operation, IWorkspaceConnection stream, IComponentHandle component) {
        ((UnlockOperation) operation).unlock(stream, component);
        return operation;
    }

    /**
     * Requires at least one collected component, and at least one of those must report itself
     * locked.
     */
    @Override
    protected boolean isEnabled() {
        if (super.isEnabled() && atLeastOneLocked) {
            return true;
        }
        return false;
    }

}
