package com.ibm.team.filesystem.rcp.core.internal.operations;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;

import java.util.Collection;
import java.util.Map;

/**
 * Dilemma handler for change history change set operations. Unchecked-in changes
 * always get the same answer, and commits use the default commit dilemma handler.
 * 
 */
public class ChangeHistoryChangeSetsDilemmaHandler extends UpdateDilemmaHandler {

	/**
	 * checkinPendingChanges acts on 0, 1 and 3 only, so this answer ends there in a
	 * FileSystemClientException whenever pending changes exist.
	 */
	public int uncheckedInChanges(
			Map<ConfigurationDescriptor, Collection<ILocalChange>> changes) {
		/*
		 * Always answers 2, whatever the changes are.
		 */
		return 2;
	}

	public CommitDilemmaHandler getCommitDilemmaHandler() {
		return CommitDilemmaHandler.getDefault();
	}

}
