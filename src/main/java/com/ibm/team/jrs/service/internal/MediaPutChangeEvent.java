/*
 * Records a media PUT as two updates: the old media resource to action.saved, and the entry to
 * action.savedEntry. Unlike the entry and collection events, it has no create case. Both saved
 * values are read from the action when this runs, so perform must have completed; the matching
 * index event reports only the media resource.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jrs.internal.AtomEntry;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IJRSChangeEvent;
import com.ibm.team.jrs.service.IJRSChangeEventRecorder;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Encapsulates a change event.
 * @see IJRSChangeEvent
 */
final class MediaPutChangeEvent implements IJRSChangeEvent {
    final MediaPutAction action;
    private final Resource resource;
    private final AtomEntry entry;

    MediaPutChangeEvent(MediaPutAction action, Resource resource, AtomEntry entry) {
        this.action = action;
        this.resource = resource;
        this.entry = entry;
    }

    /**
     * @see IJRSChangeEvent#recordChanges(IJRSChangeEventRecorder)
     */
    public void recordChanges(IJRSChangeEventRecorder recorder) throws TeamRepositoryException {
        recorder.recordChangeForPUTU(resource, action.saved, action.enclosing.userId, action.enclosing.projectId);
        recorder.recordChangeForPUTU(entry, action.savedEntry, action.enclosing.userId, action.enclosing.projectId);
    }
}
