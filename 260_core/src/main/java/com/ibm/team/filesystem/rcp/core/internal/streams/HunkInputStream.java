/*
 * Adapts a Hunk into a stream provider that returns either the hunk's patched or its original
 * contents, chosen by a flag fixed in the constructor; equality and hashing combine the hunk with
 * that flag.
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
	
	public HunkInputStream(Hunk theHunk, boolean patched){
		this.hunk = theHunk;
		this.patched = patched;
	}

	/**
	 * The monitor is not used; each call asks the hunk afresh for the stream the flag selects.
	 */
	public InputStream getInputStream(IProgressMonitor monitor) throws IOException {
		if (patched){
			return hunk.getPatchedContents();
		}else{
			return hunk.getOriginalContents();
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((hunk == null) ? 0 : hunk.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false, so a null hunk
		// with patched true hashes to 31*31+1231 = 2192.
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
