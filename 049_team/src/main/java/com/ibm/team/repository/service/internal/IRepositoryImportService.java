package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.ISimpleItemHandle;
import com.ibm.team.repository.common.IUnmanagedItem;
import com.ibm.team.repository.common.IUnmanagedItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.service.internal.dataaccess.ItemImportStatus;

import java.sql.Timestamp;
import java.util.List;

/**
 * Import-side access to items and item states. It lists ids by type and time range, fetches
 * states, and writes items and states.
 */
public interface IRepositoryImportService {
	UUID[] findItemIdsForType(ItemType itemType) throws TeamRepositoryException;

	/**
	 * Takes the model ItemType class, like findItemIdsForType. The between and deleted variants
	 * below take the IItemType interface instead.
	 */
	UUID[] findItemIdsModifiedBeforeForType(ItemType itemType,
			Timestamp cutoffTime) throws TeamRepositoryException;

	/**
	 * Finds item ids of the given type modified between startTime and endTime.
	 */
	UUID[] findItemIdsModifiedBetweenForType(IItemType itemType, Timestamp startTime,
			Timestamp endTime) throws TeamRepositoryException;

	/**
	 * Same startTime/endTime range as findItemIdsModifiedBetweenForType, but returns ids of items
	 * deleted in that range.
	 */
	UUID[] findDeletedItemsForType(IItemType itemType, Timestamp startTime,
			Timestamp endTime) throws TeamRepositoryException;

	/**
	 * Returns state handles for one item, selected by itemId, that were modified before
	 * cutoffTime.
	 */
	IItemHandle[] fetchModifiedStatesBefore(IItemType itemType, UUID itemId,
			Timestamp cutoffTime) throws TeamRepositoryException;

	/**
	 * Range form of fetchModifiedStatesBefore, bounded by both startTime and endTime.
	 */
	IItemHandle[] fetchModifiedStates(IItemType itemType, UUID itemId,
			Timestamp startTime, Timestamp endTime) throws TeamRepositoryException;

	ISimpleItem fetchSimpleItem(ISimpleItemHandle itemHandle)
			throws TeamRepositoryException;

	IItem fetchHistoriedItemState(IItemHandle itemHandle)
			throws TeamRepositoryException;

	void importSimpleItem(ISimpleItem simpleItem) throws TeamRepositoryException;

	void updateSimpleItem(ISimpleItem simpleItem)
			throws TeamRepositoryException;

	void importPreviousCurrent(IAuditable previous,
			ItemImportStatus currentImportStatus) throws TeamRepositoryException;
	
	/**
	 * Imports the provided auditable directly into the database without
	 * modification. This method does not perform canonicity checks.
	 * 
	 * @param auditable
	 *            IAuditable to save.
	 * @param importStatus 
	 *            ItemImportStatus of the current operation
	 * @throws TeamRepositoryException
	 */
	void importAuditableCurrent(IAuditable auditable, ItemImportStatus importStatus)
			throws TeamRepositoryException;
	
	/**
	 * Unlike importAuditableCurrent, takes no ItemImportStatus.
	 */
	void importNewAuditableCurrent(IAuditable auditable)
			throws TeamRepositoryException;
	
	/**
	 * Variant of importNewAuditableCurrent whose name says the audit trail is preserved.
	 */
	void importNewAuditableCurrentPreserveAuditTrail(IAuditable auditable)
			throws TeamRepositoryException;

	/**
	 * Creates the provided working copy. This method does not
	 * perform canonicity checks.
	 * 
	 * @param unmanagedItem
	 *            IUnmanagedItem to create.
	 * @param importStatus 
	 *            ItemImportStatus of the current operation
	 * @throws TeamRepositoryException
	 */
	void importVersionable(IUnmanagedItem unmanagedItem,
			ItemImportStatus importStatus)
			throws TeamRepositoryException;

	/**
	 * Checks the item, while itemStateExists checks a specific state. A handle can satisfy one and
	 * not the other.
	 */
	boolean itemExists(IItemHandle itemHandle) throws TeamRepositoryException;

	boolean itemStateExists(IItemHandle handle)	throws TeamRepositoryException;

	/**
	 * Remove all data about the item or item state. 
	 * Dangerous, use with care!!!
	 */
	void deleteItemInTxn(IItemHandle handle) throws TeamRepositoryException;

	/**
	 * Lists every state handle of one versionable item.
	 */
	IUnmanagedItemHandle[] fetchAllVersionableStates(IUnmanagedItemHandle itemHandle) throws TeamRepositoryException;

	/**
	 * Import states with modifiedTimestamp == creationDate
	 * @param auditables_
	 * @throws TeamRepositoryException
	 */
	@Deprecated
	void importAuditableStates(IAuditable[] auditables_)
			throws TeamRepositoryException;

	/**
	 * Import states with modifiedTimestamp == creationDate
	 * @param files_
	 * @throws TeamRepositoryException
	 */
	@Deprecated
	void importVersionableStates(IUnmanagedItem[] files_)
			throws TeamRepositoryException;

	/**
	 * Fetches states for a list of handles, returning a List rather than an array.
	 */
	List<IItem> fetchItemStates(List<IItemHandle> handles_)
			throws TeamRepositoryException;
}
