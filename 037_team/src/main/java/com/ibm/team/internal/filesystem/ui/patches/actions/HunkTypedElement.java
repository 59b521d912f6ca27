/*
 * Presents one hunk as a compare element, so the same hunk can be shown in either its original or
 * its patched form. The name comes from the hunk's label, the content type from the file's
 * extension, the charset from the hunk, and adapter lookups are passed on to the hunk.
 */
package com.ibm.team.internal.filesystem.ui.patches.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.rcp.core.internal.patches.Hunk;
import com.ibm.team.foundation.common.util.Adapters;

import java.io.InputStream;

import org.eclipse.compare.IEncodedStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.graphics.Image;

/**
 * This is a typed element for comparing a hunk against either the before or
 * after state.
 */
public class HunkTypedElement implements ITypedElement, IEncodedStreamContentAccessor, IAdaptable {
    private final Hunk hunk;
    /**
     * True makes getContents return the patched text; false returns the original text.
     */
    private final boolean afterState;
    /**
     * Used only to derive the content type in getType.
     */
    private final ILocation filename;

    public HunkTypedElement(ILocation filename,
            Hunk hunk, boolean afterState) {
        this.filename = filename;
        this.hunk = hunk;
        this.afterState = afterState;
    }

    public Image getImage() {
        return null;
    }

    public String getName() {
        return hunk.getLabel();
    }

    /**
     * Returns the text after the last dot: "Foo.java" gives "java", "a.tar.gz" gives "gz", "a."
     * gives an empty string, and a name with no dot gives null.
     */
    public String getType() {
        String name = filename.getName();
        int index = name.lastIndexOf('.');
        if(index == -1) return null;
        return name.substring(index + 1);
    }

    /**
     * A FileSystemException from the hunk is rethrown as a CoreException that carries the
     * equivalent status.
     */
    public String getCharset() throws CoreException {
        try {
            return hunk.getCharset();
        } catch (FileSystemException e) {
            throw new CoreException(FileSystemStatusUtil.getStatusFor(e));
        }
    }

    public InputStream getContents() throws CoreException {
        if(afterState) return hunk.getPatchedContents();
        return hunk.getOriginalContents();
    }

    public Object getAdapter(Class adapter) {
        return Adapters.getAdapter(hunk, adapter);
    }

}
