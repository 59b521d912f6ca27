package com.ibm.team.jrs.service;

import com.ibm.team.jrs.IIndexEntryHandle;
import com.ibm.team.jrs.internal.Resource;

import java.util.List;

/**
 * This interface provides ways to record a set of changes to be indexed.
 *
 */
public interface IJRSIndexingService {

    /**
     * Called to flag that a creation event has occurred ( after commit ).
     *
     * @param resource that is being created
     */
    public void onPostCreate(Resource resource);

    /**
     * Called to flag that a creation event has occurred ( after commit ).
     *
     * @param resource that is being created
     * @param entries the created indexing entries to be committed
     */
    public void onPostCreateChangeEvent(Resource resource, List<IIndexEntryHandle> entries);

    /**
     * Called to flag that an update event is pending.
     * @param resource that is being updated
     */
    public void onPreUpdate(Resource resource);

    /**
     * Called to flag that an update event has occurred ( after commit ).
     * @param resource that is being updated
     */
    public void onPostUpdate(Resource resource);

    /**
     * Called to flag that a deletion event is pending.
     *
     * @param resource that is being deleted
     */
    public void onPreDelete(Resource resource);

    /**
     * Called to flag that a dependent has been added ( after commit ).
     *
     * @param resource that is being reindexed
     * @param dependent that is being added
     */
    public void onPostAddDependent(Resource resource, Resource dependent);

    /**
     * Called to flag that a resource should be reindexed.
     *
     * @param resource that is being reindexed
     */
    public void onReindex(Resource resource);

    /**
     * Called to accept an indexing event and to do any pre-processing of the event before
     * returning control to the caller.
     * @param indexEvent
     */
    public void accept(IJRSIndexEvent indexEvent);
}
