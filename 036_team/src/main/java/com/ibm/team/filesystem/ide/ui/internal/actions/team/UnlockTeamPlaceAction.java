/*
 * Unlocks the selected team places by reusing LockTeamPlaceAction's selection scan and queued job.
 * It swaps in an unlock operation, its name and an addConnection that unlocks, and it requires at
 * least one selected team place to be locked.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.team;

import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.operations.AbstractLockOperation;
import com.ibm.team.filesystem.client.internal.operations.UnlockOperation;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.UnlockConfirmationHandler;
import com.ibm.team.scm.client.IWorkspaceConnection;

@SuppressWarnings("restriction")
public class UnlockTeamPlaceAction extends LockTeamPlaceAction {

    @Override
    protected String getOperationName() {
        return Messages.UnlockTeamPlaceAction_operation_name;
    }

    @Override
    protected AbstractLockOperation getOperation() {
        return (AbstractLockOperation) IOperationFactory.instance.getUnlockOperation(new UnlockConfirmationHandler());
    }

	@Override
	protected AbstractLockOperation addConnection(AbstractLockOperation operation, IWorkspaceConnection connection) {
	    ((UnlockOperation)operation).unlock(connection);
	    return operation;
	}

	/**
	 * A selection in which no team place is locked disables the action, even though wrappers were
	 * kept.
	 */
	@Override
	protected boolean isEnabled() {
		// enable it if at least one team place wrapper is set and at least one of them is locked
		if(super.isEnabled() && atLeastOneLocked) {
			return true;
		} else
			return false;
	}
}
