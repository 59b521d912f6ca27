package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IConfigurationAwareItemHandle;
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
import com.ibm.team.repository.service.vvc.model.IChangeSet;
import com.ibm.team.repository.service.vvc.model.IConfiguration;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

/**
 * Item persistence operations. Every method works on the Connection the caller passes in.
 */
public interface IMediatorService {
	/**
	 * This string array is used to indicate that the complete item needs to be
	 * fetched from the database.
	 */
	public static final String[] COMPLETE = null;

	/**
	 * Store a single item into the database.
	 * <p>
	 * This methods sets the uuid (if it hasn't been set before), creates the
	 * stateId, creates a new state, and makes that state the current state of
	 * the item.
	 * <p>
	 * The representation of the item is very important for this method. Each
	 * attribute of the Item must properly identify the data being persisted or
	 * the method will fail at runtime. Common pitfalls to watch out for:
	 * <ul>
	 * <li>Attribute type - number, string, object, date
	 * <li>Referenced objects - the referenced objects must be setup correctly
	 * </ul>
	 * 
	 * @param connection
	 *            a connection to the database
	 * @param item
	 *            a item representation ready to be saved
	 * @exception TeamRepositoryException
	 *                thrown for persistence errors
	 */
	public void saveNew(Connection connection, Item item) throws TeamRepositoryException;

	/**
	 * Store the State data only, without the item metadata in ITEM_TYPES
	 * and the UUID references in ITEM_CURRENTS.
	 */
	public void saveItemStateOnly(Connection connection, Item item) throws TeamRepositoryException;

	/**
	 * Store a List of items into the database.
	 * 
	 * This methods sets the uuid (if it hasn't been set before), creates the
	 * stateId, creates a new state, and makes that state the current state of
	 * the item.
	 * 
	 * The representation of the item is very important for this method. Each
	 * attribute of the Item must properly identify the data being persisted or
	 * the method will fail at runtime. Common pitfalls to watch out for:
	 * <ul>
	 * <li>Attribute type - number, string, object, date
	 * <li>Referenced objects - the referenced objects must be setup correctly
	 * </ul>
	 * 
	 * @param connection
	 *            a connection to the database
	 * @param itemList
	 *            a item representation ready to be saved
	 * @exception TeamRepositoryException
	 *                thrown for persistence errors
	 */
	public void saveNew(Connection connection, List<Item> itemList) throws TeamRepositoryException;

	/**
	 * Saves the modified item back to the database, creating a new state and
	 * making the new state the current state.
	 * <p>
	 * See {@link #saveNew(Connection, Item)} for info specfic to the data
	 * representation, etc.
	 * 
	 * @param connection
	 *            a connection to the database
	 * @param item
	 *            the modified item representation
	 * @exception TeamRepositoryException
	 *                thrown for persistence errors
	 */
	public void save(Connection connection, Item item) throws TeamRepositoryException;

	/**
	 * Internal-use only method to update an existing state.
	 * @param connection
	 *            a connection to the database
	 * @param item
	 *            the modified item representation
	 * @exception TeamRepositoryException
	 *                thrown for persistence errors or if the keyUUID is not set.
	 */
	public void update(Connection connection, Item item, Item... currentsAreMissingItems) throws TeamRepositoryException;

	/**
	 * Checks whether an item exists in the database.
	 * 
	 * @param connection
	 *            database connection
	 * @param handle
	 *            the item handle to check
	 * @return <code>true</code> if the item exists in the database
	 */
	public boolean itemExists(Connection connection, ItemHandle handle) throws TeamRepositoryException;

	/**
	 * Traditional JAZZ delete method. This method deletes everything but item
	 * history (i.e. prior states, content, etc.) and adds an entry in the
	 * trash.
	 * 
	 * @param connection
	 *            Database Connection
	 * @param handle
	 *            Item handle
	 * @param contributor
	 *            the contributor performing the delete
	 * @exception TeamRepositoryException
	 *                throws any time a database error occurs
	 */
	public void delete(Connection connection, ItemHandle handle, ContributorHandle contributor) throws TeamRepositoryException;

	/**
	 * Deletes all states of the given item.
	 * 
	 * @param connection
	 *            Database connection
	 * @param itemHandle
	 *            The item to delete
	 * @param contributor
	 *            the contributor performing the delete
	 * @exception TeamRepositoryException
	 *                Throws any time a database error occurs
	 */
	public void deleteAllStates(Connection connection, ItemHandle itemHandle, ContributorHandle contributor) throws TeamRepositoryException;

	/**
	 * Delete auditable history. Not really valid for components nor versionable
	 * items. Implement with care!
	 * 
	 * @param connection
	 *            Database Connection
	 * @param historyItemHandle
	 *            Item to delete history
	 * @param olderThanAllThis
	 *            stateId to delete history up to
	 * @exception TeamRepositoryException
	 *                thrown if non-auditable item
	 */
	public void deleteHistory(Connection connection, AuditableHandle historyItemHandle, UUID olderThanAllThis)
			throws TeamRepositoryException;

	/**
	 * Exactly like delete, except deleted_by represent the system user.
	 */
	public void backgroundDelete(Connection connection, ItemHandle handle) throws TeamRepositoryException;

	/**
	 * Fetch a single item state.
	 * 
	 * @param connection
	 *            a connection to the database
	 * @param objectId
	 *            the state of the item to fetch
	 * @param fieldNames
	 *            the fields the caller wishes the result to include.
	 *            Setting this value to "COMPLETE" will cause all fields to be
	 *            fetched.
	 * @return the item
	 * @exception InternalRepositoryException
	 *                thrown for persistence errors
	 */
	public Item fetchState(Connection connection, IItemHandle objectId, String[] fieldNames)
			throws InternalRepositoryException;

	/**
	 * Variant of the three-argument fetchState with an ignorePermissions flag. Passing COMPLETE as
	 * fieldNames passes null, which asks for every field.
	 */
	public Item fetchState(Connection connection, IItemHandle objectId, String[] fieldNames, boolean ignorePermissions)
			throws InternalRepositoryException;

	/**
	 * Fetch multiple item states from the database.
	 * <p>
	 * Attempts to retrieve these items as efficiently as possible.
	 * 
	 * @param connection
	 *            a connection to the database
	 * @param objectIds
	 *            the item representations to be fetched
	 * @param fieldNames
	 *            the attributes of the state to fetch.
	 * @return The item representations retrieved from the database
	 * @exception InternalRepositoryException
	 *                thrown on persistence errors.
	 */
	public Item[] fetchMultipleStates(Connection connection, IItemHandle[] objectIds, String[] fieldNames)
			throws InternalRepositoryException;

	/**
	 * Handles of all states of one item.
	 */
	public ItemHandle[] fetchAllStates(Connection connection, UUID objectId) throws InternalRepositoryException;

	/**
	 * Batch form of fetchAllStates that takes several item UUIDs.
	 */
	public ItemHandle[] fetchAllStates(Connection connection, UUID[] objectIds) throws InternalRepositoryException;

	/**
	 * States of one auditable item modified after the given time.
	 */
	public ItemHandle[] fetchStatesModifiedSince(Connection connection, UUID auditableUuid, Timestamp after) throws InternalRepositoryException;
	
	/**
	 * Handle of the current state for each given item UUID.
	 */
	public ItemHandle[] fetchCurrentStateHandles(Connection connection, UUID[] uuids) throws InternalRepositoryException;

	/**
	 * Takes an item UUID and resolves its current state, whereas fetchState takes a handle naming
	 * the state to fetch.
	 */
	public Item fetchCurrent(Connection connection, UUID objectId, String[] fieldNames) throws InternalRepositoryException;

	public Item fetchCurrent(Connection connection, UUID objectId, String[] fieldNames, boolean ignorePermissions)
			throws InternalRepositoryException;

	/**
	 * Batch form of fetchCurrent; fieldNames may be COMPLETE, which is null, to fetch every field.
	 */
	public Item[] fetchMultipleCurrents(Connection connection, UUID[] uuids, String[] fieldNames)
			throws InternalRepositoryException;

	public Item[] fetchMultipleCurrents(Connection connection, UUID[] uuids, String[] fieldNames, boolean unsecuredCall)
			throws InternalRepositoryException;

	public IGenericMediatorService getGenericMediatorService();

	public void updateState(Connection connection, Item oldState, Item newState, boolean duringRestore) throws TeamRepositoryException;

	/**
	 * Deleted items of one type whose deletion time lies between from and to.
	 */
	public IItemQueryResult fetchDeletedItems(Connection connection, IItemType itemType, Timestamp from, Timestamp to) throws TeamRepositoryException;

	/**
	 * Fetch all the handles of item states in the given change set, in the expected configuration
	 * @param connection an open connection with permissions to perform queries
	 * @param changeSet a change set from which to fetch the item states
	 * @return all item states in the specified change set that are in the expected configuration
	 * @throws InternalRepositoryException if there is an error in the data access layer, an item state does not 
	 * exist for that item in that change set, or an SQL error is thrown
	 */
	Collection<IConfigurationAwareItemHandle> fetchStateHandlesInChangeSet(Connection connection, IChangeSet changeSet)
			throws InternalRepositoryException;

	/**
	 * Sums the storage of all given handles into one long total.
	 */
	long calculateItemStorageSize(Connection connection, IItemHandle[] ihandles) throws TeamRepositoryException;

    /**
     * Fetches the states for a given item. Filters by configurations.
     * 
     * @param connection
     * @param objectId
     * @param configurations
     * @param dateModifiedBefore
     * @return item states (versions)
     * @throws InternalRepositoryException
     */
	public ItemHandle[] fetchAllStatesWithConfigurations(Connection connection, UUID objectId,
			List<IConfiguration> configurations, Timestamp dateModifiedBefore) throws InternalRepositoryException;
}
