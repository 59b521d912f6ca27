/*
 * Adapts an Eclipse compare IFilePatch to this code's FilePatch type. apply returns a wrapped
 * DefaultFilePatchResult, and a failed patch can be broken into wrapped rejected hunks.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches.impl;

import com.ibm.team.filesystem.rcp.core.internal.patches.FilePatch;
import com.ibm.team.filesystem.rcp.core.internal.patches.FilePatchResult;
import com.ibm.team.filesystem.rcp.core.internal.patches.Hunk;

import org.eclipse.compare.patch.IFilePatch;
import org.eclipse.compare.patch.IFilePatchResult;
import org.eclipse.compare.patch.IHunk;
import org.eclipse.compare.patch.PatchConfiguration;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class DefaultFilePatch extends FilePatch {

    IFilePatch filePatch;

    public DefaultFilePatch(final IFilePatch filePatch) {
        this.filePatch = filePatch;
    }

    @Override
    public FilePatchResult apply(final IStorage contents, final IProgressMonitor monitor) {
        return new DefaultFilePatchResult(filePatch.apply(contents, getDefaultConfiguration(), monitor));
    }

    /**
     * apply and getTargetPath share this configuration, with fuzz set to -1; a new instance is
     * built on each call.
     */
    private static PatchConfiguration getDefaultConfiguration() {
        PatchConfiguration patchConfiguration = new PatchConfiguration();
        patchConfiguration.setFuzz(-1);
        return patchConfiguration;
    }

    @Override
    public IPath getTargetPath() {
        return filePatch.getTargetPath(getDefaultConfiguration());
    }

    /**
     * Precondition: the patch must match no hunk of contents, or IllegalStateException is thrown.
     * It re-applies with a plain PatchConfiguration, not the fuzz -1 one that apply uses, and
     * wraps each reject in order; for example, three rejected hunks give three DefaultHunks.
     */
    @Override
    public Hunk[] getHunks(final IStorage contents, final IProgressMonitor monitor) {
        IFilePatchResult result = filePatch.apply(contents, new PatchConfiguration(), monitor);
        if (result.hasMatches())
            throw new IllegalStateException("This method is only intended to be called for patches that fail"); //$NON-NLS-1$
        IHunk[] rejects = result.getRejects();
        Hunk[] hunks = new Hunk[rejects.length];
        for (int i = 0; i < rejects.length; i++) {
            IHunk hunk = rejects[i];
            hunks[i] = new DefaultHunk(hunk);
        }
        return hunks;
    }

}
