package com.ibm.team.jfs.sdk.storage;

import com.ibm.team.jfs.sdk.common.JfsException;

import java.util.List;

/**
 * Deprecated change operations.
 */
public interface IDeprecatedChangeService {
    
	/**
     * Fetches a resource in the context of a change.
     * @param changeSetId    ID of the change
     * @param uri            URI of the resource
     * @param branchUri      URI of the branch
     * 
     * @return the resource
     * 
     * @throws JfsException errors during retrieval
     */
    IResource fetchInChange(String changeSetId, String uri, String branchUri) throws JfsException;
    
    /**
     * Fetches resources in the context of a change.
     * 
     * @param changeSetId    ID of the change
     * @param uris           URIs of the resources
     * @param branchUris     URIs of the branches
     * 
     * @return the resources
     * 
     * @throws JfsException errors during retrieval
     */
    List<IResource> bulkFetchInChange(String changeSetId, List<String> uris, List<String> branchUris) throws JfsException;

    /**
     * Fetches resources in the context of a change.
     * 
     * @param changeSetId    ID of the change
     * @param uris           URIs of the resources
     * @param branchUris     URIs of the branches
     * @param options        storage options
     * 
     * @return the resources
     * 
     * @throws JfsException errors during retrieval
     */
    List<IResource> bulkFetchResourcesInChange(String changeSetId, List<String> uris, List<String> branchUris, StorageOptions options) throws JfsException;
    
    /**
     * Fetches resources with their content in the context of a change.
     * 
     * @param changeSetId    ID of the change
     * @param uris           URIs of the resources
     * @param branchUris     URIs of the branches
     * 
     * @return the resources
     * 
     * @throws JfsException errors during retrieval
     */
    List<IResource> bulkFetchWithContentInChange(String changeSetId, List<String> uris, List<String> branchUris) throws JfsException;
    
    /**
     * Discards the given change.
     * @param changeSetId  ID of the change to discard
     * @throws JfsException errors during discard
     */
    void discardChange(String changeSetId) throws JfsException;

    /**
     * Commits the given change.
     * @param changeSetId  ID of the change to commit
     * @throws JfsException errors during commit
     */
    void commitChange(String changeSetId) throws JfsException;
    
    /**
     * Finds all resources changed in the given change.
     * @param changeSetId  ID of the change
     * @param collector    callback for each changed resource
     * @throws JfsException errors during processing
     */
    void findChangedResources(String changeSetId, IChangeCollector collector) throws JfsException;

    /**
     * Discards the change of a single resource.
     * @param changeSetId  ID of the change
     * @param uri          URI of the resource
     * @param branchUri    URI of the branch
     * @throws JfsException errors during the processing
     */
    void discardResourceChange(String changeSetId, String uri, String branchUri) throws JfsException;
    
    
	
}
