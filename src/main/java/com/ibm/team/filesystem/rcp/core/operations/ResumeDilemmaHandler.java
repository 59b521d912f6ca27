package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.operations.ChangeHistoryChangeSetsDilemmaHandler;

/**
 * Dilemma handler used when resuming change sets.
 */
public class ResumeDilemmaHandler extends ChangeHistoryChangeSetsDilemmaHandler {

	private static ResumeDilemmaHandler instance;
	
	/**
	 * Return the default ResumeDilemmaHandler
	 * @return the default ResumeDilemmaHandler
	 */
	public static ResumeDilemmaHandler getInstance() {
		// The shared instance is created on the first call and reused afterwards.
		if (instance == null) {
			instance = new ResumeDilemmaHandler();
		}
		return instance;
	}
	
	/**
	 * Protected so subclasses can exist, but getInstance only ever builds a ResumeDilemmaHandler
	 * itself.
	 */
	protected ResumeDilemmaHandler() {
		// Make sure all sub-classes use the getInstance method
	}

	/**
	 * Return the default ResumeDilemmaHandler
	 * @return the default ResumeDilemmaHandler
	 */
	public static UpdateDilemmaHandler getDefault() {
		// Same object as getInstance, typed as UpdateDilemmaHandler.
		return getInstance();
	}
	
}
