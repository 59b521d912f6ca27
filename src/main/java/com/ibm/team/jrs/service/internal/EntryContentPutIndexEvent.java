/*
 * Registers an entry-content PUT with the index recorder: onCreate of the saved resource when
 * entry is null, otherwise onUpdate from entry to saved. saved is read from the action at call
 * time, so perform must have run first.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IJRSIndexEvent;
import com.ibm.team.jrs.service.IJRSIndexRecorder;

/**
 * Encapsulates an index event that happens to an EntryContent.
 * @see IJRSIndexEvent
 */
final class EntryContentPutIndexEvent implements IJRSIndexEvent {
    final EntryContentPutAction action;
    private final Resource entry;

    EntryContentPutIndexEvent(EntryContentPutAction action, Resource entry) {
        this.action = action;
        this.entry = entry;
    }

    /**
     * @see IJRSIndexEvent#registerIndexingChanges(IJRSIndexRecorder)
     */
    public void registerIndexingChanges(IJRSIndexRecorder recorder) {
        if (entry == null) {
            recorder.onCreate(action.saved);
        } else {
            recorder.onUpdate(entry, action.saved);
        }
    }
}
