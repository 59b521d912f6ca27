/*
 * Unlocks selected components of one stream through LockTeamPlaceComponentAction's selection
 * handling and queued job. It replaces the operation, its name and the component step with unlock
 * versions, and it enables only when at least one selected component is locked.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.team;

import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.operations.AbstractLockOperation;
import com.ibm.team.filesystem.client.internal.operations.UnlockOperation;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.UnlockConfirmationHandler;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

@SuppressWarnings("restriction")
public class UnlockTeamPlaceComponentAction extends LockTeamPlaceComponentAction {

	@Override
	protected String getOperationName() {
		return Messages.UnlockTeamPlaceComponentAction_operation_name;
	}

	@Override
	protected AbstractLockOperation getOperation() {
		return (AbstractLockOperation) IOperationFactory.instance.getUnlockOperation(new UnlockConfirmationHandler());
	}
	
	/**
	 * The cast relies on getOperation above returning an unlock operation.
	 */
	@Override
    protected AbstractLockOperation basicAddComponent(AbstractLockOperation operation, IWorkspaceConnection connection, IComponentHandle component) {
		((UnlockOperation)operation).unlock(connection, component);
		return operation;
	}

	/**
	 * Needs both a non-empty list and at least one locked component; for example, two unlocked
	 * components leave the action disabled.
	 */
	@Override
	protected boolean isEnabled() {
		// enable it if at least one team place component wrapper is set and at least one of them is locked
		if(super.isEnabled() && atLeastOneLocked) {
			return true;
		} else
			return false;
	}
}
