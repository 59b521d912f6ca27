/*
 * Reports index changes for the same collection PUT in the same way as the change events. It calls
 * onCreate for the saved collection when none existed before, and otherwise onUpdate for the
 * collection and any entry, using the saved copies held by the enclosing action.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jrs.internal.AtomCollection;
import com.ibm.team.jrs.internal.AtomEntry;
import com.ibm.team.jrs.service.IJRSIndexEvent;
import com.ibm.team.jrs.service.IJRSIndexRecorder;

class AtomCollectionService$11$1$2 implements IJRSIndexEvent {
	public void registerIndexingChanges(IJRSIndexRecorder recorder) {
		if (this.collection == null) {
			recorder.onCreate(this.outer.savedCollection);
		} else {
			recorder.onUpdate(this.collection, this.outer.savedCollection);
			if (this.entry != null) {
				recorder.onUpdate(this.entry, this.outer.savedEntry);
			}
		}
	}

	final AtomCollectionService$11$1 outer;
	private final AtomCollection collection;
	private final AtomEntry entry;

	AtomCollectionService$11$1$2(AtomCollectionService$11$1 outer, AtomCollection collection, AtomEntry entry) {
		this.outer = outer;
		this.collection = collection;
		this.entry = entry;
	}
}
