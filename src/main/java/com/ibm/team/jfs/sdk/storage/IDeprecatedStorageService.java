package com.ibm.team.jfs.sdk.storage;

import com.ibm.team.jfs.sdk.common.JfsException;

import java.util.Date;
import java.util.List;

/**
 * Deprecated storage operations.
 */
public interface IDeprecatedStorageService {
    /**
     * Fetches a resource.
     * 
     * @param uri            URI of the resource
     * @param branchUri      URI of the branch
     * 
     * @return the resource
     * 
     * @throws JfsException errors during retrieval
     */
    IResource fetch(String uri, String branchUri) throws JfsException;
        
    /**
     * Fetches the last revision of a resource.
     *
     * @param uri            URI of the resource
     * @param branchUri      URI of the branch
     * 
     * @return the resource
     * 
     * @throws JfsException errors during retrieval
     */
    IResource fetchLastRevision(String uri, String branchUri) throws JfsException;

    /**
     * Fetches a revision of a resource.
     * 
     * @param uri            URI of the resource
     * @param branchUri      URI of the branch
     * @param stateCriteria  the revision to fetch
     * @return the resource
     * @throws JfsException errors during retrieval
     */
    IResource fetchRevision(
        String uri,
        String branchUri,
        String stateCriteria
    ) throws JfsException;
    
    /**
     * Saves the given resource.
     *
     * @param resource the resource to save
     * @throws JfsException
     */
    void save(IResource resource) throws JfsException;
    
    /**
     * Deletes the given resource.
     * @param resource the resource to delete
     * @throws JfsException
     */
    void delete(IResource resource) throws JfsException;
    
    /**
     * Deletes the history of the given resource.
     * @param resource the resource whose history is deleted
     * @throws JfsException
     */
    void deleteHistory(IResource resource) throws JfsException;

    /**
     * Updates multiple resources.
     * 
     * @param resources
     * @param oriResources
     * @throws JfsException
     */
    Date bulkUpdate(
        List<IResource> resources,
        List<IResource> oriResources) throws JfsException;
        
    /**
     * Fetches multiple resources.
     * @param javaResourceUri URIs of the resources
     * @param directoryUri    URIs of the branches
     * 
     * @return the resources
     * 
     * @throws JfsException errors during retrieval
     */
    List<IResource> bulkFetch(List<String> javaResourceUri, List<String> directoryUri) throws JfsException;

    /**
     * Fetches multiple resources with their content.
     *
     * @param javaResourceUri
     * @param directoryUri
     * @return the resources
     * @throws JfsException
     */
    List<IResource> bulkFetchWithContent(List<String> javaResourceUri, List<String> directoryUri) throws JfsException;

    /**
     * Fetches multiple resources.
     *
     * @param javaResourceUri  URIs of the resources
     * @param directoryUri     URIs of the branches
     * @param options          storage options
     * @return the resources
     * @throws JfsException errors during processing
     */
    List<IResource> bulkFetchResources(List<String> javaResourceUri, List<String> directoryUri, StorageOptions options) throws JfsException;
    
    /**
     * Updates multiple resources.
     * 
     * @param resources
     * @param oriResources
     * @param options
     * @throws JfsException
     */
    Date bulkUpdateResources(List<IResource> resources, List<IResource> oriResources, StorageOptions options) throws JfsException;

    /**
     * Finds storage areas.
     * @param filter
     * @param collector
     * @throws JfsException
     */
    void findStorageAreas(
        ResourceFilter filter,
        IResourceCollector collector
    ) throws JfsException;

    /**
     * Finds resources.
     * @param javaResourceUri
     * @param filter specifies the kind of resources that should be returned
     * @param collector collector used to get the list of resources
     * @throws JfsException
     */
    void findResources(
        String javaResourceUri,
        ResourceFilter filter,
        IResourceCollector collector) throws JfsException;
}
