/*
 * Records an entry-content PUT with the user and project from the enclosing operation. A null
 * entry is recorded as a create of the saved resource, and otherwise as an update from entry to
 * saved. action.saved is read when recordChanges runs, so the action's perform must have
 * completed.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IJRSChangeEvent;
import com.ibm.team.jrs.service.IJRSChangeEventRecorder;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Encapsulates a change event.
 * @see IJRSChangeEvent
 */
final class EntryContentPutChangeEvent implements IJRSChangeEvent {
    final EntryContentPutAction action;
    private final Resource entry;

    EntryContentPutChangeEvent(EntryContentPutAction action, Resource entry) {
        this.action = action;
        this.entry = entry;
    }

    /**
     * @see IJRSChangeEvent#recordChanges(IJRSChangeEventRecorder)
     */
    public void recordChanges(IJRSChangeEventRecorder recorder) throws TeamRepositoryException {
        if (entry == null) {
            recorder.recordChangeForPUTC(action.saved, action.enclosing.userId, action.enclosing.projectId);
        } else {
            recorder.recordChangeForPUTU(entry, action.saved, action.enclosing.userId, action.enclosing.projectId);
        }
    }
}
