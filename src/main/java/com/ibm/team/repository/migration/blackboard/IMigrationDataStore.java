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
}
