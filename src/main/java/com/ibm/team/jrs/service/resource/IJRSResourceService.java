package com.ibm.team.jrs.service.resource;

import com.ibm.team.jfs.app.http.HttpConflictException;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jrs.IResource;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads, saves, archives and deletes resources, and stores and reads raw content.
 */
public interface IJRSResourceService {

    /**
     * Creates and returns a new resource.
     * @return a new resource
     */
    IResource createResource();

    /**
     * Returns the resource for the given URI.
     * @param uri the resource URI
     * @return the resource or null
     * @throws HttpNotFoundException if no resource is found
     * @throws TeamRepositoryException if an unexpected error occurs
     */
    IResource getResourceByUri(String uri) 
        throws HttpNotFoundException, TeamRepositoryException;

    /**
     * Returns the resource for the given handle.
     * @param handle the handle
     * @return the resource
     * @throws HttpNotFoundException if no resource is found
     * @throws TeamRepositoryException if an unexpected error occurs
     */
    IResource getResourceByHandle(IItemHandle handle) 
        throws HttpNotFoundException, TeamRepositoryException;

    /**
     * Returns the resource state for the given handle.
     * @param handle the handle
     * @return the resource
     * @throws HttpNotFoundException if no resource is found
     * @throws TeamRepositoryException if an unexpected error occurs
     */
    IResource getResourceStateByHandle(IAuditableHandle handle) 
        throws HttpNotFoundException, TeamRepositoryException;

    /**
     * Saves the resource to the database, creating it if necessary
     * and updating it otherwise.
     * @param resource the resource to save
     * @return The saved state of the resource
     * @throws HttpConflictException 
     * @throws TeamRepositoryException if an unexpected error occurs
     */
    IResource saveResource(IResource resource) 
        throws HttpConflictException, TeamRepositoryException;

    /**
     * Archives the resource to the database, creating it if necessary
     * and updating it otherwise.
     * @param resource the resource to archive
     * @return The archived state of the resource
     * @throws HttpConflictException 
     * @throws TeamRepositoryException
     */
    IResource archiveResource(IResource resource) 
        throws HttpConflictException, TeamRepositoryException;
    
    /**
     * Deletes the resource from the database.
     * @param resource the resource to delete
     * @throws TeamRepositoryException
     */
    void deleteResource(IResource resource) 
        throws TeamRepositoryException;

    void deleteResourceByHandle(IItemHandle parentHandle)
    	throws TeamRepositoryException;
    
    void deleteResources(IItem[] items) 
    	throws TeamRepositoryException;

    /**
     * Unlike saveContentFromString, this takes no content type.
     */
    IContent createContentFromString(String characterEncoding, String content)
            throws TeamRepositoryException;
    /**
     * Content can be read three ways: written into a stream the caller gives, returned as a
     * String, or returned as a stream to read from.
     */
    void retrieveContent(IContent contentHandle, OutputStream entityStream)
            throws TeamRepositoryException;
    
    String retrieveContentAsString(IContent contentHandle)
    		throws TeamRepositoryException;
    
    InputStream retrieveContentAsInputStream(IContent contentHandle)
    		throws TeamRepositoryException;
    
    /**
     * length is an int, so it cannot describe content over Integer.MAX_VALUE bytes.
     */
    IContent saveContent(String contentType, String characterEncoding,
            InputStream content, int length) throws TeamRepositoryException;
    
    IContent saveContentFromString(String contentType, String characterEncoding,
            String content) throws TeamRepositoryException;
}
