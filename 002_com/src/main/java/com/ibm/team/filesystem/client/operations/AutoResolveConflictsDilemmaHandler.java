/*
 * Gives a single lazily created shared handler whose getters return the shared default instances
 * of the apply-accepted, mark-as-merged, out-of-sync, change-properties and backup handlers. Its
 * missing-storage hook returns 0 without reading the two request collections or the monitor.
 */
package com.ibm.team.filesystem.client.operations;

import com.ibm.team.filesystem.client.FileSystemException;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

public class AutoResolveConflictsDilemmaHandler extends DilemmaHandler {
	
	/**
	 * Set on the first getDefault call and handed back on every later call.
	 */
	private static AutoResolveConflictsDilemmaHandler instance = null;
	
	public static AutoResolveConflictsDilemmaHandler getDefault() {
		if (instance == null)
			instance = new AutoResolveConflictsDilemmaHandler();
		return instance;
	}
	
	/**
	 * Protected, so only subclasses and same-package code can create instances; other callers go
	 * through getDefault.
	 */
	protected AutoResolveConflictsDilemmaHandler() {
		super();
	}
	

	
	public ApplyAcceptedDilemmaHandler getApplyAcceptedDilemmaHandler() {
		return ApplyAcceptedDilemmaHandler.getDefault();
	}
	
	public MarkAsMergedDilemmaHandler getMarkAsMergedDilemmaHandler(){
		return MarkAsMergedDilemmaHandler.getDefault();
	}
	
	public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
		return OutOfSyncDilemmaHandler.getDefault();
	}
	
	public ChangePropertiesDilemmaHandler getChangePropertiesDilemmaHandler() {
		return ChangePropertiesDilemmaHandler.getDefault();
	}
	
	public BackupDilemmaHandler getBackupDilemmaHandler() {
		return BackupDilemmaHandler.getDefault();
	}
	
	public int missingStorageMerger(Collection<IFailedAutoResolveRequest> unknownTypes, 
			Collection<IFailedAutoResolveRequest> itemsWithNoHandlers, IProgressMonitor monitor) throws FileSystemException {
		return 0;
	}

}
