/*
 * Records a collection PUT with the change-event recorder, reading the saved resources from the
 * CollectionPutAction at record time, so that action's perform must already have run. A null
 * original collection is recorded as a create. Otherwise the collection, and the entry when one
 * was given, are recorded as updates that pair the old resource with the saved one.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jrs.internal.AtomCollection;
import com.ibm.team.jrs.internal.AtomEntry;
import com.ibm.team.jrs.service.IJRSChangeEvent;
import com.ibm.team.jrs.service.IJRSChangeEventRecorder;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Encapsulates a change event.
 * @see IJRSChangeEvent
 */
final class CollectionPutChangeEvent implements IJRSChangeEvent {
    final CollectionPutAction action;
    private final AtomCollection collection;
    private final AtomEntry entry;

    CollectionPutChangeEvent(CollectionPutAction action, AtomCollection collection, AtomEntry entry) {
        this.action = action;
        this.collection = collection;
        this.entry = entry;
    }

    /**
     * @see IJRSChangeEvent#recordChanges(IJRSChangeEventRecorder)
     */
    public void recordChanges(IJRSChangeEventRecorder recorder) throws TeamRepositoryException {
        if (collection == null) {
            // In this create case only the saved collection is recorded, even when an entry was
            // passed to the action.
            recorder.recordChangeForPUTC(action.savedCollection, action.enclosing.userId, action.enclosing.projectId);
        } else {
            recorder.recordChangeForPUTU(collection, action.savedCollection, action.enclosing.userId, action.enclosing.projectId);
            if (entry != null) {
                // action.savedEntry is null here if the action was given no parent, because then
                // perform skips the entry save.
                recorder.recordChangeForPUTU(entry, action.savedEntry, action.enclosing.userId, action.enclosing.projectId);
            }
        }
    }
}
