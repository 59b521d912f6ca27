package com.ibm.team.jrs.service;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * This interface defines a basic event used to initiate recording changes to be indexed.
 */
public interface IJRSChangeEvent {

    /**
     * Record all the changes that have occurred with this event.  This method is called lazily, when the event has
     * been processed and is ready for indexing.
     *
     * @param eventRecorder
     * @throws TeamRepositoryException
     */
    public void recordChanges(IJRSChangeEventRecorder eventRecorder)
        throws TeamRepositoryException;
}
