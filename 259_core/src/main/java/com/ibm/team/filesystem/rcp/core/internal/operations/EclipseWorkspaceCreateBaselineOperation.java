package com.ibm.team.filesystem.rcp.core.internal.operations;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.internal.operations.CreateBaselineOperation;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CreateBaselineDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IFileSystemOperation;
import com.ibm.team.filesystem.client.operations.IVerifyInSyncOperation;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.operations.EclipseWorkspaceVerifySharesOperation;
import com.ibm.team.filesystem.rcp.core.operations.NewCheckInOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

/**
 * An operation to create baseline
 */
public class EclipseWorkspaceCreateBaselineOperation extends CreateBaselineOperation {
	
	/**
	 * @param dilemmaHandler the dilemma handler
	 */
	public EclipseWorkspaceCreateBaselineOperation(CreateBaselineDilemmaHandler dilemmaHandler) {
		// The handler is only passed to the superclass. This class adds no state of its own.
		super(dilemmaHandler);
	}
	/**
	 * Get an operation for checking in some file system changes
	 * @param connection The workspace connection to the repository
	 * @param componentHandle The handle to the component being acted on
	 * @param changes The changes to be used
	 * @param comment The comment to use to describe the create baseline
	 * @param commitDilemmaHandler The handler to use if any parts change
	 * @return The operation to check in the changes
	 */
	public IFileSystemOperation getCheckInOperation(IWorkspaceConnection connection, IComponentHandle componentHandle, ILocalChange[] changes, String comment, CommitDilemmaHandler commitDilemmaHandler) {
		// Every call builds a new NewCheckInOperation. This is the same check-in class the
		// configuration update operation uses, so check-ins made for a baseline behave the same as
		// check-ins made during an update.
		return new NewCheckInOperation(connection, componentHandle, changes, comment, commitDilemmaHandler);
	}
	/**
	 * Get an operation to verify that an update will not over write any pending changes
	 * @param problemHandler The handler for out of sync issues
	 * @return An operation to measure the state
	 */
	protected IVerifyInSyncOperation getVerifyOperation(OutOfSyncDilemmaHandler problemHandler) {
		// Uses the Eclipse verify shares operation, the same verify class the accept and
		// configuration update operations use.
		IVerifyInSyncOperation verifyInSyncOperation = new EclipseWorkspaceVerifySharesOperation(problemHandler);
		return verifyInSyncOperation;

	}
}
