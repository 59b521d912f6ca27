/*
 * Wraps an Eclipse compare IFilePatchResult and passes each query straight through to it, turning
 * rejected hunks into DefaultHunk.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches.impl;

import com.ibm.team.filesystem.rcp.core.internal.patches.FilePatchResult;
import com.ibm.team.filesystem.rcp.core.internal.patches.Hunk;

import java.io.InputStream;

import org.eclipse.compare.patch.IFilePatchResult;
import org.eclipse.compare.patch.IHunk;
import org.eclipse.core.runtime.CoreException;

public class DefaultFilePatchResult extends FilePatchResult {

    /**
     * Every getter reads from this result, which is fixed at construction.
     */
    private final IFilePatchResult result;

    public DefaultFilePatchResult(final IFilePatchResult result) {
        super();
        this.result= result;
    }

    @Override
    public String getCharset() throws CoreException {
        return result.getCharset();
    }

    @Override
    public InputStream getOriginalContents() {
        return result.getOriginalContents();
    }

    @Override
    public InputStream getPatchedContents() {
        return result.getPatchedContents();
    }

    /**
     * Builds a new wrapper array on each call, one DefaultHunk per reject in the same order, so
     * callers get new wrapper objects every time.
     */
    @Override
    public Hunk[] getRejects() {
        IHunk[] rejects = result.getRejects();
        Hunk[] hunks= new Hunk[rejects.length];
        for (int i = 0; i < rejects.length; i++) {
            IHunk hunk = rejects[i];
            hunks[i]= new DefaultHunk(hunk);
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
