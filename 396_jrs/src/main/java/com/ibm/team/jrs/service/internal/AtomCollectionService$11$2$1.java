/*
 * Reports change events for an entry PUT by comparing the pre-PUT resource with the saved copy
 * that the enclosing action stores in perform. A null resource yields a creation event for the
 * saved copy; otherwise it yields an update from the old resource to the saved copy.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IJRSChangeEvent;
import com.ibm.team.jrs.service.IJRSChangeEventRecorder;
import com.ibm.team.repository.common.TeamRepositoryException;

class AtomCollectionService$11$2$1 implements IJRSChangeEvent {
	public void recordChanges(IJRSChangeEventRecorder recorder) throws TeamRepositoryException {
		if (this.resource == null) {
			recorder.recordChangeForPUTC(this.outer.saved, this.outer.outer.userId, this.outer.outer.projectId);
		} else {
			recorder.recordChangeForPUTU(this.resource, this.outer.saved, this.outer.outer.userId, this.outer.outer.projectId);
		}
	}

	final AtomCollectionService$11$2 outer;
	private final Resource resource;

	AtomCollectionService$11$2$1(AtomCollectionService$11$2 outer, Resource resource) {
		this.outer = outer;
		this.resource = resource;
	}
}
