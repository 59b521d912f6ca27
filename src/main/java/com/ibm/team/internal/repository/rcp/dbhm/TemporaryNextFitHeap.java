package com.ibm.team.internal.repository.rcp.dbhm;

import com.ibm.team.internal.repository.rcp.util.RAFWrapper;

import java.io.File;
import java.io.IOException;

/**
 * A NextFitHeap heap that gets deleted (cleaned up) when finalized. Use for creating temporary heaps.
 */
public class TemporaryNextFitHeap extends NextFitHeap {
	public TemporaryNextFitHeap() throws IOException {
		File f = File.createTempFile("heap", null); //$NON-NLS-1$
		// deleteOnExit covers the case where finalize never runs. finalize deletes the file
		// earlier.
		f.deleteOnExit();
		raf = new RAFWrapper(f, "rw"); //$NON-NLS-1$
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Deletes the file after the superclass finalizer has run.
		if (raf != null) {
			raf.getFn().delete();
		}
	}
}
