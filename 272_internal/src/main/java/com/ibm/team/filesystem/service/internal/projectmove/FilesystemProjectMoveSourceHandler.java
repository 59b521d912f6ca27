/*
 * Writes extra per-item content into the stream sent to a target server during a project move.
 * Only file items add anything: their versionable content is written through a helper service
 * obtained from the handler base class. Every other item type writes nothing to the stream.
 */
package com.ibm.team.filesystem.service.internal.projectmove;

import com.ibm.team.filesystem.common.internal.FileItem;
import com.ibm.team.projectmove.handler.AbstractProjectMoveSourceHandler;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.service.internal.projectmove.IVersionableProjectMoveSourceHandlerHelperService;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Handler for piping versionable content to a target server during a project move.
 *
 */
public class FilesystemProjectMoveSourceHandler extends AbstractProjectMoveSourceHandler {

	public FilesystemProjectMoveSourceHandler() {
	}

	public void sendAdditionalContentToTarget(IItem item, boolean quiescenceMode, Object configState, List<IItemHandle> movedProjectAreas, OutputStream additionalContent) throws TeamRepositoryException {
		// The caller's stream is wrapped in a DataOutputStream so the helper can write typed
		// values. DataOutputStream keeps no buffer of its own, so skipping flush and close here
		// loses no data and leaves the caller's stream open.
		if (item instanceof FileItem) {
			((IVersionableProjectMoveSourceHandlerHelperService) getService(IVersionableProjectMoveSourceHandlerHelperService.class)).writeContentForVersionable((FileItem)item, new DataOutputStream(additionalContent));
		}
	}
}
