/*
 * Wraps an Eclipse compare IHunk so that rejected hunks can be handled as this code's Hunk type;
 * each getter delegates to the wrapped hunk unchanged, including the CoreException that getCharset
 * may throw.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches.impl;

import com.ibm.team.filesystem.rcp.core.internal.patches.Hunk;

import java.io.InputStream;

import org.eclipse.compare.patch.IHunk;
import org.eclipse.core.runtime.CoreException;

public class DefaultHunk extends Hunk {

    private final IHunk hunk;

    public DefaultHunk(final IHunk hunk) {
        super();
        this.hunk= hunk;
    }

    @Override
    public String getCharset() throws CoreException {
        return hunk.getCharset();
    }

    @Override
    public String getLabel() {
        return hunk.getLabel();
    }

    @Override
    public InputStream getOriginalContents() {
        return hunk.getOriginalContents();
    }

    @Override
    public InputStream getPatchedContents() {
        return hunk.getPatchedContents();
    }

    @Override
    public int getStartPosition() {
        return hunk.getStartPosition();
    }

}
