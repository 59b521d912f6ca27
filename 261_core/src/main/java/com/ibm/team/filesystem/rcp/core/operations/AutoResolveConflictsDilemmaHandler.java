package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.operations.ApplyAcceptedDilemmaHandler;
import com.ibm.team.filesystem.client.operations.DilemmaHandler;
import com.ibm.team.filesystem.client.operations.MarkAsMergedDilemmaHandler;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;

import java.util.Collection;

public class AutoResolveConflictsDilemmaHandler extends DilemmaHandler {
    /**
     * The shared instance is created lazily on the first getDefault call and reused afterwards.
     */
    private static AutoResolveConflictsDilemmaHandler instance;
    
    /**
     * Allocates the default dilemma handler.
     */
    public static AutoResolveConflictsDilemmaHandler getDefault() {
        if (instance == null) {
            instance = new AutoResolveConflictsDilemmaHandler();
        }
        return instance;
    }
    
    /**
     * Answers 0 when no storage merger is available.
     */
    @Override
    public int missingStorageMerger(Collection<IFailedAutoResolveRequest> unknownTypes, Collection<IFailedAutoResolveRequest> itemsWithNoHandlers) {
    	// Gives the same answer for every call; neither collection of failed requests is
    	// inspected.
    	return 0;
    }
	
	/**
	 * Allocates the default dilemma handler.
	 */
	protected AutoResolveConflictsDilemmaHandler() {
		super();
	}

	/**
	 * Gets the default method for dealing with apply accepted failures.
	 * 
	 * @return The default apply accepted dilemma handler.
	 */
	@Override
	public ApplyAcceptedDilemmaHandler getApplyAcceptedDilemmaHandler() {
		// Each of these getters hands back the shared default of its handler type, not a new
		// handler.
		return ApplyAcceptedDilemmaHandler.getDefault();
	}

	/**
	 * Gets the default method for dealing with mark as merged failures.
	 * 
	 * @return The default mark as merged dilemma handler.
	 */
	@Override
	public MarkAsMergedDilemmaHandler getMarkAsMergedDilemmaHandler() {
		return MarkAsMergedDilemmaHandler.getDefault();
	}

	/**
	 * Gets the default method for dealing with UpdateOutOfSync problems.
	 * 
	 * @return The default out of sync dilemma handler.
	 */
	@Override
	public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
		return OutOfSyncDilemmaHandler.getDefault();
	}

	/**
	 * Gets the default method for dealing with change properties dilemma.
	 * 
	 * @return The default change properties dilemma handler.
	 */
	@Override
	public ChangePropertiesDilemmaHandler getChangePropertiesDilemmaHandler() {
		// Uses getDefault_2 because it returns the ChangePropertiesDilemmaHandler type this
		// override declares, while getDefault only returns OutOfSyncDilemmaHandler.
		return ChangePropertiesDilemmaHandler.getDefault_2();
	}

}
