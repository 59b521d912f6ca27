/*
 * Wraps an Eclipse compare IFilePatchResult as a FilePatchResult. Contents, charset and
 * match/reject flags are read from the wrapped result on every call, and rejected hunks are
 * wrapped in UIHunk.
 */
package com.ibm.team.internal.filesystem.ui.patches;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.rcp.core.internal.patches.FilePatchResult;
import com.ibm.team.filesystem.rcp.core.internal.patches.Hunk;

import java.io.InputStream;

import org.eclipse.compare.patch.IFilePatchResult;
import org.eclipse.compare.patch.IHunk;
import org.eclipse.core.runtime.CoreException;

public class UIFilePatchResult extends FilePatchResult {

    private final IFilePatchResult result;

    public UIFilePatchResult(IFilePatchResult result) {
        this.result = result;
    }

    @Override
    public String getCharset() throws FileSystemException {
        // A CoreException while reading the charset is turned into a FileSystemStatusException, so
        // callers only deal with FileSystemException.
        try {
            return this.result.getCharset();
        } catch (CoreException e) {
            throw FileSystemStatusException.fromCoreException(null, e);
        }
    }

    @Override
    public InputStream getOriginalContents() {
        return this.result.getOriginalContents();
    }

    @Override
    public InputStream getPatchedContents() {
        return this.result.getPatchedContents();
    }

    @Override
    public Hunk[] getRejects() {
        // Each call builds a new array of new UIHunk wrappers in the same order as the wrapped
        // rejects.
        IHunk[] rejects = result.getRejects();
        Hunk[] hunks = new Hunk[rejects.length];
        for (int i = 0; i < rejects.length; i++) {
            IHunk hunk = rejects[i];
            hunks[i] = new UIHunk(hunk);
        }
        return hunks;
    }

    @Override
    public boolean hasMatches() {
        return result.hasMatches();
    }

    @Override
    public boolean hasRejects() {
        return result.hasRejects();
    }

}
