package com.ibm.team.jrs.service;

import com.ibm.team.jrs.internal.Resource;

/**
 * This interface defines a common logging API that the indexing queue implements.
 * After an event has been received e.g. (HTTP request) for an indexing operation,
 * and during commit, a change logger is obtained (from the indexer service) and is
 * used for logging all the changes that occurred during the event execution.
 * This change logger is then registered with the indexing event using
 * registerIndexingChanges(IJRSIndexRecorder logger) so that the event can log
 * all the changes.
 *
 */
public interface IJRSIndexRecorder {

    /**
     * This method should be called to inform the registering object that a change has occurred
     * that should be logged for later indexing.
     *
     * @param resource
     */
    public void onCreate(Resource resource);

    /**
     * This method should be called to inform the registering object that a change has occurred
     * that should be logged for later indexing.
     *
     * @param originalResource
     * @param modifiedResource
     */
    public void onUpdate(Resource originalResource, Resource modifiedResource);

    /**
     * This method should be called to inform the registering object that a change has occurred
     * that should be logged for later indexing.
     *
     * @param resource
     */
    public void onDelete(Resource resource);
}
