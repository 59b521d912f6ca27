/*
 * Declares how callers obtain workspace operations: accept, deliver, share projects, change file
 * properties, verify in sync, auto-resolve conflicts, restore, load and move folders. Each getter
 * takes a dilemma handler matched to that operation. Callers reach the implementation through the
 * shared constant instead of constructing one themselves.
 */
package com.ibm.team.filesystem.rcp.core;

import com.ibm.team.filesystem.client.operations.AcceptDilemmaHandler;
import com.ibm.team.filesystem.client.operations.DeliverDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IAcceptOperation;
import com.ibm.team.filesystem.client.operations.IDeliverOperation;
import com.ibm.team.filesystem.client.operations.ILoadOperation;
import com.ibm.team.filesystem.client.operations.IVerifyInSyncOperation;
import com.ibm.team.filesystem.client.operations.LoadDilemmaHandler;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.EclipseFileSystemManager;
import com.ibm.team.filesystem.rcp.core.operations.AutoResolveConflictsDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.operations.IAutoResolveConflictsOperation;
import com.ibm.team.filesystem.rcp.core.operations.IChangeFilePropertiesOperation;
import com.ibm.team.filesystem.rcp.core.operations.IMoveFoldersOperation;
import com.ibm.team.filesystem.rcp.core.operations.IRestoreOperation;
import com.ibm.team.filesystem.rcp.core.operations.IShareProjectsOperation;
import com.ibm.team.filesystem.rcp.core.operations.ShareDilemmaHandler;

public interface IEclipseFileSystemManager {
    /**
     * Interface fields are implicitly static and final, so this one instance is created when the
     * interface is initialized and is shared by every caller. Because the declared type is the
     * interface, members that exist only on EclipseFileSystemManager, such as
     * setAutoCommitParticipant, cannot be reached through it without a cast.
     */
    public static IEclipseFileSystemManager instance = new EclipseFileSystemManager();
    
    public IAcceptOperation getAcceptOperation(AcceptDilemmaHandler dilemmaHandler);
    
    public IDeliverOperation getDeliverOperation(DeliverDilemmaHandler dilemmaHandler);
    
    public IShareProjectsOperation getShareProjectsOperation(ShareDilemmaHandler dilemmaHandler);
    
    public IChangeFilePropertiesOperation getChangeFilePropertiesOperation(ChangePropertiesDilemmaHandler dilemmaHandler);
    
    public IVerifyInSyncOperation getVerifyInSyncOperation(OutOfSyncDilemmaHandler dilemmaHandler);
    
    public IAutoResolveConflictsOperation getAutoResolveConflictsOperation(AutoResolveConflictsDilemmaHandler dilemmaHandler);
    
    /**
     * Restore and move folders both take UpdateDilemmaHandler, so one handler object can be passed
     * to either getter.
     */
    public IRestoreOperation getRestoreOperation(UpdateDilemmaHandler dilemmaHandler);
    
    public ILoadOperation getLoadOperation(LoadDilemmaHandler dilemmaHandler);
    
    public IMoveFoldersOperation getMoveFoldersOperation(UpdateDilemmaHandler dilemmaHandler);
}
