package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;

/**
 * Replace dilemma handler - used for cases where we are overwriting contents of the CFA
 */
public class ReplaceDilemmaHandler extends OutOfSyncDilemmaHandler {

	private static ReplaceDilemmaHandler instance;
	
	/**
	 * Return the default ReplaceDilemmaHandler
	 * @return the default ReplaceDilemmaHandler
	 */
	public static ReplaceDilemmaHandler getInstance() {
		// The shared instance is created on the first call and reused afterwards.
		if (instance == null) {
			instance = new ReplaceDilemmaHandler();
		}
		return instance;
	}
	
	/**
	 * Protected so subclasses can exist, but getInstance only ever builds a ReplaceDilemmaHandler
	 * itself.
	 */
	protected ReplaceDilemmaHandler() {
		// Make sure all sub-classes use the getInstance method
	}

	/**
	 * Return the default ReplaceDilemmaHandler
	 * @return the default ReplaceDilemmaHandler
	 */
	public static OutOfSyncDilemmaHandler getDefault() {
		// Same object as getInstance, typed as the base handler.
		return getInstance();
	}

}
