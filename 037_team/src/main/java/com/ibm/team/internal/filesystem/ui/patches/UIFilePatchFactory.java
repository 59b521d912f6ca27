/*
 * Parses patch storage with the Eclipse compare ApplyPatchOperation and wraps each parsed file
 * patch in a UIFilePatch, so callers get FilePatch objects only.
 */
package com.ibm.team.internal.filesystem.ui.patches;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.rcp.core.internal.patches.FilePatch;
import com.ibm.team.filesystem.rcp.core.internal.patches.FilePatchFactory;

import org.eclipse.compare.patch.ApplyPatchOperation;
import org.eclipse.compare.patch.IFilePatch;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;

public class UIFilePatchFactory extends FilePatchFactory {

    @Override
    public FilePatch[] parsePatch(IStorage storage) throws FileSystemException {
        IFilePatch[] parsePatch;
        try {
            parsePatch = ApplyPatchOperation.parsePatch(storage);
        } catch (CoreException e) {
            // A parse failure surfaces as the filesystem layer's exception, converted from the
            // CoreException.
            throw FileSystemStatusException.fromCoreException(null, e);
        }
        // The result has the same length and order as the parsed array: the i-th IFilePatch
        // becomes the i-th UIFilePatch.
        FilePatch[] result = new FilePatch[parsePatch.length];
        for (int i = 0; i < parsePatch.length; i++) {
            IFilePatch filePatch = parsePatch[i];
            result[i] = new UIFilePatch(filePatch);
        }
        return result;
    }

}
