/*
 * Builds the file state that follows applying a patch to a file. The path, executable flag,
 * content type and line delimiter are copied from the before state. The content is read from the
 * patch result through a stream provider, the charset comes from the patch, and the timestamp is
 * the current time. The state id is the deleted state of a null item of the same item type, so the
 * result is not tied to any stored version.
 */
package com.ibm.team.internal.filesystem.ui.patches;

import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.core.internal.patches.FilePatchResult;
import com.ibm.team.filesystem.rcp.core.internal.streams.PatchResultInputStreamProvider;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.Date;

import org.eclipse.core.runtime.CoreException;

public class UIFileStateFactory {

	public static FileState create(FileState beforeState, FilePatchResult patch) throws CoreException {
        PatchResultInputStreamProvider streamProvider = new PatchResultInputStreamProvider(patch, true);
        FileState result = FileState.create(beforeState.getPath(), new Date(), 
        		streamProvider, beforeState.isExectuable(), 
        		beforeState.getContentType(), beforeState.getLineDelimiter(),
                true, FilePatchResult.getCharset(patch), false, StateId.getDeletedState(ItemId.getNullItem(beforeState.getStateId().getItemType())));
        return result;
	}
}
