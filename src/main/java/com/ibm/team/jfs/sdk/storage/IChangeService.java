package com.ibm.team.jfs.sdk.storage;

import com.ibm.team.jfs.sdk.common.JfsException;

import java.util.List;

/**
 * API for managing changes to resources.
 */
public interface IChangeService extends IDeprecatedChangeService {
    /**
     * Creates a new change.
     *
     * @return the ID of the new change
     */
    String newChange();

    /**
     * Passes the resources changed in the given change to the collector.
     *
     * @param changeId   ID of the change
     * @param collector  callback for each changed resource
     * @param options    storage options
     * @throws JfsException errors during processing
     * @see IDeprecatedChangeService#findChangedResources(String, IChangeCollector)
     */
    void collectChangedResources(String changeId, IChangeCollector collector, StorageOptions options) throws JfsException;

    /**
     * Fetches a resource in the context of a change.
     *
     * @param changeId   ID of the change
     * @param uri        URI of the resource
     * @param branchUri  URI of the branch
     * @param options    storage options
     * @return the resource
     * @throws JfsException errors during retrieval
     */
    IResource fetchResourceInChange(String changeId, String uri, String branchUri, StorageOptions options) throws JfsException;

    /**
     * Retrieves a list of resources in a change.
     *
     * @param changeId    ID of the change
     * @param parameters  the resources to retrieve
     * @param options     storage options
     * @return the resources
     * @throws JfsException errors during retrieval
     */
    List<IResource> bulkRetrieveResourcesInChange(String changeId, List<ResourceInfo> parameters, StorageOptions options) throws JfsException;

    /**
     * Discards the change of a single resource.
     *
     * @param changeId   ID of the change
     * @param uri        URI of the resource
     * @param branchUri  URI of the branch
     * @param options    storage options
     * @throws JfsException errors during discard
     */
    void discardChangedResource(String changeId, String uri, String branchUri,  StorageOptions options) throws JfsException;

    /**
     * Commits the given change.
     *
     * @param changeId  ID of the change to commit
     * @param options   storage options
     * @throws JfsException errors during commit
     */
    void commit(String changeId, StorageOptions options) throws JfsException;

   /**
    * Discards the given change.
    *
    * @param changeId  ID of the change to discard
    * @param options   storage options
    * @throws JfsException errors during discard
     */
    void discard(String changeId, StorageOptions options) throws JfsException;
}
