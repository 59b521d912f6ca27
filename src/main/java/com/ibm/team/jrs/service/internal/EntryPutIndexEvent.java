/*
 * Registers an entry PUT with the index recorder: onCreate of action.saved when there was no prior
 * resource, else onUpdate from the prior resource to action.saved. saved is read at call time, so
 * the action's perform must come first.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IJRSIndexEvent;
import com.ibm.team.jrs.service.IJRSIndexRecorder;

/**
 * Encapsulates an index event that happens to an entry.
 * @see IJRSIndexEvent
 */
final class EntryPutIndexEvent implements IJRSIndexEvent {
    final EntryPutAction action;
    private final Resource resource;

    EntryPutIndexEvent(EntryPutAction action, Resource resource) {
        this.action = action;
        this.resource = resource;
    }

    /**
     * @see IJRSIndexEvent#registerIndexingChanges(IJRSIndexRecorder)
     */
    public void registerIndexingChanges(IJRSIndexRecorder recorder) {
        if (resource == null) {
            recorder.onCreate(action.saved);
        } else {
            recorder.onUpdate(resource, action.saved);
        }
    }
}
