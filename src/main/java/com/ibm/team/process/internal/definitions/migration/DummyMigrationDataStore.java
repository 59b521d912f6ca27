/*
 * Satisfies the migration data store interface while keeping nothing: each store method discards
 * its arguments, each fetch method returns null, and the deletion check returns false. No fields
 * are held, so instances share no state, and calls give the same results in any order.
 */
package com.ibm.team.process.internal.definitions.migration;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.migration.blackboard.IArbitraryProperties;
import com.ibm.team.repository.migration.blackboard.IDynamicItem;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.blackboard.IMigrationDataStore;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;

/**
 * Dummy implementation which does not actually store anything for later possible migration
 */
public class DummyMigrationDataStore implements IMigrationDataStore {

	/**
	 * Returns null for any id, even one just passed to storeArbitraryProperties, so callers must
	 * treat null as meaning no saved properties.
	 */
	@Override
	public IArbitraryProperties fetchArbitraryProperties(String id) throws TeamRepositoryException {
		// Do nothing
		return null;
	}

	/**
	 * No replacement is ever recorded, so every handle resolves to null rather than to a stored
	 * item handle.
	 */
	@Override
	public IItemHandle fetchReplacement(IDynamicItemHandle dynamicItem) throws TeamRepositoryException {
		// Do nothing
		return null;
	}

	@Override
	public IDynamicItem fetchUnknownItem(IDynamicItemHandle dynamicHandle) throws TeamRepositoryException {
		// Do nothing
		return null;
	}

	@Override
	public IUnknownProperties fetchUnknownProperties(IItemHandle itemHandle) throws TeamRepositoryException {
		// Do nothing
		return null;
	}

	/**
	 * Every item id is reported as not deleted, since deletions are never tracked.
	 */
	@Override
	public boolean isItemDeleted(UUID itemId) throws TeamRepositoryException {
		// Do nothing
		return false;
	}

	/**
	 * Arguments are dropped without checks, so a null id or null properties raise no exception
	 * here.
	 */
	@Override
	public void storeArbitraryProperties(String id, IArbitraryProperties arbProperties) throws TeamRepositoryException {
		// Do nothing
	}

	@Override
	public void storeDeferredItem(IItem deferredItem, boolean origin, IUnknownProperties properties) throws TeamRepositoryException {
		// Do nothing
	}

	@Override
	public void storeReplacement(IDynamicItemHandle dynamicHandleItem, IItemHandle replacement) throws TeamRepositoryException {
		// Do nothing
	}

	@Override
	public void storeUnknownItem(IDynamicItem dynamicItem) throws TeamRepositoryException {
		// Do nothing
	}

	@Override
	public void storeUnknownProperties(IItemHandle itemHandle, IUnknownProperties unknownProperties) throws TeamRepositoryException {
		// Do nothing
	}

	/**
	 * Like the other store methods, the new-entry variants keep nothing, so a later fetch still
	 * returns null.
	 */
	@Override
	public void storeNewArbitraryProperties(String key, IArbitraryProperties arbitraryProperties) throws TeamRepositoryException {
		// Do nothing
	}

	@Override
	public void storeNewDeferredItem(IItem item, boolean isCurrent, IUnknownProperties unknownProperties) throws TeamRepositoryException {
		// Do nothing
	}

	@Override
	public void storeNewReplacement(IDynamicItemHandle dynamicItemHandle, IItemHandle itemHandle) throws TeamRepositoryException {
		// Do nothing
	}

}
