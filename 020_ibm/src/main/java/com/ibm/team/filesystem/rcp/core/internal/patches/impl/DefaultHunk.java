/*
 * Adapts an Eclipse hunk to the Hunk type by passing each accessor to the wrapped hunk. Only
 * getCharset changes behaviour, rethrowing CoreException as FileSystemException.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches.impl;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.rcp.core.internal.patches.Hunk;

import java.io.InputStream;

import org.eclipse.compare.patch.IHunk;
import org.eclipse.core.runtime.CoreException;

public class DefaultHunk extends Hunk {
    private final IHunk hunk;

    public DefaultHunk(IHunk hunk) {
        this.hunk = hunk;
    }

    @Override
	public String getCharset() throws FileSystemException {
        try {
            return hunk.getCharset();
        } catch (CoreException e) {
            // Callers of Hunk deal only with FileSystemException, not with Eclipse's
            // CoreException.
            throw FileSystemStatusException.fromCoreException(null, e);
        }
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
