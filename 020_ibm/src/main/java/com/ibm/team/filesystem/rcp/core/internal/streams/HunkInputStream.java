/*
 * Supplies either the original or the patched text of one hunk as a stream, with the choice fixed
 * by a flag at construction. Equality and hashing both use the hunk and the flag, so two providers
 * match only when they wrap equal hunks and read the same side of them.
 */
package com.ibm.team.filesystem.rcp.core.internal.streams;

import com.ibm.team.filesystem.rcp.core.internal.patches.Hunk;
import com.ibm.team.repository.common.utils.IInputStreamProvider;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;

public class HunkInputStream implements IInputStreamProvider {

    private Hunk hunk;
    private boolean patched;

    /**
     * @param theHunk
     *            the hunk that is the source of the stream.
     * @param patched
     *            true if the patched contents are in the input stream; false if the original contents
     */
    public HunkInputStream(Hunk theHunk, boolean patched) {
        this.hunk = theHunk;
        this.patched = patched;
    }

    /**
     * The monitor is ignored. Each call goes straight to the hunk's matching accessor, so a null
     * hunk fails here rather than at construction.
     */
    public InputStream getInputStream(IProgressMonitor monitor) throws IOException {
        if (patched) {
            return this.hunk.getPatchedContents();
        }
        return this.hunk.getOriginalContents();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null hunk counts as 0. For example, a null hunk with patched true gives
        // 31*(31*1+0)+1231 = 2192.
        result = prime * result + ((this.hunk == null) ? 0 : this.hunk.hashCode());
        result = prime * result + (this.patched ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        HunkInputStream other = (HunkInputStream) obj;
        // Null hunks are checked before equals is called. This means two providers with null hunks
        // and the same flag are equal, and no NullPointerException is thrown.
        if (this.hunk == null) {
            if (other.hunk != null)
                return false;
        } else if (!this.hunk.equals(other.hunk))
            return false;
        if (this.patched != other.patched)
            return false;
        return true;
    }

}
