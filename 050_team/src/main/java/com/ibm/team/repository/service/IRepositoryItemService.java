package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Timestamp;
import java.util.List;

/**
 * Fetch methods take a property-name array, which may be a list of names, COMPLETE or MINIMUM.
 * Each item method has a state counterpart taking auditable handles.
 */
public interface IRepositoryItemService {

    // Upper limits for the number of states and items fetched in a single request
    public static final int MAX_FETCHED_STATES_PER_REQUEST = 2048;
    /**
     * Batch fetches above this size are rejected. Larger sets must be split, for example 5000
     * handles into requests of 2048, 2048 and 904.
     */
    public static final int MAX_FETCHED_ITEMS_PER_REQUEST = 2048;

	/**
	 * Null means the full profile, so test for it by reference or a null check. Never normalise
	 * null to an empty array, which means MINIMUM instead.
	 */
	public static final String[] COMPLETE = null;
	/**
	 * A zero-length array asks for the minimal profile. Sharing one instance is harmless because
	 * an empty array has no elements to change.
	 */
	public static final String[] MINIMUM = new String[0];

	/**
	 * Fetches the item identified by itemHandle.
	 *
	 * @param itemHandle
	 *            the handle to an item to fetch
	 * @param propertyNames
	 *            an array of property names that should be included in the
	 *            returned item, or <code>COMPLETE</code> or <code>MINIMUM</code>.
	 * @return an instance of an implementation of the given itemType identified
	 *         by the itemHandle.
	 */
	public IItem fetchItem(IItemHandle itemHandle, String[] propertyNames) throws TeamRepositoryException;

	/**
	 * Fetches an array of items identified by itemHandles.
	 *
	 * @param itemHandles
	 *            handles to items to fetch. There is a hard limit to the number
	 *            of items that can be requested at once. If more than
	 *            MAX_FETCHED_ITEMS_PER_REQUEST are requested, an exception will be thrown.
	 * @param propertyNames
	 *            an array of property names that should be included in the
	 *            returned item, or <code>COMPLETE</code> or <code>MINIMUM</code>.
	 * @return an instance of an implementation of the given itemType identified
	 *         by the itemHandle.
	 */
	public IItem[] fetchItems(IItemHandle[] itemHandles, String[] propertyNames) throws TeamRepositoryException;

	/**
	 * Fetches an array of items identified by itemHandles, this takes into account the permissions of the items for the user
     * any items returned will have the IPermissionAwareItem as part of their complete profile
	 *
	 * @param itemHandles
	 *            handles to items to fetch. There is a hard limit to the number
	 *            of items that can be requested at once. If more than
	 *            MAX_FETCHED_ITEMS_PER_REQUEST are requested, an exception will be thrown.
	 * @param propertyNames
	 *            an array of property names that should be included in the
	 *            returned item, or <code>COMPLETE</code> or <code>MINIMUM</code>.
	 * @return instances of an implementation of the given itemType identified
	 *         by the itemHandle.
	 */
	public IFetchResult fetchItemsPermissionAware(IItemHandle[] itemHandles, String[] propertyNames) throws TeamRepositoryException;

	/**
	 * @return true if there is a item that the user has access to in the
     *         repository having the same type and uuid as <code>item</code>.
	 */
	public boolean itemExists(IItemHandle item) throws TeamRepositoryException;

	/**
	 * Returns a handle for the current state that this item references.
	 * @param itemHandle the item to fetch current state for
	 * @return a handle for the current state that this item references
	 */
	public IItemHandle fetchStateHandle(IItemHandle itemHandle) throws TeamRepositoryException;

	/**
	 * Returns handles for the current states that these items reference. If the user does not have access to the item
	 * containing the state handle, null will be returned for that value.
	 * @return a handle for the current state that this item references
	 */
	public IItemHandle[] fetchStateHandles(IItemHandle... items) throws TeamRepositoryException;

	/**
	 * <p>
	 * Persists the specified item in an auto-commiting transaction, especially to allow for concurrent access on an item.
	 * </p>
	 * <p>
	 * This API extends the {@link #itemsModifiedInTxn(Object, List, List)} mechanism with a write-through to the
	 * database and auto-committing transaction.
	 * </p>
	 * <p>
	 * To save multiple states of an item within a single transaction you need to perform multiple modifications to your
	 * item within the same {@link ITransaction}.
	 * </p>
	 * <p>
	 * Note that {@link IManagedItem#getModifiedBy()} and {@link IManagedItem#getModified()} will always get overriden
	 * using this API.
	 * </p>
	 *
	 * @param item
	 *            the handle to the item that was just modified and should be persisted.
	 * @return the persisted item
	 *
	 * @throws TeamRepositoryException
	 */
	public <T extends IManagedItem> T saveItem(T item) throws TeamRepositoryException;

	/**
	 * This method allows to delete an IManagedItem synchronously within an auto-committing transaction.
	 * This API itself supports concurrent access on the item itself but may face inconsistency issues if
	 * interacting items are not modified in the same transaction.
	 * @param item
	 */
	public void deleteItem(IItemHandle item) throws TeamRepositoryException;

	/**
	 * Saves the specified item in the given transaction.
	 * <p>
	 * Marks the item as being added to the repository.
	 * </p>
	 * @param item
	 *            the item that was just modified and needs to be persisted.
	 * @return A handle to the item that was just modified and is being persisted.  Note that this is a handle to the same object referred to by <code>item</code> therefore calling methods on the handle will affect the state of the item also.
	 * @throws TeamRepositoryException
	 */
	public IItemHandle saveItemInTxn(IItem item) throws TeamRepositoryException;

	/**
	 * Marks the specified item as deleted in the given transaction.
	 */
	public void deleteItemInTxn(IItemHandle itemHandle) throws TeamRepositoryException;

	/**
	 * Persists all states added/modified by the given transaction.  This will insert or update item records.
	 *
	 * @param txn The transaction.  No further changes using this handle will be allowed after this method returns.
	 * @param itemsToSave A list of handles to items which have been modified and need to be persisted to the database
	 * during commit. If an item in the list is a deleted item, then mark the item as deleted.
	 * @param deletedItems A list of handles to items which have been deleted and need to be marked as deleted in the database
	 */
	public void itemsModifiedInTxn(final Object txn, List<IItemHandle> itemsToSave, List<IItemHandle> deletedItems) throws TeamRepositoryException;

	/**
	 * This method returns a list of IItemHandles if the modification is committed in a transaction. This should only be
	 * used if it is known that for the list of handles that have been saved within one transaction and it cannot assume
	 * user has access to all of them.
	 *
	 * @return list of handles saved in a transaction.
	 */
	public List<IItemHandle> statesSavedInTxn() throws TeamRepositoryException;

	/**
	 * Abort the transaction if the item handle has been modified with a different state.
	 * <p>
	 * If you modify a transient item and the underlying item changes during the lifetime
	 * of your transaction, you can check for this conflict here if you need to.
	 * </p>
	 * @param itemHandle The item to verify state currency of.
	 * @throws TeamRepositoryException If the state is not current.
	 */
	public void abortTxnIfModified(IManagedItemHandle itemHandle) throws TeamRepositoryException;

	/**
	 * See {@link IRepositoryItemService#fetchItem(IItemHandle, String[])}.
	 *
	 * The equivalent for item states.
	 */
	public IAuditable fetchState(IAuditableHandle stateHandle, String[] propertyNames) throws TeamRepositoryException;

	/**
	 * See {@link IRepositoryItemService#fetchItems(IItemHandle[], String[])}.
	 *
	 * The equivalent for item states.
	 */
	public IAuditable[] fetchStates(IAuditableHandle[] stateHandles, String[] propertyNames) throws TeamRepositoryException;

	/**
	 * See {@link IRepositoryItemService#fetchItemsPermissionAware(IItemHandle[], String[])}.
	 *
	 * The equivalent for item states.
	 */
	public IFetchResult fetchStatesPermissionAware(IAuditableHandle[] stateHandles, String[] propertyNames) throws TeamRepositoryException;

	/**
	 * See {@link IRepositoryItemService#fetchItems(IItemHandle[], String[])}.
	 *
	 * The raw IItem equivalent for item states.
	 */
	public IItem[] fetchStates2(IItemHandle[] stateHandles, String[] propertyNames) throws TeamRepositoryException;

	/**
	 * Returns handles to all past states of an item.  These are sorted
	 * in most recent state to oldest.
	 *
	 * @param item Handle to the item for which we want all states.
	 * @return An array of states.  The most recent state is listed first followed by subsequent (older) states.
	 */
	public IAuditableHandle[] fetchAllStates(IAuditableHandle item) throws TeamRepositoryException;

	/**
	 * Returns the one and only IRepositoryRoot item.
	 * @return
	 * @throws TeamRepositoryException
	 */
	public IRepositoryRoot getRepositoryRoot() throws TeamRepositoryException;


	/**
	 * Deprecated style of history deleting.  Does not actually call deleting unless the user is in fact admin.
	 *
	 * This really should not be called by user-facing APIs,
	 * but from locations where administration is already checked on the client side.
	 *
	 *
	 * @param handle
	 * @return
	 * @throws TeamRepositoryException
	 */
	public IAuditable deleteHistory(IAuditableHandle handle) throws TeamRepositoryException;


	/**
	 * Fetch deleted items of a particular type within a date range.  If the user is not in repository admin group, this validates permissions on project member level for each item.
	 * @param clazz
	 * @param fromDate
	 * @param toDate
	 * @return
	 * @throws TeamRepositoryException
	 */
	public IItemQueryResult fetchDeletedItems(IItemType clazz, Timestamp fromDate, Timestamp toDate) throws TeamRepositoryException;


	/**
	 * Warning: this can be a very dangerous operation to perform!
	 * invoking this on an item that is in a framework component can cause the model definitions to fail validation and basically become corrupted.
	 *
	 * @param <T>
	 * @param modelObject the model object to remove the content from. repeated modifications should fire change events and appear in subsequent database queries.
	 * @param content the content to remove from the model object.
	 * @return the same model object passed in, but now having no content elements.
	 */
	public <T extends IManagedItem> T removeContentFromItem(T modelObject, IContent content) throws TeamRepositoryException;
}
