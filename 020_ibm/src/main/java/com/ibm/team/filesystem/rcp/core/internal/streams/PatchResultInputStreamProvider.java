/*
 * Serves either the original or the patched contents of a file patch result as a stream, chosen by
 * a flag set at construction. hashCode and equals both combine the result with the flag. As a
 * result, the original-side and patched-side providers for one result are never equal, while two
 * providers for equal results with the same flag are.
 */
package com.ibm.team.filesystem.rcp.core.internal.streams;

import com.ibm.team.filesystem.rcp.core.internal.patches.FilePatchResult;
import com.ibm.team.repository.common.utils.IInputStreamProvider;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Provides InputStream to either the original or patched contents of the
 * {@link FilePatchResult}
 */
public class PatchResultInputStreamProvider implements IInputStreamProvider {

    private FilePatchResult patchResult;
    private boolean patched;

    /**
     * Constructor.
     * 
     * @param patchResult
     *            the FilePatchResult providing the contents of the
     *            {@link InputStream}
     * @param patched
     *            true use the patched results; false use the original contents.
     */
    public PatchResultInputStreamProvider(FilePatchResult patchResult, boolean patched) {
        this.patchResult = patchResult;
        this.patched = patched;
    }

    /**
     * The monitor goes unused. Each call forwards to the result's accessor, so a null patch result
     * only fails here, with a NullPointerException.
     */
    public InputStream getInputStream(IProgressMonitor monitor) throws IOException {
        if (this.patched) {
            return this.patchResult.getPatchedContents();
        }
        return this.patchResult.getOriginalContents();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.patchResult == null) ? 0 : this.patchResult.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false. Example: a result
        // hash of 5 with patched false gives 31*(31*1+5)+1237 = 2353.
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
        PatchResultInputStreamProvider other = (PatchResultInputStreamProvider) obj;
        // A null result is tested first, so two null results with equal flags still compare equal
        // without calling equals on null.
        if (this.patchResult == null) {
            if (other.patchResult != null)
                return false;
        } else if (!this.patchResult.equals(other.patchResult))
            return false;
        // The flag is compared last, after the results match.
        if (this.patched != other.patched)
            return false;
        return true;
    }

}
