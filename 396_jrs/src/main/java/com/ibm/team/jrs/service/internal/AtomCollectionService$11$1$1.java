/*
 * Reports change events for a collection PUT. Each pre-PUT object captured at construction is
 * paired with the saved copy that the enclosing action stores during perform, so recordChanges
 * must run after perform.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jrs.internal.AtomCollection;
import com.ibm.team.jrs.internal.AtomEntry;
import com.ibm.team.jrs.service.IJRSChangeEvent;
import com.ibm.team.jrs.service.IJRSChangeEventRecorder;
import com.ibm.team.repository.common.TeamRepositoryException;

class AtomCollectionService$11$1$1 implements IJRSChangeEvent {
	public void recordChanges(IJRSChangeEventRecorder recorder) throws TeamRepositoryException {
		// A null collection means nothing existed at the URI, so only the creation of the saved
		// collection is recorded.
		if (this.collection == null) {
			recorder.recordChangeForPUTC(this.outer.savedCollection, this.outer.outer.userId, this.outer.outer.projectId);
		} else {
			recorder.recordChangeForPUTU(this.collection, this.outer.savedCollection, this.outer.outer.userId, this.outer.outer.projectId);
			// The entry update is recorded only when an entry was passed in. It reads savedEntry
			// from the enclosing action.
			if (this.entry != null) {
				recorder.recordChangeForPUTU(this.entry, this.outer.savedEntry, this.outer.outer.userId, this.outer.outer.projectId);
			}
		}
	}

	final AtomCollectionService$11$1 outer;
	private final AtomCollection collection;
	private final AtomEntry entry;

	AtomCollectionService$11$1$1(AtomCollectionService$11$1 outer, AtomCollection collection, AtomEntry entry) {
		this.outer = outer;
		this.collection = collection;
		this.entry = entry;
	}
}
