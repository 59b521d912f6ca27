package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;

/**
 * The IMigrationMediatorService interface defines methods for fetching, storing, update, 
 * and delete items for migration purposes only.
 */
public interface IMigrationMediatorService {
    
    /**
     * Specifically, returns true if the item state exists in the DB.
     * @param connection
     * @param state
     * @return true if it exists.
     * @throws InternalRepositoryException
     */
    public boolean itemStateExists(Connection connection, ItemHandle state)
        throws InternalRepositoryException;
    
    /**
     * Get the total number of unique items in the repository.
     * @param connection to the DB
     * @return the count of unique items for the particular type.
     * @throws InternalRepositoryException if there's a connection problem
     */
    public long getNumberOfUniqueItems(Connection connection) throws InternalRepositoryException;
    
    /**
     * Get the total number of states in the repository.
     * @param connection to the DB
     * @return the count of items states for the particular type.
     * @throws InternalRepositoryException if there's a connection problem
     */
    public long getNumberOfItemStates(Connection connection) throws InternalRepositoryException;
    
    /**
     * Fetch the UUIDs in the repository.
     * @param connection to the DB
     * @return the list of all UUIDs.
     * @throws InternalRepositoryException if there's a connection problem
     */
    public List findAllItemIds(Connection connection) throws InternalRepositoryException;
    
    /**
     * Get the item uuids for item states modified before the given date and time.
     * @param con
     * @param before
     * @return the set of UUIDs of items who have states modified in the time frame.
     * @throws InternalRepositoryException
     */
    public List findItemIdsModifiedBefore(Connection con, Timestamp before) throws InternalRepositoryException;
    
    /**
     * Get the item uuids for item states modified between the given dates.
     * @param con
     * @param before
     * @param after
     * @return the set of UUIDs of items who have states modified in the time frame.
     * @throws InternalRepositoryException
     */
    public List findItemIdsModifiedBetween(Connection con, Timestamp before, Timestamp after) throws InternalRepositoryException;
    
    /**
     * Find the item uuids of deleted items between the given dates.
     * @param con
     * @param since
     * @param before
     * @return the resulting UUIDs.
     * @throws InternalRepositoryException
     */
    public List findDeletedItemIds(Connection con, Timestamp since, Timestamp before) throws InternalRepositoryException;
    
    /**
     * Fetch the states of the item modified between the given dates.
     * @param con
     * @param uuid
     * @param start
     * @param end
     * @return the list of modified states.
     * @throws InternalRepositoryException
     */
    public List fetchModifiedStates(Connection con, UUID uuid, Timestamp start, Timestamp end) 
        throws InternalRepositoryException;
    
    /**
     * Fetch the states of the item modified before the given date.
     * @param con
     * @param uuid
     * @param before
     * @return the list of modified states.
     * @throws InternalRepositoryException
     */
    public List fetchModifiedStatesBefore(Connection con, UUID uuid, Timestamp before) 
        throws InternalRepositoryException;
    
    /**
     * Imports a non-auditable item into the repository along with all of the item's states.
     * @param con
     * @param item
     * @param status
     * @throws TeamRepositoryException
     */
    public void importItem(Connection con, Item item, ItemImportStatus status)
        throws TeamRepositoryException;
    
    /**
     * Import the item's current state.
     * @param con
     * @param state
     * @param status
     * @throws TeamRepositoryException
     */
    public void importAuditableCurrent(Connection con, Auditable state, ItemImportStatus status)
        throws TeamRepositoryException;  
    
    /**
     * Import a new item state.
     * @param con
     * @param toBeSaved
     * @param status
     * @throws TeamRepositoryException
     */
    public void importNewAuditableCurrent(Connection con, Auditable toBeSaved, ItemImportStatus status)
        throws TeamRepositoryException;
}
