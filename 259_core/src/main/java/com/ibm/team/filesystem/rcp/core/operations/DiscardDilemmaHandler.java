/*
 * Lazily created shared dilemma handler for discard operations. getDefault_2 returns it with its
 * own type, while getDefault returns the same instance typed as UpdateDilemmaHandler.
 */
package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.internal.operations.ChangeHistoryChangeSetsDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;

public class DiscardDilemmaHandler extends ChangeHistoryChangeSetsDilemmaHandler {

	private static DiscardDilemmaHandler instance;
	
	public static DiscardDilemmaHandler getDefault_2() {
		if (instance == null) {
			instance = new DiscardDilemmaHandler();
		}
		return instance;
	}
	
	protected DiscardDilemmaHandler() {
	}

	public static UpdateDilemmaHandler getDefault() {
		return getDefault_2();
	}

}
