package com.ibm.team.filesystem.rcp.core.internal.patches;

import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;

/**
 * Outcome of applying a patch to one file: the original and patched contents, plus the hunks that
 * could not be applied.
 */
public abstract class FilePatchResult {
    public abstract InputStream getOriginalContents();
    
    public abstract InputStream getPatchedContents();
    
    /**
     * @return true if the patch resulted in at least one context match.
     */
    public abstract boolean hasMatches();
    
    public abstract boolean hasRejects();
    
    /**
     * @return a sequence of hunks that were rejected
     */
    public abstract Hunk[] getRejects();
    
    public abstract String getCharset() throws CoreException;
    
    /**
     * Passes the result's own charset through Hunk.getCharset.
     */
    public static String getCharset(FilePatchResult result) throws CoreException {
        return Hunk.getCharset(result.getCharset());
    }
}
