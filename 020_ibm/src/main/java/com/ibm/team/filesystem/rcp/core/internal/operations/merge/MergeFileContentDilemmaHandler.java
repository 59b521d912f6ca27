package com.ibm.team.filesystem.rcp.core.internal.operations.merge;

import com.ibm.team.filesystem.client.internal.utils.FileContentDilemmaHandler;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItemHandle;

/**
 * Dilemma handler that records when the versioned content of a file
 * has been deleted in the repository.
 * 
 */
public class MergeFileContentDilemmaHandler extends FileContentDilemmaHandler {
	/**
	 * Once set, this stays true for the handler's lifetime; nothing resets it.
	 */
	private boolean contentDeleted = false;

	@Override
	public int versionedContentDeleted(IFileItemHandle item, IFileContent content) {
		contentDeleted = true;
		// Records the deletion before returning this handler's response code.
		return 2;
	}

	/**
	 * @return <code>true</code> if remote content has been flagged as deleted
	 */
	public boolean isRemoteContentDeleted() {
		return contentDeleted;
	}
}
