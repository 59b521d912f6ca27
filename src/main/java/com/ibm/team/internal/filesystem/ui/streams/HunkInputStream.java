package com.ibm.team.internal.filesystem.ui.streams;

import com.ibm.team.repository.common.utils.IInputStreamProvider;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.compare.patch.IHunk;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Input stream provider for the contents of a hunk.
 * Can choose to either patched or unpatched files.
 */
public class HunkInputStream implements IInputStreamProvider {

    private IHunk hunk;
    private boolean patched;

    /**
     * Construct a new hunk input stream wrapper.
     * @param theHunk hunk to get input streams from
     * @param patched get the patched contents if true;
     *  otherwise get the original contents.
     */
    public HunkInputStream(IHunk theHunk, boolean patched) {
        super();
        hunk = theHunk;
        this.patched = patched;
    }

    /**
     * The side is chosen on every call, so each stream comes fresh from the hunk. The monitor is
     * ignored.
     */
    public InputStream getInputStream(IProgressMonitor monitor) throws IOException {
        if (patched) {
            return hunk.getPatchedContents();
        } else {
            return hunk.getOriginalContents();
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((hunk == null) ? 0 : hunk.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = prime * result + (patched ? 1231 : 1237);
        return result;
    }

    /**
     * Equal when both wrap an equal hunk for the same side. The getClass test keeps subclasses
     * unequal. This matches hashCode, so instances work as map keys.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        HunkInputStream other = (HunkInputStream) obj;
        if (hunk == null) {
            if (other.hunk != null)
                return false;
        } else if (!hunk.equals(other.hunk))
            return false;
        if (patched != other.patched)
            return false;
        return true;
    }


}
