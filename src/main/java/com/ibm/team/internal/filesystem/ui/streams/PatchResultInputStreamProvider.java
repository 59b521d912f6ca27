package com.ibm.team.internal.filesystem.ui.streams;

import com.ibm.team.repository.common.utils.IInputStreamProvider;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.compare.patch.IFilePatchResult;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Provides input streams from a patch result, allows the caller to choose
 * whether to get the original contents or the patched contents from the result.
 */
public class PatchResultInputStreamProvider implements IInputStreamProvider {

    private IFilePatchResult patchResult;
    private boolean patched;

    /**
     * Construct a new patch result input stream.
     * @param patchResult may not be null
     * @param patched true to wrap the patched result; otherwise wraps the original results.
     */
    public PatchResultInputStreamProvider(IFilePatchResult patchResult, boolean patched) {
        this.patchResult = patchResult;
        this.patched = patched;
    }

    /**
     * The side is chosen on every call, and each call goes back to the patch result. The monitor
     * is ignored.
     */
    public InputStream getInputStream(IProgressMonitor monitor) throws IOException {
        if (patched) {
            return patchResult.getPatchedContents();
        } else {
            return patchResult.getOriginalContents();
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null result is tolerated here and in equals, even though the constructor documents it
        // as non-null.
        result = prime * result + ((patchResult == null) ? 0 : patchResult.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = prime * result + (patched ? 1231 : 1237);
        return result;
    }

    /**
     * Equal when both wrap an equal result for the same side. The getClass test keeps subclasses
     * unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PatchResultInputStreamProvider other = (PatchResultInputStreamProvider) obj;
        if (patchResult == null) {
            if (other.patchResult != null)
                return false;
        } else if (!patchResult.equals(other.patchResult))
            return false;
        if (patched != other.patched)
            return false;
        return true;
    }


}
