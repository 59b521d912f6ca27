/*
 * Reads the extra content that a source server sent for an item during a project move, before the
 * item is saved on the target. The content is stored through a versionable helper service obtained
 * from the handler base class, and the same item instance is returned.
 */
package com.ibm.team.filesystem.service.internal.projectmove;

import com.ibm.team.projectmove.handler.AbstractProjectMoveTargetHandler;
import com.ibm.team.projectmove.internal.projectmovedto.ItemCopyStatus;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.internal.Versionable;
import com.ibm.team.scm.service.internal.projectmove.IVersionableProjectMoveTargetHandlerHelperService;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Handler for consuming and storing versionable content from a source server during
 * a project move.
 *
 */
public class FilesystemProjectMoveTargetHandler extends AbstractProjectMoveTargetHandler {

	public FilesystemProjectMoveTargetHandler() {
	}

	/**
	 * Every incoming item is cast to Versionable without a type check. The mayCommit and
	 * itemCopyStatus arguments are neither read nor set. The returned item is the one passed in,
	 * unchanged by this method.
	 */
	public IItem preSaveItemInTarget(IItem item, boolean quiescenceMode, InputStream additionalContent, boolean[] mayCommit, ItemCopyStatus itemCopyStatus) throws TeamRepositoryException {
		IVersionableProjectMoveTargetHandlerHelperService service = (IVersionableProjectMoveTargetHandlerHelperService)getService(IVersionableProjectMoveTargetHandlerHelperService.class);
		// The DataInputStream wrapper lets the helper read typed values straight from the caller's
		// stream, which is neither closed nor drained here.
		service.storeContentForVersionable((Versionable) item, new DataInputStream(additionalContent));
		return item;
	}
}
