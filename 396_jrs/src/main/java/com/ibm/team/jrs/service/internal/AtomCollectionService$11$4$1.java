/*
 * Reports two change events for a media PUT: an update from the pre-PUT media resource to its
 * saved copy, then an update from the linked entry to the entry copy the enclosing action saved
 * after it. Both saved copies come from the enclosing action, so perform must have run first.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jrs.internal.AtomEntry;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IJRSChangeEvent;
import com.ibm.team.jrs.service.IJRSChangeEventRecorder;
import com.ibm.team.repository.common.TeamRepositoryException;

class AtomCollectionService$11$4$1 implements IJRSChangeEvent {
	public void recordChanges(IJRSChangeEventRecorder recorder) throws TeamRepositoryException {
		recorder.recordChangeForPUTU(this.resource, this.outer.saved, this.outer.outer.userId, this.outer.outer.projectId);
		recorder.recordChangeForPUTU(this.entry, this.outer.savedEntry, this.outer.outer.userId, this.outer.outer.projectId);
	}

	final AtomCollectionService$11$4 outer;
	private final Resource resource;
	private final AtomEntry entry;

	AtomCollectionService$11$4$1(AtomCollectionService$11$4 outer, Resource resource, AtomEntry entry) {
		this.outer = outer;
		this.resource = resource;
		this.entry = entry;
	}
}
