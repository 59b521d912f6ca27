/*
 * Applies a list of patch hunks in one pass. The hunk handles are merged into a single parsed
 * patch, that patch is applied, and the shared patch model is told which hunks were accepted. The
 * method then returns the count of successful operations. The apply result and the parsed patch
 * are each disposed in their own finally block, so both are released even if applying or updating
 * throws.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.rcp.core.internal.patches.ParsedPatch;
import com.ibm.team.filesystem.rcp.core.internal.patches.PatchResult;
import com.ibm.team.filesystem.rcp.core.patches.PatchModel;
import com.ibm.team.filesystem.rcp.core.patches.PatchOpHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class AcceptHunksOperation {

    /**
     * Accepts all of the hunks in a list
     * 
     * @param hunks
     * @param monitor
     * @return the number of hunks successfully accepted
     * @throws TeamRepositoryException
     * @throws FileSystemException 
     */
    public static int acceptHunks(List<PatchOpHandle> hunks, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
        PatchModel model = PatchModel.getDefault();
        ParsedPatch parsedPatch = PatchOpHandle.computePatch(hunks);
        SubMonitor progress = SubMonitor.convert(monitor, hunks.size());
        try {
            PatchResult result = parsedPatch.apply(progress.newChild(100));
            // The count is read here because the result is disposed in the finally block below,
            // before the return.
            int resolved = result.getSuccessfulOpCount();
            try {
                model.updateAfterAccept(result, hunks, true, progress);
            } finally {
                result.dispose();
            }
            return resolved;
            
        } finally {
            parsedPatch.dispose();
        }
    }
}
