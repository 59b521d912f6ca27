/*
 * Wraps a FilePatchResult as a stream provider that returns its patched or its original contents,
 * according to a flag fixed at construction. Providers compare and hash by the wrapped result and
 * the flag, so two providers over equal results with the same flag are equal.
 */
package com.ibm.team.filesystem.rcp.core.internal.streams;

import com.ibm.team.filesystem.rcp.core.internal.patches.FilePatchResult;
import com.ibm.team.repository.common.utils.IInputStreamProvider;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;

public class PatchResultInputStreamProvider implements IInputStreamProvider {
	private FilePatchResult patchResult;
	private boolean patched;
	
	public PatchResultInputStreamProvider(FilePatchResult patchResult, boolean patched){
		this.patchResult = patchResult;
		this.patched = patched;
	}

	/**
	 * The monitor argument is not used; the stream comes straight from the wrapped result on each
	 * call.
	 */
	public InputStream getInputStream(IProgressMonitor monitor) throws IOException {
		if (patched){
			return patchResult.getPatchedContents();
		}else{
			return patchResult.getOriginalContents();
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((patchResult == null) ? 0 : patchResult.hashCode());
		result = prime * result + (patched ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses getClass rather than instanceof, so a subclass instance never equals an instance of
		// this class.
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
