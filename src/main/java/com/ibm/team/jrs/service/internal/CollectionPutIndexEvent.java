/*
 * Tells the index recorder what a collection PUT changed, branching the same way as the change
 * event. It calls onCreate for the saved collection when none existed, and otherwise onUpdate from
 * old to saved for the collection and, when given, its entry. Saved values are read from the
 * action when this runs, so perform must come first.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jrs.internal.AtomCollection;
import com.ibm.team.jrs.internal.AtomEntry;
import com.ibm.team.jrs.service.IJRSIndexEvent;
import com.ibm.team.jrs.service.IJRSIndexRecorder;

/**
 * Encapsulates an index event that happens to an Collection.
 * @see IJRSIndexEvent
 */
final class CollectionPutIndexEvent implements IJRSIndexEvent {
    final CollectionPutAction action;
    private final AtomCollection collection;
    private final AtomEntry entry;

    CollectionPutIndexEvent(CollectionPutAction action, AtomCollection collection, AtomEntry entry) {
        this.action = action;
        this.collection = collection;
        this.entry = entry;
    }

    /**
     * @see IJRSIndexEvent#registerIndexingChanges(IJRSIndexRecorder)
     */
    public void registerIndexingChanges(IJRSIndexRecorder recorder) {
        if (collection == null) {
            // Only the collection is indexed in the create case.
            recorder.onCreate(action.savedCollection);
        } else {
            recorder.onUpdate(collection, action.savedCollection);
            if (entry != null) {
                recorder.onUpdate(entry, action.savedEntry);
            }
        }
    }
}
