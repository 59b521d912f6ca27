package com.ibm.team.jrs.service.internal;

import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IJRSIndexEvent;
import com.ibm.team.jrs.service.IJRSIndexRecorder;

/**
 * Encapsulates an index event that happens to an Media entry.
 * @see IJRSIndexEvent
 */
final class MediaPutIndexEvent implements IJRSIndexEvent {
    final MediaPutAction action;
    private final Resource resource;

    MediaPutIndexEvent(MediaPutAction action, Resource resource) {
        this.action = action;
        this.resource = resource;
    }

    /**
     * @see IJRSIndexEvent#registerIndexingChanges(IJRSIndexRecorder)
     */
    public void registerIndexingChanges(IJRSIndexRecorder recorder) {
            // Only the media resource is reindexed. The entry saved alongside it produces no index
            // event here.
            recorder.onUpdate(resource, action.saved);
    }
}
