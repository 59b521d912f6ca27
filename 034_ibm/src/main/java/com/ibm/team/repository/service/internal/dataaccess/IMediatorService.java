package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.vvc.model.IConfiguration;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;

/**
 * The IMediatorService interface defines methods for fetching, storing, update, 
 * and delete items.
 */
public interface IMediatorService
{
    /**
     * Synonym for complete/all properties.
     */
    public static final String[] COMPLETE = null;
    
    /**
     * Saves a new item and state
     * @param con to the DB.
     * @param item to save.
     * @throws TeamRepositoryException
     */
    public void saveNew(Connection con, Item item) throws TeamRepositoryException;

    /**
     * Saves a new item state.
     * @param con to the DB.
     * @param item to save.
     * @throws TeamRepositoryException
     */
    public void saveItemStateOnly(Connection con, Item item) throws TeamRepositoryException;

    /**
     * Saves a new item and state
     * @param con to the DB.
     * @param items to save.
     * @throws TeamRepositoryException
     */
    public void saveNew(Connection con, List<Item> items) throws TeamRepositoryException;

    /**
     * Saves an item and its state.
     * @param con to the DB
     * @param item to save
     * @throws TeamRepositoryException
     */
    public void save(Connection con, Item item) throws TeamRepositoryException;

    /**
     * Updates an item state.
     * @param con to the DB
     * @param toBeSaved is the item state with all new information.
     * @param original is the item state as it is in the DB.
     * @throws TeamRepositoryException
     * @see #updateState(Connection, Item, Item, boolean) 
     */
    public void update(Connection con, Item toBeSaved, Item... original)
        throws TeamRepositoryException;

    /**
     * Returns true if the item exists in the DB 
     * @param con to the DB
     * @param item to check.
     * @return true if it exists.
     * @throws TeamRepositoryException
     */
    public boolean itemExists(Connection con, ItemHandle item) throws TeamRepositoryException;

    /**
     * Deletes an item.
     * @param con to the DB
     * @param item to delete.
     * @param user who deletes the item.
     * @throws TeamRepositoryException
     */
    public void delete(Connection con, ItemHandle item, ContributorHandle user)
        throws TeamRepositoryException;
    
    /**
     * Deletes an item state.
     * @param con to the DB.
     * @param item to delete the states for.
     * @param user the user deleting the state.
     * @throws TeamRepositoryException
     */
    public void deleteAllStates(Connection con, ItemHandle item, ContributorHandle user) throws TeamRepositoryException;
    
    /**
     * Deletes an item state history (states older than the current state).
     * @param con to the DB.
     * @param item to delete.
     * @param versionInfoUUID uuid of the version info.
     * @throws TeamRepositoryException
     */
    public void deleteHistory(Connection con, AuditableHandle item, UUID versionInfoUUID) throws TeamRepositoryException;
    
    /**
     * Marks and item as deleted.
     * @param con to the DB.
     * @param item to mark as deleted.
     * @throws TeamRepositoryException
     */
    public void backgroundDelete(Connection con, ItemHandle item) throws TeamRepositoryException;
    
    /**
     * Fetches the item state identified by the given handle.
     * @param con to the DB.
     * @param handle identified the desired item state.
     * @param propertyFilter if not null, will only fetch the specified properties.
     * @return the fetched state.
     * @throws InternalRepositoryException
     */
    public Item fetchState(Connection con, IItemHandle handle, String[] propertyFilter)
        throws InternalRepositoryException;
    
    /**
     * Fetches the item state identified by the given handle.
     * @param con to the DB.
     * @param handle identified the desired item state.
     * @param propertyFilter if not null, will only fetch the specified properties.
     * @return the fetched state.
     * @throws InternalRepositoryException
     */
    public Item fetchState(Connection con, IItemHandle handle, String[] propertyFilter,
        boolean includeDeleted) throws InternalRepositoryException;
    
    /**
     * Fetches the item states identified by the given handles.
     * @param con to the DB.
     * @param handles identifying the desired item states.
     * @param propertyFilter if not null, will only fetch the specified properties.
     * @return the fetched states.
     * @throws InternalRepositoryException
     */
    public Item[] fetchMultipleStates(Connection con, IItemHandle[] handles, String[] propertyFilter)
        throws InternalRepositoryException;
    
    /**
     * Fetches the states of the item.
     * @param con
     * @param itemUUID
     * @return the fetched state handles.
     * @throws InternalRepositoryException
     */
    public ItemHandle[] fetchAllStates(Connection con, UUID itemUUID)
        throws InternalRepositoryException;
    
    /**
     * Fetches the states of the item.
     * @param con
     * @param itemUUID
     * @param configurations
     * @param before
     * @return the fetched state handles.
     * @throws InternalRepositoryException
     */
    public ItemHandle[] fetchAllStatesWithConfigurations(Connection con, UUID itemUUID, List<IConfiguration> configurations, Timestamp before)
    	throws InternalRepositoryException;
    
    /**
     * Fetches the states of the items.
     * @param con
     * @param itemUUIDs
     * @return the fetched state handles.
     * @throws InternalRepositoryException
     */
    public ItemHandle[] fetchAllStates(Connection con, UUID[] itemUUIDs)
        throws InternalRepositoryException;

    /**
     * Fetches the states of the item modified since the given time.
     * @param con
     * @param itemUUID
     * @param before the reference time.
     * @return the fetched state handles.
     * @throws InternalRepositoryException
     */
    public ItemHandle[] fetchStatesModifiedSince(Connection con, UUID itemUUID, Timestamp before)
        throws InternalRepositoryException;
    
    /**
     * Fetch the item's current state.
     * @param con connection to the db
     * @param itemUUID uuid of the item whose current state is being fetched.
     * @param propertyFilter if not null, will only fetch the specified properties.
     * @return the current state of the item.
     * @throws InternalRepositoryException
     */
    public Item fetchCurrent(Connection con, UUID itemUUID, String[] propertyFilter)
        throws InternalRepositoryException;
    
    /**
     * Fetch the item's current state.
     * @param con connection to the db
     * @param itemUUID uuid of the item whose current state is being fetched.
     * @param propertyFilter if not null, will only fetch the specified properties.
     * @return the current state of the item.
     * @throws InternalRepositoryException
     */
    public Item fetchCurrent(Connection con, UUID itemUUID, String[] propertyFilter,
        boolean includeDeleted)
        throws InternalRepositoryException;
    
    /**
     * Fetch the item's current states.
     * @param con connection to the db
     * @param itemUUIDs uuids of the items whose current states are being fetched.
     * @param propertyFilter if not null, will only fetch the specified properties.
     * @return the current states of the items.
     * @throws InternalRepositoryException
     */
    public Item[] fetchMultipleCurrents(Connection con, UUID[] itemUUIDs, String[] propertyFilter)
        throws InternalRepositoryException;

    /**
     * Fetch the item's current states.
     * @param con connection to the db
     * @param itemUUIDs uuids of the items whose current states are being fetched.
     * @param propertyFilter if not null, will only fetch the specified properties.
     * @return the current states of the items.
     * @throws InternalRepositoryException
     */
    public Item[] fetchMultipleCurrents(Connection con, UUID[] itemUUIDs, String[] propertyFilter,
        boolean includeDeleted)
        throws InternalRepositoryException;
    
    /**
     * Returns the generic mediator service.
     * @return the generic mediator service.
     */
    public IGenericMediatorService getGenericMediatorService();
    
    /**
     * Update an existing item state.
     * @param con
     * @param original
     * @param toBeSaved
     * @param cleanDeltas should the deltas for the toBeSaved item be cleaned
     * @throws TeamRepositoryException
     */
    public void updateState(Connection con, Item original, Item toBeSaved, boolean cleanDeltas)
        throws TeamRepositoryException;
    
    
    /**
     * Fetch deleted items.
     * @param con
     * @param itemType
     * @param since
     * @param before
     * @return a query result of all the deleted items.
     * @throws TeamRepositoryException
     */
    public IItemQueryResult fetchDeletedItems(Connection con, IItemType itemType, Timestamp since, Timestamp before)
        throws TeamRepositoryException;
}
