package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.ISimpleItemHandle;
import com.ibm.team.repository.common.IUnmanagedItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.service.internal.dataaccess.ItemImportStatus;

import java.sql.Timestamp;

/**
 * Service for importing items and their history, and for listing what is there to import. Ordering
 * rules come from the method contracts. importPreviousCurrent needs every previous and next state
 * already imported, and refuses an item that already has a CURRENT state. importSimpleItem accepts
 * only CURRENT or DELETED roles and ignores state ids and previous states. importSimpleItem and
 * importVersionable assign new ids, while the OSLC-only methods keep the given id. Time-based
 * finders take Timestamps. fetchModifiedStates and fetchModifiedStatesBefore return handles, which
 * are then passed to the fetch methods to read each state.
 */
public interface IRepositoryImportService {
    /**
     * Returns the UUIDs for all items of given type.
     *
     * @param importType
     * @return array of UUIDs.
     */
    UUID[] findItemIdsForType(ItemType importType) throws TeamRepositoryException;

    /**
     * Returns the UUIDs for all items of given type that were last modified earlier than specified time.
     *
     * @param itemType
     * @param modifiedBefore
     * @return
     * @throws TeamRepositoryException
     */
    UUID[] findItemIdsModifiedBeforeForType(ItemType itemType, Timestamp modifiedBefore) throws TeamRepositoryException;

    /**
     * Returns the UUIDs for all items of given type that were last modified within a given time range.
     * @param itemType
     * @param modifiedSince
     * @param modifiedBefore
     * @return the UUIDs of the items.
     * @throws TeamRepositoryException
     */
    UUID[] findItemIdsModifiedBetweenForType(IItemType itemType, Timestamp modifiedSince, Timestamp modifiedBefore) throws TeamRepositoryException;

    /**
     * Returns the UUIDs for all items of given type that have been deleted within a given time range.
     *
     * @param itemType
     * @param deletedSince
     * @param deletedBefore
     * @return
     * @throws TeamRepositoryException
     */
    public UUID[] findDeletedItemsForType(IItemType itemType, Timestamp deletedSince, Timestamp deletedBefore) throws TeamRepositoryException;

    /**
     * Returns array of item state handles modified earlier than specified time for given item type and given item id.
     *
     * @param itemType
     * @param itemId
     * @param timestamp
     * @return
     * @throws TeamRepositoryException
     */
    IItemHandle[] fetchModifiedStatesBefore(IItemType itemType, UUID itemId, Timestamp timestamp) throws TeamRepositoryException;

    /**
     * Returns array of item state handles modified between two timestamps handles of older version. These item handles
     * can be used to fetch the corresponding item.
     *
     * @param itemType the item type
     * @param itemId the item id
     * @param from the timestamp for the older item
     * @param to the timestamp for the newer item
     * @return
     * @throws TeamRepositoryException if an exception occurs
     */
    IItemHandle[] fetchModifiedStates(IItemType itemType, UUID itemId, Timestamp from, Timestamp to) throws TeamRepositoryException;

    /**
     * Fetches a simple item for the given item handle.
     *
     * @param handle the item handle returned by {@link #fetchModifiedStates(IItemType, UUID, Timestamp, Timestamp)} or
     *            {@link #fetchModifiedStatesBefore(IItemType, UUID, Timestamp)}
     */
    ISimpleItem fetchSimpleItem(ISimpleItemHandle handle) throws TeamRepositoryException;

    /**
     * Fetches a simple item with its Java persistent interface (JPI) mapped attributes populated for the given item
     * handle.
     *
     * @param itemHandle the item handle returned by {@link #fetchModifiedStates(IItemType, UUID, Timestamp, Timestamp)} or
     *            {@link #fetchModifiedStatesBefore(IItemType, UUID, Timestamp)}
     */
    ISimpleItem fetchSimpleItemWithJPIs(ISimpleItemHandle itemHandle) throws TeamRepositoryException;

    /**
     * Fetches an older version of a history item.
     *
     * @param itemHandle the item handle returned by {@link #fetchModifiedStates(IItemType, UUID, Timestamp, Timestamp)}
     * @return
     * @throws TeamRepositoryException if an exception occurs
     */
    IItem fetchHistoriedItemState(IItemHandle itemHandle) throws TeamRepositoryException;

    /**
     * Fetches a history item with its Java persistent interface (JPI) mapped attributes populated for the given item
     * handle.
     *
     * @param itemHandle the item handle returned by {@link #fetchModifiedStates(IItemType, UUID, Timestamp, Timestamp)} or
     *            {@link #fetchModifiedStatesBefore(IItemType, UUID, Timestamp)}
     */
    IItem fetchHistoriedItemStateWithJPIs(IItemHandle itemHandle) throws TeamRepositoryException;

    /**
     * Imports an item that is builds upon a simple item. A new item id is assigned for the imported item. Item state id
     * and previous states are ignored. Item role must be {@link ItemRole#CURRENT} or {@link ItemRole#DELETED}
     *
     * @param item the item to import
     */
    void importSimpleItem(ISimpleItem item) throws TeamRepositoryException;

    /**
     * (OSLC migration only) Updates an existing simple item.
     *
     * @param item
     * @throws TeamRepositoryException
     */
    void updateSimpleItem(ISimpleItem item) throws TeamRepositoryException;

    /**
     * Imports an item state, as a previous state. All previous and next states must be already imported. The item must
     * not already have a item state with role {@link ItemRole#CURRENT}.
     *
     * @param item the item to import. {@linkplain Auditable#isContinuedFrom()} must be true.
     */
    void importPreviousCurrent(IAuditable item, ItemImportStatus importStatus) throws TeamRepositoryException;

    /**
     * Imports the current state of an Auditable. It takes an ItemImportStatus as
     * importPreviousCurrent and importVersionable do, unlike the OSLC-only
     * importNewAuditableCurrent variants.
     */
    void importAuditableCurrent(IAuditable item, ItemImportStatus importStatus) throws TeamRepositoryException;

    /**
     * For OSLC migration only, so we need to override generated id (and by-pass internal id generation in
     * Auditable.saveCurrentNonTransactional())
     *
     * @param item
     * @throws TeamRepositoryException
     */
    void importNewAuditableCurrent(IAuditable item) throws TeamRepositoryException;

    /**
     * For OSLC migration only, so we need to override generated id (and by-pass internal id generation in
     * Auditable.saveCurrentNonTransactional()).
     *
     * This version allows for the preseveration of the audit trail. In other words, the createdBy/On modifiedBy/On data
     * is preserved from the non-OSLC source.
     *
     * @param item
     * @throws TeamRepositoryException
     */
    void importNewAuditableCurrentPreserveAuditTrail(IAuditable item) throws TeamRepositoryException;

    /**
     * Imports an versionable item that builds upon unmanaged item. The imported formatKind must already exist in import
     * format library. New item ids for imported item and content are assigned.
     *
     * @param item
     * @param importStatus
     */
    void importVersionable(IUnmanagedItem item, ItemImportStatus importStatus) throws TeamRepositoryException;

    /**
     * Return true when an item exists, false otherwise. Deleted items are not ignored.
     */
    boolean itemExists(IItemHandle itemHandle) throws TeamRepositoryException;

    /**
     * Returns whether a given item state exists in the database.
     *
     * @param itemHandle
     * @return
     * @throws TeamRepositoryException
     */
    boolean itemStateExists(IItemHandle itemHandle) throws TeamRepositoryException;

    /**
     * Deletes an item from (already imported) data
     *
     * @param itemHandle Handle of item to be deleted
     * @throws TeamRepositoryException
     */
    void deleteItemInTxn(IItemHandle itemHandle) throws TeamRepositoryException;
}
