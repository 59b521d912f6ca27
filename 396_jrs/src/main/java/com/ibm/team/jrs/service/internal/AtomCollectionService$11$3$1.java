/*
 * Reports change events for a PUT that replaces only an entry's content. It records a creation of
 * the saved copy when the captured entry is null, and otherwise an update from that entry to the
 * saved copy held by the enclosing action.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IJRSChangeEvent;
import com.ibm.team.jrs.service.IJRSChangeEventRecorder;
import com.ibm.team.repository.common.TeamRepositoryException;

class AtomCollectionService$11$3$1 implements IJRSChangeEvent {
	public void recordChanges(IJRSChangeEventRecorder recorder) throws TeamRepositoryException {
		if (this.entry == null) {
			recorder.recordChangeForPUTC(this.outer.saved, this.outer.outer.userId, this.outer.outer.projectId);
		} else {
			recorder.recordChangeForPUTU(this.entry, this.outer.saved, this.outer.outer.userId, this.outer.outer.projectId);
		}
	}

	final AtomCollectionService$11$3 outer;
	private final Resource entry;

	AtomCollectionService$11$3$1(AtomCollectionService$11$3 outer, Resource resource) {
		this.outer = outer;
		this.entry = resource;
	}
}
