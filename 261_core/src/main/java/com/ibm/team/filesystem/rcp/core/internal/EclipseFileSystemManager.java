/*
 * Implements the manager by building a new operation object on each call and passing the dilemma
 * handler straight to its constructor. It holds no fields, so calls need no order and repeated
 * calls return independent operations. Two getters return classes whose names differ from the
 * interface: verify in sync yields EclipseWorkspaceVerifySharesOperation and load yields
 * EclipseWorkspaceMergeLoadOperation. setAutoCommitParticipant is the only member outside the
 * interface; it forwards to the AutoCommitManager singleton, so its effect is process-wide, not
 * tied to this object.
 */
package com.ibm.team.filesystem.rcp.core.internal;

import com.ibm.team.filesystem.client.operations.AcceptDilemmaHandler;
import com.ibm.team.filesystem.client.operations.DeliverDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IAcceptOperation;
import com.ibm.team.filesystem.client.operations.IDeliverOperation;
import com.ibm.team.filesystem.client.operations.ILoadOperation;
import com.ibm.team.filesystem.client.operations.IVerifyInSyncOperation;
import com.ibm.team.filesystem.client.operations.LoadDilemmaHandler;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.IEclipseFileSystemManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.AutoCommitManager;
import com.ibm.team.filesystem.rcp.core.internal.operations.EclipseWorkspaceAcceptOperation;
import com.ibm.team.filesystem.rcp.core.internal.operations.EclipseWorkspaceAutoResolveOperation;
import com.ibm.team.filesystem.rcp.core.internal.operations.EclipseWorkspaceChangeFilePropertiesOperation;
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
import com.ibm.team.filesystem.rcp.core.operations.IMoveFoldersOperation;
import com.ibm.team.filesystem.rcp.core.operations.IRestoreOperation;
import com.ibm.team.filesystem.rcp.core.operations.IShareProjectsOperation;
import com.ibm.team.filesystem.rcp.core.operations.ShareDilemmaHandler;

/**
 * Entry point to perform various operations on the Eclipse workspace.
 */
public class EclipseFileSystemManager implements IEclipseFileSystemManager {

    /**
     * A fresh operation per call means handler state and operation settings are never shared
     * between callers.
     */
    public IAcceptOperation getAcceptOperation(AcceptDilemmaHandler dilemmaHandler) {
        return new EclipseWorkspaceAcceptOperation(dilemmaHandler);
    }

    public IShareProjectsOperation getShareProjectsOperation(ShareDilemmaHandler dilemmaHandler) {
        return new ShareProjectsOperation(dilemmaHandler);
    }

    public IDeliverOperation getDeliverOperation(DeliverDilemmaHandler dilemmaHandler) {
        return new EclipseWorkspaceDeliverOperation(dilemmaHandler);
    }

    public IChangeFilePropertiesOperation getChangeFilePropertiesOperation(
            ChangePropertiesDilemmaHandler dilemmaHandler) {
        return new EclipseWorkspaceChangeFilePropertiesOperation(dilemmaHandler);
    }

    public IVerifyInSyncOperation getVerifyInSyncOperation(OutOfSyncDilemmaHandler dilemmaHandler) {
        // Out-of-sync checks are done by the share-verifying operation, which receives the
        // OutOfSyncDilemmaHandler.
        return new EclipseWorkspaceVerifySharesOperation(dilemmaHandler);
    }

    public IAutoResolveConflictsOperation getAutoResolveConflictsOperation(AutoResolveConflictsDilemmaHandler dilemmaHandler) {
        return new EclipseWorkspaceAutoResolveOperation(dilemmaHandler);
    }

    public IRestoreOperation getRestoreOperation(UpdateDilemmaHandler dilemmaHandler) {
        return new EclipseWorkspaceRestoreOperation(dilemmaHandler);
    }

    /**
     * Loads are served by the merge-load operation, not a plain load.
     */
    public ILoadOperation getLoadOperation(LoadDilemmaHandler dilemmaHandler) {
        return new EclipseWorkspaceMergeLoadOperation(dilemmaHandler);
    }

    /**
     * Sets the participant on the shared AutoCommitManager, so it replaces any participant set
     * earlier, whichever manager instance set it.
     */
    public void setAutoCommitParticipant(IAutoCommitParticipant part) {
        AutoCommitManager.getInstance().setParticipant(part);
    }

    /**
     * Takes the same UpdateDilemmaHandler type as getRestoreOperation.
     */
    public IMoveFoldersOperation getMoveFoldersOperation(UpdateDilemmaHandler dilemmaHandler) {
        return new EclipseWorkspaceMoveFoldersOperation(dilemmaHandler);
    }


}
