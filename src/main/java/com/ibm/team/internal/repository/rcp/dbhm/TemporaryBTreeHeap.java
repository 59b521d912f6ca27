package com.ibm.team.internal.repository.rcp.dbhm;

import java.io.File;
import java.io.IOException;

/**
 * A B-tree heap that gets deleted (cleaned up) when finalize is called (at latest, on VM termination). Use for creating temporary heaps.
 * 
 */
public class TemporaryBTreeHeap extends BTreeHeap {
	public TemporaryBTreeHeap() throws IOException {
		File f = File.createTempFile("heap", null); //$NON-NLS-1$
		// deleteOnExit removes the file if finalize never runs. finalize deletes it sooner.
		f.deleteOnExit();
		init(f);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// raf is null if init did not get as far as opening the file.
		if (raf != null) {
			raf.getFn().delete();
		}
	}
}
