/*
 * Parses a patch from storage with the Eclipse compare PatchParser and wraps each parsed file
 * patch in a DefaultFilePatch, keeping the parser's order and count; a CoreException from parsing
 * reaches the caller.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches.impl;

import com.ibm.team.filesystem.rcp.core.internal.patches.FilePatch;
import com.ibm.team.filesystem.rcp.core.internal.patches.FilePatchFactory;

import org.eclipse.compare.patch.IFilePatch;
import org.eclipse.compare.patch.PatchParser;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;

public class DefaultFilePatchFactory extends FilePatchFactory {
    @Override
    public FilePatch[] parsePatch(final IStorage storage) throws CoreException {
        IFilePatch[] parsePatch = PatchParser.parsePatch(storage);
        FilePatch[] result = new FilePatch[parsePatch.length];
        for (int i = 0; i < parsePatch.length; i++) {
            IFilePatch filePatch = parsePatch[i];
            result[i] = new DefaultFilePatch(filePatch);
        }
        return result;
    }
}
