/*
 * Keeps one lazily created shared instance of this change-history dilemma handler. getDefault
 * returns that same instance, typed as the UpdateDilemmaHandler supertype.
 */
package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.rcp.core.internal.operations.ChangeHistoryChangeSetsDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;

public class MoveFoldersDilemmaHandler extends ChangeHistoryChangeSetsDilemmaHandler {

	private static MoveFoldersDilemmaHandler instance;
	
	public static MoveFoldersDilemmaHandler getDefault_2() {
		if (instance == null) {
			instance = new MoveFoldersDilemmaHandler();
		}
		return instance;
	}
	
	/**
	 * Being protected, the constructor stops outside callers from creating instances but still
	 * allows subclasses.
	 */
	protected MoveFoldersDilemmaHandler() {
	}

	public static UpdateDilemmaHandler getDefault() {
		return getDefault_2();
	}

}
