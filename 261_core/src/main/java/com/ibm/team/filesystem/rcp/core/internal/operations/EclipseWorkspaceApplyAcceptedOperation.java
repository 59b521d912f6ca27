/*
 * Applies accepted changes to an Eclipse workspace by reusing the client apply-accepted logic and
 * replacing two steps. The copy file area is refreshed through an Eclipse workspace update
 * operation, and share verification is done by an Eclipse workspace verify-shares operation.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.internal.operations.ApplyAcceptedOperation;
import com.ibm.team.filesystem.client.internal.operations.VerifySharesOperation;
import com.ibm.team.filesystem.client.operations.ApplyAcceptedDilemmaHandler;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.rcp.core.operations.EclipseWorkspaceUpdateOperation;
import com.ibm.team.filesystem.rcp.core.operations.EclipseWorkspaceVerifySharesOperation;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class EclipseWorkspaceApplyAcceptedOperation extends ApplyAcceptedOperation {

	/**
	 * Passes every argument straight to the superclass constructor and adds no state of its own.
	 * The declared FileSystemClientException comes from that constructor.
	 */
	public EclipseWorkspaceApplyAcceptedOperation(IWorkspaceConnection connection,
			ILogicalConflictReport conflictReport, Collection changes,
			ApplyAcceptedDilemmaHandler dilemmaHandler)
			throws FileSystemClientException {
		super(connection, conflictReport, changes,  dilemmaHandler);
	}		
	
	/**
	 * Updates the copy file area with an update operation that uses the Eclipse workspace scheduling rules
	 */
	protected void updateCopyFileArea(List<IUpdateReport> updateReports, UpdateDilemmaHandler problemHandler, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		// Runs the update synchronously on the caller's monitor, using the inherited connection
		// and no download monitor. Any exception thrown by the update goes straight to the caller.
		new EclipseWorkspaceUpdateOperation(connection, updateReports, 3, problemHandler).run(monitor);
	}
	
	/**
	 * Gets a verify operation that runs within the Eclipse workspace lock
	 */
	protected VerifySharesOperation getVerifyOperation(OutOfSyncDilemmaHandler problemHandler) {
		return new EclipseWorkspaceVerifySharesOperation(problemHandler);
	}
}
