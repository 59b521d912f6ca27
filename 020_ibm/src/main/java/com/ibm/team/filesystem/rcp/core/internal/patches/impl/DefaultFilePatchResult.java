/*
 * Wraps Eclipse's patch result so callers see the FilePatchResult type. Most methods pass straight
 * to the wrapped result. getCharset turns CoreException into FileSystemException, and getRejects
 * wraps each rejected hunk in a DefaultHunk.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches.impl;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.rcp.core.internal.patches.FilePatchResult;
import com.ibm.team.filesystem.rcp.core.internal.patches.Hunk;

import java.io.InputStream;

import org.eclipse.compare.patch.IFilePatchResult;
import org.eclipse.compare.patch.IHunk;
import org.eclipse.core.runtime.CoreException;

public class DefaultFilePatchResult extends FilePatchResult {
    private final IFilePatchResult result;

    public DefaultFilePatchResult(IFilePatchResult result) {
        this.result = result;
    }

    @Override
	public String getCharset() throws FileSystemException {
        try {
            return result.getCharset();
        } catch (CoreException e) {
            // Only the exception type changes; the cause stays the original CoreException.
            throw FileSystemStatusException.fromCoreException(null, e);
        }
    }

    @Override
	public InputStream getOriginalContents() {
        return result.getOriginalContents();
    }

    @Override
	public InputStream getPatchedContents() {
        return result.getPatchedContents();
    }

    @Override
	public Hunk[] getRejects() {
        IHunk[] rejects = result.getRejects();
        // A new array of new wrappers is built on every call, keeping the library's reject order;
        // no rejects gives an empty array.
        Hunk[] hunks = new Hunk[rejects.length];
        for (int i = 0; i < rejects.length; i++) {
            IHunk hunk = rejects[i];
            hunks[i] = new DefaultHunk(hunk);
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
