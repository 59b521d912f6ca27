/*
 * Reports index changes for an entry PUT: onCreate for the saved copy when no resource existed
 * before, otherwise onUpdate from the pre-PUT resource to the saved copy held by the enclosing
 * action.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IJRSIndexEvent;
import com.ibm.team.jrs.service.IJRSIndexRecorder;

class AtomCollectionService$11$2$2 implements IJRSIndexEvent {
	public void registerIndexingChanges(IJRSIndexRecorder recorder) {
		if (this.resource == null) {
			recorder.onCreate(this.outer.saved);
		} else {
			recorder.onUpdate(this.resource, this.outer.saved);
		}
	}

	final AtomCollectionService$11$2 outer;
	private final Resource resource;

	AtomCollectionService$11$2$2(AtomCollectionService$11$2 outer, Resource resource) {
		this.outer = outer;
		this.resource = resource;
	}
}
