package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;

/**
 * This handler is used to determine how to handle incoming change
 * sets which are moves when the local change is a delete or a move
 * to a different name.
 */
public class MoveDilemmaHandler extends UpdateDilemmaHandler {
	
	private static MoveDilemmaHandler instance;
	
	/**
	 * Return the default MoveDilemmaHandler
	 * @return the default MoveDilemmaHandler
	 */
	public static MoveDilemmaHandler getInstance() {
		// The shared instance is created on the first call and reused afterwards.
		if (instance == null) {
			instance = new MoveDilemmaHandler();
		}
		return instance;
	}
	
	/**
	 * Protected so subclasses can exist, but getInstance only ever builds a MoveDilemmaHandler
	 * itself.
	 */
	protected MoveDilemmaHandler() {
		// Make sure all sub-classes use the getInstance method
	}

	/**
	 * Return the default MoveDilemmaHandler
	 * @return the default MoveDilemmaHandler
	 */
	public static UpdateDilemmaHandler getDefault() {
		// Same object as getInstance, typed as the base handler.
		return getInstance();
	}

}
