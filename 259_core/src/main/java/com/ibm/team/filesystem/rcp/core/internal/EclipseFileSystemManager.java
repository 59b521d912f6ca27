/*
 * Supplies the Eclipse-side implementations behind IEclipseFileSystemManager. Each getter builds a
 * fresh operation object around the dilemma handler it is given and returns it through the public
 * operation interface. No operation instance is shared between calls, and the manager holds no
 * fields of its own. The handler is passed straight to the operation's constructor without
 * inspection. The only other method, setAutoCommitParticipant, forwards to the AutoCommitManager
 * singleton, which holds the one piece of state that outlives a call.
 */
package com.ibm.team.filesystem.rcp.core.internal;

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
import com.ibm.team.filesystem.rcp.core.IEclipseFileSystemManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.AutoCommitManager;
import com.ibm.team.filesystem.rcp.core.internal.operations.EclipseWorkspaceAcceptOperation;
import com.ibm.team.filesystem.rcp.core.internal.operations.EclipseWorkspaceAutoResolveOperation;
import com.ibm.team.filesystem.rcp.core.internal.operations.EclipseWorkspaceChangeFilePropertiesOperation;
import com.ibm.team.filesystem.rcp.core.internal.operations.EclipseWorkspaceConfigurationUpdateOperation;
import com.ibm.team.filesystem.rcp.core.internal.operations.EclipseWorkspaceCreateBaselineOperation;
import com.ibm.team.filesystem.rcp.core.internal.operations.EclipseWorkspaceDeleteOperation;
import com.ibm.team.filesystem.rcp.core.internal.operations.EclipseWorkspaceDeliverOperation;
import com.ibm.team.filesystem.rcp.core.internal.operations.EclipseWorkspaceMergeLoadOperation;
import com.ibm.team.filesystem.rcp.core.internal.operations.EclipseWorkspaceMoveFoldersOperation;
import com.ibm.team.filesystem.rcp.core.internal.operations.EclipseWorkspaceRestoreOperation;
import com.ibm.team.filesystem.rcp.core.internal.operations.share.ShareProjectsOperation;
import com.ibm.team.filesystem.rcp.core.operations.AutoResolveConflictsDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.operations.EclipseWorkspaceVerifySharesOperation;
import com.ibm.team.filesystem.rcp.core.operations.IAutoResolveConflictsOperation;
import com.ibm.team.filesystem.rcp.core.operations.IChangeFilePropertiesOperation;
import com.ibm.team.filesystem.rcp.core.operations.IDeleteFoldersOperation;
import com.ibm.team.filesystem.rcp.core.operations.IMoveFoldersOperation;
import com.ibm.team.filesystem.rcp.core.operations.IRestoreOperation;
import com.ibm.team.filesystem.rcp.core.operations.IShareProjectsOperation;
import com.ibm.team.filesystem.rcp.core.operations.MoveFoldersDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.operations.ShareDilemmaHandler;

/**
 * Implement an eclipse version of the file system manager
 */
public class EclipseFileSystemManager implements IEclipseFileSystemManager {

	/**
	 * Each call returns a new EclipseWorkspaceAcceptOperation, so two calls with the same handler
	 * yield two independent operations and per-run state, such as a captured download monitor, is
	 * never shared between them.
	 */
	public IAcceptOperation getAcceptOperation(AcceptDilemmaHandler dilemmaHandler) {
		return new EclipseWorkspaceAcceptOperation(dilemmaHandler);
	}

	/**
	 * Share is served by ShareProjectsOperation from the share subpackage, not by an
	 * EclipseWorkspace-prefixed class like its neighbours.
	 */
	public IShareProjectsOperation getShareProjectsOperation(ShareDilemmaHandler dilemmaHandler) {
		return new ShareProjectsOperation(dilemmaHandler);
	}
	
	/**
	 * The caller sees only IDeliverOperation, even though the object built is the Eclipse-specific
	 * deliver subclass.
	 */
	public IDeliverOperation getDeliverOperation(DeliverDilemmaHandler dilemmaHandler) {
		return new EclipseWorkspaceDeliverOperation(dilemmaHandler);
	}
	
	public IChangeFilePropertiesOperation getChangeFilePropertiesOperation(ChangePropertiesDilemmaHandler dilemmaHandler) {
		return new EclipseWorkspaceChangeFilePropertiesOperation(dilemmaHandler);
	}
	
	/**
	 * The in-sync check is answered by EclipseWorkspaceVerifySharesOperation, the same class the
	 * accept operation creates for its own verify step, so both paths check shares the same way.
	 */
	public IVerifyInSyncOperation getVerifyInSyncOperation(OutOfSyncDilemmaHandler dilemmaHandler) {
		return new EclipseWorkspaceVerifySharesOperation(dilemmaHandler);
	}
	
	public IAutoResolveConflictsOperation getAutoResolveConflictsOperation(AutoResolveConflictsDilemmaHandler dilemmaHandler) {
		return new EclipseWorkspaceAutoResolveOperation(dilemmaHandler);
	}
	
	/**
	 * Restore takes an UpdateDilemmaHandler, the same handler type the accept path hands to its
	 * inner update operation.
	 */
	public IRestoreOperation getRestoreOperation(UpdateDilemmaHandler dilemmaHandler) {
		return new EclipseWorkspaceRestoreOperation(dilemmaHandler);
	}
	
	/**
	 * Load is served by the merge-load variant, and the LoadDilemmaHandler is passed through
	 * unchanged.
	 */
	public ILoadOperation getLoadOperation(LoadDilemmaHandler dilemmaHandler) {
		return new EclipseWorkspaceMergeLoadOperation(dilemmaHandler);
	}

	/**
	 * This setter is not declared in IEclipseFileSystemManager, so callers reach it only through
	 * the concrete class. The participant is handed to the AutoCommitManager singleton, so the
	 * setting lives there rather than in this manager.
	 */
	public void setAutoCommitParticipant(IAutoCommitParticipant part) {
		AutoCommitManager.getInstance().setParticipant(part);
	}

	public IMoveFoldersOperation getMoveFoldersOperation(MoveFoldersDilemmaHandler dilemmaHandler) {
		return new EclipseWorkspaceMoveFoldersOperation(dilemmaHandler);
	}

	/**
	 * The workspace-configuration update builds its own Eclipse update and verify steps
	 * internally, so the handler here is the only input the factory needs.
	 */
	public IWorkspaceUpdateOperation getWorkspaceUpdateOperation(WorkspaceUpdateDilemmaHandler dilemmaHandler) {
		return new EclipseWorkspaceConfigurationUpdateOperation(dilemmaHandler);
	}

	public ICreateBaselineOperation getCreateBaselineOperation(CreateBaselineDilemmaHandler dilemmaHandler) {
		return new EclipseWorkspaceCreateBaselineOperation(dilemmaHandler);
	}

	/**
	 * Folder deletion is given a CommitDilemmaHandler rather than a delete-specific handler type,
	 * matching the interface signature.
	 */
	public IDeleteFoldersOperation getDeleteFoldersOperation(CommitDilemmaHandler dilemmaHandler) {
		return new EclipseWorkspaceDeleteOperation(dilemmaHandler);
	}
}
