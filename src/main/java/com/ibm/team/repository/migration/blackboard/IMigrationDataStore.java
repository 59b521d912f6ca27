package com.ibm.team.repository.migration.blackboard;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

/**
 * Where a migration keeps what it cannot store in the repository yet: items whose saving is
 * deferred, the items that replace unknown ones, and properties of its own.
 */
public interface IMigrationDataStore {

	public void storeArbitraryProperties(String key, IArbitraryProperties arbitraryProperties) throws TeamRepositoryException;

	public IArbitraryProperties fetchArbitraryProperties(String key) throws TeamRepositoryException;

	/**
	 * Keeps the item, with the properties its type no longer has, to be saved later.
	 */
	public void storeDeferredItem(IItem item, boolean isCurrent, IUnknownProperties unknownProperties) throws TeamRepositoryException;

	/**
	 * Keeps a new item, with the properties its type no longer has, to be saved later.
	 */
	public void storeNewDeferredItem(IItem item, boolean isCurrent, IUnknownProperties unknownProperties) throws TeamRepositoryException;

	/**
	 * The item that replaces the unknown item.
	 */
	public IItemHandle fetchReplacement(IDynamicItemHandle dynamicItemHandle) throws TeamRepositoryException;

	public boolean isItemDeleted(UUID itemId) throws TeamRepositoryException;

	/**
	 * Keeps an item whose type the repository does not know.
	 */
	public void storeUnknownItem(IDynamicItem dynamicItem) throws TeamRepositoryException;

	public IDynamicItem fetchUnknownItem(IDynamicItemHandle dynamicItemHandle) throws TeamRepositoryException;

	/**
	 * Records the item that replaces the unknown item.
	 */
	public void storeReplacement(IDynamicItemHandle dynamicItemHandle, IItemHandle itemHandle) throws TeamRepositoryException;

	public void storeNewReplacement(IDynamicItemHandle dynamicItemHandle, IItemHandle itemHandle) throws TeamRepositoryException;

	/**
	 * Keeps the properties of the item state that its type no longer has.
	 */
	public void storeUnknownProperties(IItemHandle itemHandle, IUnknownProperties unknownProperties) throws TeamRepositoryException;

	public IUnknownProperties fetchUnknownProperties(IItemHandle itemHandle) throws TeamRepositoryException;

	public void storeNewArbitraryProperties(String key, IArbitraryProperties arbitraryProperties) throws TeamRepositoryException;
}
