/*
 * Adapts a compare-framework IHunk to the Hunk type by forwarding each getter to the wrapped hunk.
 * It converts the CoreException thrown by the charset lookup into the file system's exception
 * type, and lets the wrapped hunk answer adapter requests.
 */
package com.ibm.team.internal.filesystem.ui.patches;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.rcp.core.internal.patches.Hunk;
import com.ibm.team.foundation.common.util.Adapters;

import java.io.InputStream;

import org.eclipse.compare.patch.IHunk;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;

public class UIHunk extends Hunk implements IAdaptable {
    private final IHunk hunk;

    public UIHunk(IHunk hunk) {
        this.hunk = hunk;
    }

    @Override
    public String getCharset() throws FileSystemException {
        try {
            return hunk.getCharset();
        } catch (CoreException e) {
            // The CoreException is converted so callers only have to handle the
            // FileSystemException that the overridden signature declares.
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
    
    public int getStartPosition() {
        return hunk.getStartPosition();
    }

    @Override
    public Object getAdapter(Class adapter) {
        // Adapter requests are answered by the wrapped hunk, not by this wrapper.
        return Adapters.getAdapter(hunk, adapter);
    }
}
