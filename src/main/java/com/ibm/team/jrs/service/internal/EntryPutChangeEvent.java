/*
 * Records an entry PUT, tagged with the operation's user and project. With no prior resource it
 * records a create of action.saved; otherwise it records an update from the old resource to
 * action.saved. An archived resource that perform counted as created is still recorded as an
 * update, since only null selects the create call.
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
final class EntryPutChangeEvent implements IJRSChangeEvent {
    final EntryPutAction action;
    private final Resource resource;

    EntryPutChangeEvent(EntryPutAction action, Resource resource) {
        this.action = action;
        this.resource = resource;
    }

    /**
     * @see IJRSChangeEvent#recordChanges(IJRSChangeEventRecorder)
     */
    public void recordChanges(IJRSChangeEventRecorder recorder) throws TeamRepositoryException {
        if (resource == null) {
            recorder.recordChangeForPUTC(action.saved, action.enclosing.userId, action.enclosing.projectId);
        } else {
            recorder.recordChangeForPUTU(resource, action.saved, action.enclosing.userId, action.enclosing.projectId);
        }
    }

}
