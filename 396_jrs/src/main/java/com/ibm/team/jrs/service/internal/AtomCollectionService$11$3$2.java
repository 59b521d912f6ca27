/*
 * Reports index changes for an entry content PUT, calling onCreate for the saved copy when the
 * captured entry is null and onUpdate from the old entry to the saved copy otherwise.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IJRSIndexEvent;
import com.ibm.team.jrs.service.IJRSIndexRecorder;

class AtomCollectionService$11$3$2 implements IJRSIndexEvent {
	public void registerIndexingChanges(IJRSIndexRecorder recorder) {
		if (this.entry == null) {
			recorder.onCreate(this.outer.saved);
		} else {
			recorder.onUpdate(this.entry, this.outer.saved);
		}
	}

	final AtomCollectionService$11$3 outer;
	private final Resource entry;

	AtomCollectionService$11$3$2(AtomCollectionService$11$3 outer, Resource resource) {
		this.outer = outer;
		this.entry = resource;
	}
}
