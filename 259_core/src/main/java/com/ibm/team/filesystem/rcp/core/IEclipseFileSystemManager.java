package com.ibm.team.filesystem.rcp.core;

import com.ibm.team.filesystem.client.operations.AcceptDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CreateBaselineDilemmaHandler;
import com.ibm.team.filesystem.client.operations.DeliverDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IAcceptOperation;
import com.ibm.team.filesystem.client.operations.ICreateBaselineOperation;
import com.ibm.team.filesystem.client.operations.IDeliverOperation;
import com.ibm.team.filesystem.client.operations.ILoadOperation;
import com.ibm.team.filesystem.client.operations.IVerifyInSyncOperation;
import com.ibm.team.filesystem.client.operations.IWorkspaceUpdateOperation;
import com.ibm.team.filesystem.client.operations.LoadDilemmaHandler;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.client.operations.WorkspaceUpdateDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.EclipseFileSystemManager;
import com.ibm.team.filesystem.rcp.core.operations.AutoResolveConflictsDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.operations.IAutoResolveConflictsOperation;
import com.ibm.team.filesystem.rcp.core.operations.IChangeFilePropertiesOperation;
import com.ibm.team.filesystem.rcp.core.operations.IDeleteFoldersOperation;
import com.ibm.team.filesystem.rcp.core.operations.IMoveFoldersOperation;
import com.ibm.team.filesystem.rcp.core.operations.IRestoreOperation;
import com.ibm.team.filesystem.rcp.core.operations.IShareProjectsOperation;
import com.ibm.team.filesystem.rcp.core.operations.MoveFoldersDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.operations.ShareDilemmaHandler;

/**
 * Define a simple interface for fetching the various operations supported
 * by the Eclipse version of the file system support. You can choose to use these operations
 * "as is" or as a guide for how to build you own operation.
 */
public interface IEclipseFileSystemManager {

	/**
	 * The IEclipseFileSystemManager for this instance of the file system client
	 */
	final IEclipseFileSystemManager instance = new EclipseFileSystemManager();

	/**
	 * Get an operation to accept changes.
	 * @param dilemmaHandler The handler
	 * @return The operation
	 */
	IAcceptOperation getAcceptOperation(AcceptDilemmaHandler dilemmaHandler);

	/**
	 * Get an operation to deliver changes. The given handler is passed to the operation it builds.
	 * In the shown implementation every call builds a new operation, so operations are never
	 * shared between callers.
	 */
	IDeliverOperation getDeliverOperation(DeliverDilemmaHandler dilemmaHandler);

	IShareProjectsOperation getShareProjectsOperation(ShareDilemmaHandler dilemmaHandler);

	IChangeFilePropertiesOperation getChangeFilePropertiesOperation(ChangePropertiesDilemmaHandler dilemmaHandler);

	/**
	 * Get an operation to check that local shares are in sync. Problems found are reported through
	 * the out of sync handler.
	 */
	IVerifyInSyncOperation getVerifyInSyncOperation(OutOfSyncDilemmaHandler dilemmaHandler);

	IAutoResolveConflictsOperation getAutoResolveConflictsOperation(AutoResolveConflictsDilemmaHandler dilemmaHandler);

	/**
	 * Get an operation to restore content. It takes the general update handler, not a restore
	 * specific one.
	 */
	IRestoreOperation getRestoreOperation(UpdateDilemmaHandler dilemmaHandler);

	/**
	 * Get an operation to load content. The given handler receives load problems.
	 */
	ILoadOperation getLoadOperation(LoadDilemmaHandler dilemmaHandler);

	/**
	 * Get an operation to move folders. The given handler is passed to the operation it builds.
	 */
	IMoveFoldersOperation getMoveFoldersOperation(MoveFoldersDilemmaHandler dilemmaHandler);

	/**
	 * Get the Operation for updating the Workspace configuration
	 * @param dilemmaHandler
	 * @return
	 */
	IWorkspaceUpdateOperation getWorkspaceUpdateOperation(WorkspaceUpdateDilemmaHandler dilemmaHandler);
	
	/**
	 * Get the Operation for creating a baseline
	 * @param dilemmaHandler
	 * @return
	 */
	ICreateBaselineOperation getCreateBaselineOperation(CreateBaselineDilemmaHandler dilemmaHandler);

	/**
	 * Get the operation for deleting folders
	 * @param dilemmaHandler
	 * @return
	 */
	IDeleteFoldersOperation getDeleteFoldersOperation(CommitDilemmaHandler dilemmaHandler);
}
