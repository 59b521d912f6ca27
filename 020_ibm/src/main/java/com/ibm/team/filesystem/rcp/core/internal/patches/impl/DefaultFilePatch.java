/*
 * Adapts an Eclipse compare file patch to the FilePatch type. Target contents are read through the
 * reader creator from DefaultFilePatchFactory. apply runs the patch with the configuration from
 * getDefaultConfiguration and wraps the outcome in a DefaultFilePatchResult. getHunks runs it
 * again with an unmodified configuration and returns the rejected hunks as DefaultHunk objects; it
 * is only for patches in which no hunk matched.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches.impl;

import com.ibm.team.filesystem.rcp.core.internal.patches.FilePatch;
import com.ibm.team.filesystem.rcp.core.internal.patches.FilePatchResult;
import com.ibm.team.filesystem.rcp.core.internal.patches.Hunk;

import org.eclipse.compare.patch.IFilePatch2;
import org.eclipse.compare.patch.IFilePatchResult;
import org.eclipse.compare.patch.IHunk;
import org.eclipse.compare.patch.PatchConfiguration;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class DefaultFilePatch extends FilePatch {
    IFilePatch2 filePatch;

    public DefaultFilePatch(IFilePatch2 filePatch) {
        this.filePatch = filePatch;
    }

    @Override
	public FilePatchResult apply(IStorage contents, IProgressMonitor monitor) {
        // Each call opens a new reader on the contents and applies the whole patch again; nothing
        // from earlier calls is kept.
        return new DefaultFilePatchResult(filePatch.apply(DefaultFilePatchFactory.asReaderCreator(contents), getDefaultConfiguration(), monitor));
    }

    private static PatchConfiguration getDefaultConfiguration() {
        // A new configuration is built on every call, so callers never share or change one
        // instance.
        PatchConfiguration patchConfiguration = new PatchConfiguration();
        // TODO: Rewrite to get this from the preference store or something?
		patchConfiguration.setFuzz(-1);
        return patchConfiguration;
    }

    @Override
	public IPath getTargetPath() {
        return filePatch.getTargetPath(getDefaultConfiguration());
    }

    @Override
	public Hunk[] getHunks(IStorage contents, IProgressMonitor monitor) {
        // This pass uses a plain configuration, not getDefaultConfiguration, so a patch that
        // matched under apply's fuzz setting can still come back here with no matches.
        IFilePatchResult result = filePatch.apply(DefaultFilePatchFactory.asReaderCreator(contents), new PatchConfiguration(), monitor);
        // Any matched hunk aborts the call, so callers must first see that the patch failed.
        if (result.hasMatches())
            throw new IllegalStateException("This method is only intended to be called for patches that fail");
        IHunk[] rejects = result.getRejects();
        // Reject order is kept, so hunks[i] wraps rejects[i]; no rejects gives an empty array.
        Hunk[] hunks = new Hunk[rejects.length];
        for (int i = 0; i < rejects.length; i++) {
            IHunk hunk = rejects[i];
            hunks[i] = new DefaultHunk(hunk);
        }
        return hunks;
    }
}
