/*
 * Lazily created shared dilemma handler for resume operations. getDefault_2 returns it with its
 * own type, while getDefault returns the same instance typed as UpdateDilemmaHandler.
 */
package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.internal.operations.ChangeHistoryChangeSetsDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;

public class ResumeDilemmaHandler extends ChangeHistoryChangeSetsDilemmaHandler {

	private static ResumeDilemmaHandler instance;
	
	public static ResumeDilemmaHandler getDefault_2() {
		if (instance == null) {
			instance = new ResumeDilemmaHandler();
		}
		return instance;
	}
	
	protected ResumeDilemmaHandler() {
	}

	public static UpdateDilemmaHandler getDefault() {
		return getDefault_2();
	}

}
