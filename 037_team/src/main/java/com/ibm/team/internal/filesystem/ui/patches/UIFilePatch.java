/*
 * Adapts the Eclipse compare IFilePatch to the FilePatch type. Applying and target lookup use a
 * configuration with fuzz set to -1. Results and rejected hunks are wrapped in UIFilePatchResult
 * and UIHunk, so callers see only FilePatch types.
 */
package com.ibm.team.internal.filesystem.ui.patches;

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

/**
 * Adapter that turns an Eclipse specific filePatch into a UI independent one
 * 
 */
public class UIFilePatch extends FilePatch {

    /**
     * The wrapped patch; every method delegates to it.
     */
    IFilePatch filePatch;

    public UIFilePatch(IFilePatch filePatch) {
        this.filePatch = filePatch;
    }

    @Override
    public FilePatchResult apply(IStorage contents, IProgressMonitor monitor) {
        return new UIFilePatchResult(filePatch.apply(contents, getDefaultConfiguration(), monitor));
    }

    /**
     * A new configuration is built on each call, so apply and getTargetPath never share a mutable
     * object.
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

    @Override
    public Hunk[] getHunks(IStorage contents, IProgressMonitor monitor) {
        // Unlike apply, this uses a plain PatchConfiguration. It throws if any hunk matches, so it
        // suits only patches that fail, and it returns every reject wrapped in a UIHunk.
        IFilePatchResult result = filePatch.apply(contents, new PatchConfiguration(), monitor);
        if (result.hasMatches())
            throw new IllegalStateException("This method is only intended to be called for patches that fail"); //$NON-NLS-1$
        IHunk[] rejects = result.getRejects();
        Hunk[] hunks = new Hunk[rejects.length];
        for (int i = 0; i < rejects.length; i++) {
            IHunk hunk = rejects[i];
            hunks[i] = new UIHunk(hunk);
        }
        return hunks;
    }

}
