package com.ibm.team.jrs.service.resource;

import com.ibm.team.jfs.app.http.HttpConflictException;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jrs.IAtomCollection;
import com.ibm.team.jrs.IAtomEntry;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Provides methods to create, load, and delete collections and entries.
 *
 */
public interface IJRSCollectionResourceService {

    /**
     * Creates and returns a new collection.
     * @return a new collection
     */
    IAtomCollection createCollection();
    
    /**
     * Returns the collection for the given URI.
     * @param uri the collection URI
     * @return the collection or null
     * @throws HttpNotFoundException if no collection is found
     * @throws TeamRepositoryException if an unexpected error occurs
     */
    IAtomCollection getCollectionByUri(String uri) 
        throws HttpNotFoundException, TeamRepositoryException;

    /**
     * Returns the collection for the given handle.
     * @param handle the handle
     * @return the collection
     * @throws HttpNotFoundException if no collection is found
     * @throws TeamRepositoryException if an unexpected error occurs
     */
    IAtomCollection getCollectionByHandle(IItemHandle handle) 
        throws HttpNotFoundException, TeamRepositoryException;

    /**
     * Returns the collection state for the given handle.
     * @param handle the handle
     * @return the collection
     * @throws HttpNotFoundException if no collection is found
     * @throws TeamRepositoryException if an unexpected error occurs
     */
    IAtomCollection getCollectionStateByHandle(IAuditableHandle handle) 
        throws HttpNotFoundException, TeamRepositoryException;

    /**
     * Saves the collection to the database, creating it if necessary
     * and updating it otherwise.
     * @param collection the collection to save
     * @return The saved state of the collection
     * @throws HttpConflictException 
     * @throws TeamRepositoryException if an unexpected error occurs
     */
    IAtomCollection saveCollection(IAtomCollection collection) 
        throws HttpConflictException, TeamRepositoryException;
    
    /**
     * Archives the collection to the database, creating it if necessary
     * and updating it otherwise.
     * @param collection the collection to archive
     * @return The archived state of the collection
     * @throws HttpConflictException 
     * @throws TeamRepositoryException
     */
    IAtomCollection archiveCollection(IAtomCollection collection) 
        throws HttpConflictException, TeamRepositoryException;
    
    /**
     * Deletes the collection from the database.
     * @param collection the collection to delete
     * @throws TeamRepositoryException
     */
    void deleteCollection(IAtomCollection collection) 
        throws TeamRepositoryException;

    /**
     * Creates and returns a new entry.
     * @return a new entry
     */
    IAtomEntry createEntry();

    /**
     * Returns the entry for the given URI.
     * @param uri the entry URI
     * @return the entry or null
     * @throws HttpNotFoundException if no entry is found
     * @throws TeamRepositoryException if an unexpected error occurs
     */
    IAtomEntry getEntryByUri(String uri) 
        throws HttpNotFoundException, TeamRepositoryException;
    
    /**
     * Returns the entry for the given handle.
     * @param handle the handle
     * @return the entry
     * @throws HttpNotFoundException if no entry is found
     * @throws TeamRepositoryException if an unexpected error occurs
     */
    IAtomEntry getEntryByHandle(IItemHandle handle) 
        throws HttpNotFoundException, TeamRepositoryException;

    /**
     * Returns the entry state for the given handle.
     * @param handle the handle
     * @return the entry
     * @throws HttpNotFoundException if no entry is found
     * @throws TeamRepositoryException if an unexpected error occurs
     */
    IAtomEntry getEntryStateByHandle(IAuditableHandle handle) 
        throws HttpNotFoundException, TeamRepositoryException;
    
    /**
     * Saves the entry to the database, creating it if necessary
     * and updating it otherwise.
     * @param entry the entry to save
     * @return The saved state of the entry
     * @throws HttpConflictException 
     * @throws TeamRepositoryException if an unexpected error occurs
     */
    IAtomEntry saveEntry(IAtomEntry entry) 
        throws HttpConflictException, TeamRepositoryException;

    /**
     * Archives the entry to the database, creating it if necessary
     * and updating it otherwise.
     * @param entry the entry to archive
     * @return The archived state of the entry
     * @throws HttpConflictException 
     * @throws TeamRepositoryException if an unexpected error occurs
     */
    IAtomEntry archiveEntry(IAtomEntry entry) 
        throws HttpConflictException, TeamRepositoryException;

    /**
     * Deletes the entry from the database.
     * @param entry the entry to delete
     * @throws TeamRepositoryException
     */
    void deleteEntry(IAtomEntry entry) 
        throws TeamRepositoryException;
    
}
