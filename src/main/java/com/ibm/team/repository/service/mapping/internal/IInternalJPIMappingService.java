package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.jfs.app.util.jpimapping.URIPair;
import com.ibm.team.jfs.app.util.jpimapping.algorithm.IPersistentUriPairOperations;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.JPIMapping;

import java.util.List;

/**
 * Mapping changes are tied to an event log entry through the eventId passed to the add methods.
 * addMapping and addMappings report success as a boolean. addMappings2 instead returns the
 * persistent operations for the added pairs. getAllMappings may return null rather than an empty
 * list when the table holds none, so callers must check for null before iterating.
 * getMappingForUrl also returns null on failure. updateQueryableURLMappings reads the mappings for
 * one event back from the JPIMapping table into memory. loadInitialQueryableURLMappings fills that
 * memory structure at the start. getLastProcessedMappingEventId tells how far event processing has
 * got.
 */
public interface IInternalJPIMappingService {

    /**
     * Interalize an task mapping into the repository
     *
     * @param jpi                The JPI
     * @param url                The REST URL
     * @param eventId            The event Id in the event log representing the mapping change
     *
     * @return {@code true} if the {@code (jpi, url)} was successfully added
     * @throws TeamRepositoryException
     */
    boolean addMapping(String jpi, String url, UUID eventId)
            throws TeamRepositoryException;

    /**
     * Add new mappings from URI pairs
     *
     * @param mappingPairs      The mappings to in-memory and db caches
     * @param eventId           The event Id in the event log representing the mapping changes
     * @return {@code true} if the mappings were successfully added
     * @throws TeamRepositoryException
     */
    boolean addMappings(List<URIPair> mappingPairs, UUID eventId) throws TeamRepositoryException;

    /**
     * Add new mappings from URI pairs
     *
     * @param mappingPairs      The mappings to in-memory and db caches
     * @param eventId           The event Id in the event log representing the mapping changes
     * @return the persistent operations for the added mappings
     * @throws TeamRepositoryException
     */
    IPersistentUriPairOperations addMappings2(List<URIPair> mappingPairs, UUID eventId) throws TeamRepositoryException;

    /**
     * Get all the mappings from the Database
     *
     *
     * @return The list of jpi mappings from the database or null if there are none.
     * @throws TeamRepositoryException
     */
    List<JPIMapping> getAllMappings() throws TeamRepositoryException;

    /**
     * Get the mapping  for this url.
     *
     * @param mappedUrl        The URL to be mapped
     *
     * @return  the matching JPI mapping or null for failure.
     * @throws TeamRepositoryException
     */
    JPIMapping getMappingForUrl(String mappedUrl) throws TeamRepositoryException;

    /**
     * Clear all the mappings.
     *
     * @throws TeamRepositoryException
     */
    void clearMappings() throws TeamRepositoryException;

    /**
     * Remove all queryable mappings from the jpimapping table.
     *
     * @throws TeamRepositoryException
     */
    void removeAllQueryableMappings() throws TeamRepositoryException;

    /**
     * Load the initial queryable URL mappings into the internal memory structure.
     *
     * @throws TeamRepositoryException
     */
    void loadInitialQueryableURLMappings() throws TeamRepositoryException;
    
    /**
     * update the memory structure with related mappings in the passed eventId. this method will read the related mappings 
     * from JPIMapping table and update memory structure. 
     * 
     * @param eventId the mapping event whose mappings are applied
     * @throws TeamRepositoryException
     */
    void updateQueryableURLMappings(final UUID eventId) throws TeamRepositoryException ;
        
    /**
     * retrieve the id of the last processed mapping event
     * @return the last processed mapping event id
     * @throws TeamRepositoryException
     */
    UUID getLastProcessedMappingEventId() throws TeamRepositoryException ; 
    
    /**
     * check that the stored mappings match the expected mappings.
     * @throws TeamRepositoryException
     */
    void assertStorageMatchesExpectedMappings() throws TeamRepositoryException;
}
