/*
 * Exposes either the patched or the original contents of a whole file patch result as a stream,
 * selected by a flag fixed at construction. It is built like the hunk provider, with equality and
 * hashing based on the result and the flag together. A provider for one side of a result is
 * therefore equal to any other provider for the same side of an equal result.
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
	
	public PatchResultInputStreamProvider(FilePatchResult patchResult, boolean patched) {
		this.patchResult = patchResult;
		this.patched = patched;
	}

	public InputStream getInputStream(IProgressMonitor monitor)
			throws IOException {
		// The monitor is not consulted; the stored flag alone picks the contents.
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
		// A null result contributes 0, so such providers still hash consistently with equals.
		result = prime * result
				+ ((patchResult == null) ? 0 : patchResult.hashCode());
		result = prime * result + (patched ? 1231 : 1237);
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
		// Two providers that both hold a null result are equal when their flags match.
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
