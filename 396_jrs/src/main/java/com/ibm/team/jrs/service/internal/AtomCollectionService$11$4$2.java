/*
 * Reports index changes for a media PUT, registering only the update from the pre-PUT media
 * resource to its saved copy; the linked entry is not passed to the index recorder.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IJRSIndexEvent;
import com.ibm.team.jrs.service.IJRSIndexRecorder;

class AtomCollectionService$11$4$2 implements IJRSIndexEvent {
	public void registerIndexingChanges(IJRSIndexRecorder recorder) {
		recorder.onUpdate(this.resource, this.outer.saved);
	}

	final AtomCollectionService$11$4 outer;
	private final Resource resource;

	AtomCollectionService$11$4$2(AtomCollectionService$11$4 outer, Resource resource) {
		this.outer = outer;
		this.resource = resource;
	}
}
