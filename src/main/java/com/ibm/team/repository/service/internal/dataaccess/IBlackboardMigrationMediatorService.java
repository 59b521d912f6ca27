package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.migration.blackboard.IArbitraryProperties;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.internal.blackboard.ArbitraryProperties;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItem;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItemHandle;
import com.ibm.team.repository.migration.internal.blackboard.UnknownProperties;
import com.ibm.team.repository.migration.internal.export.ExportedItem;

import java.sql.Connection;
import java.util.List;

/**
 * Migration blackboard storage: unknown items, deferred items and their states, deletion and
 * replacement records, and property sets keyed by item or by string.
 */
public interface IBlackboardMigrationMediatorService {

	void storeUnknownItem(Connection conn, DynamicItem unknownItem) throws TeamRepositoryException;

	/**
	 * Looks up an unknown item stored by storeUnknownItem, by its item id.
	 */
	DynamicItem fetchUnknownItem(Connection conn, UUID itemId) throws TeamRepositoryException;

	/**
	 * Records a deferred item from its current state; isNewCurrent and the unknown properties are
	 * stored with it.
	 */
	void storeDeferredItem(Connection conn, Item currentState, boolean isNewCurrent, UnknownProperties unknownProperties)
			throws TeamRepositoryException;

	/**
	 * Returns handles of all deferred items of the given type.
	 */
	List<IItemHandle> fetchDeferredItemsForType(Connection conn, ItemType itemType) throws TeamRepositoryException;

	/**
	 * Returns the stored state of one deferred item in exported form.
	 */
	ExportedItem fetchDeferredItemState(Connection conn, ItemHandle itemHandle) throws TeamRepositoryException;

	/**
	 * Takes the general IItemHandle, while storeUnknownProperties takes an ItemHandle.
	 */
	UnknownProperties fetchDeferredUnknownProperties(Connection conn, IItemHandle itemHandle) throws TeamRepositoryException;

	/**
	 * Returns the handles of every state recorded for one deferred item.
	 */
	List<IItemHandle> fetchDeferredItemStates(Connection conn, ItemHandle itemHandle) throws TeamRepositoryException;

	/**
	 * Checks the item as a whole; deferredItemStateExists checks the specific state.
	 */
	boolean deferredItemExists(Connection conn, ItemHandle itemHandle) throws TeamRepositoryException;

	boolean deferredItemStateExists(Connection conn, ItemHandle itemHandle) throws TeamRepositoryException;

	/**
	 * Defers the record of an item having been deleted
	 * 
	 * @param conn
	 *            The connection
	 * @param itemHandle
	 *            An {@link IDynamicItemHandle} for the deferred item
	 * @throws TeamRepositoryException
	 */
	void storeDeletedItem(Connection conn, IDynamicItemHandle itemHandle) throws TeamRepositoryException;

	/**
	 * Whether or not an item has been deleted
	 * 
	 * @param conn
	 *            The connection
	 * @param itemId
	 *            The item identifier
	 * @return Whether or not the item has been deleted
	 * @throws TeamRepositoryException
	 */
	boolean isItemDeleted(Connection conn, String itemId) throws TeamRepositoryException;

	/**
	 * Store details of a replacement item.
	 * 
	 * @param connection
	 * @param deletedItemHandle
	 *            The handle of the deleted item that is subject to replacement
	 * @param replacementHandle
	 *            The handle of the new item replacing the deleted one
	 * @throws TeamRepositoryException
	 */
	void storeReplacement(Connection connection, DynamicItemHandle deletedItemHandle, ItemHandle replacementHandle)
			throws TeamRepositoryException;

	/**
	 * Whether or not an item is already marked for replacement
	 * 
	 * @param conn
	 * @param deletedItemHandle
	 * @param replacementHandle
	 * @return Whether or not the replacement is recorded
	 * @throws TeamRepositoryException
	 */
	boolean isReplacementItemPresent(Connection conn, DynamicItemHandle deletedItemHandle, ItemHandle replacementHandle)
			throws TeamRepositoryException;

	/**
	 * Fetch the handle of the replacement item
	 * 
	 * @param conn
	 *            The connection
	 * @param deletedItemHandle
	 *            The handle of the deleted item that is subject to replacement
	 * @return The handle of the replacement item
	 * @throws TeamRepositoryException
	 */
	ItemHandle fetchReplacement(Connection conn, DynamicItemHandle deletedItemHandle) throws TeamRepositoryException;

	/**
	 * Remove all records of replacement items
	 * 
	 * @param conn
	 *            The connection
	 * @throws TeamRepositoryException
	 */
	void removeAllReplacementItems(Connection conn) throws TeamRepositoryException;

	/**
	 * Stores a set of unknown properties (keyed by item id)
	 * 
	 * @param conn
	 *            The JDBC connection
	 * @param itemHandle The handle of the item whose unknown properties are to be stored
	 * @param unknownProperties
	 *            The unknown properties for the item
	 * 
	 * @throws TeamRepositoryException
	 */
	void storeUnknownProperties(final Connection conn, final ItemHandle itemHandle, final UnknownProperties unknownProperties) throws TeamRepositoryException;

	/**
	 * Retrieve a set of unknown properties for a given item
	 * 
	 * @param conn The JDBC connection
	 * @param itemId The identifier of the item whose properties are to be retrieved
	 * @return The unknown properties
	 * @throws TeamRepositoryException
	 */
	UnknownProperties fetchUnknownProperties(final Connection conn, final UUID itemId) throws TeamRepositoryException;

	/**
	 * Stores some arbitrary properties
	 * 
	 * @param conn The JDBC connection
	 * @param key The key to store the properties against
	 * @param properties The properties
	 * @throws TeamRepositoryException
	 */
	void storeArbitraryProperties(Connection conn, String key, ArbitraryProperties properties) throws TeamRepositoryException;

	/**
	 * Retrieves a set of arbitrary properties
	 * 
	 * @param conn The JDBC connection
	 * @param key The key that the properties are associated with
	 * @return The properties
	 * @throws TeamRepositoryException
	 */
	IArbitraryProperties fetchArbitraryProperties(Connection conn, String key) throws TeamRepositoryException;

	/**
	 * Takes the same arguments as storeDeferredItem; the store and storeNew pairs here are
	 * separate entry points, and callers choose which one applies.
	 */
	void storeNewDeferredItem(Connection conn, Item currentState, boolean isNewCurrent, UnknownProperties unknownProperties)
			throws TeamRepositoryException;

	/**
	 * Same arguments as storeArbitraryProperties.
	 */
	void storeNewArbitraryProperties(Connection conn, String key, ArbitraryProperties properties) throws TeamRepositoryException;

	/**
	 * Same arguments as storeReplacement.
	 */
	void storeNewReplacement(Connection connection, DynamicItemHandle deletedItemHandle, ItemHandle replacementHandle)
			throws TeamRepositoryException;

}
