package com.ibm.team.process.internal.service.migration;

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
 * Dummy blackboard implementation for use when no blackboard is provided.
 * In this case, an instance of this class is provided.  This simply allows us to shorten the repeated
 * code for the absence of the blackboard.  Null checks can occur once at the
 * retrieval of the service.
 */
public class DummyMigrationDataStore implements IMigrationDataStore {

	public void storeUnknownItem(IDynamicItem clrItem) throws TeamRepositoryException {
	}

	/**
	 * Nothing is ever stored, so every fetch returns null; callers get null rather than an
	 * ItemNotFoundException.
	 */
	public IDynamicItem fetchUnknownItem(IDynamicItemHandle handle) throws TeamRepositoryException {
		return null;
	}

	public void storeUnknownProperties(IItemHandle itemHandle,
			IUnknownProperties unknownProperties) throws TeamRepositoryException {
	}

	public IUnknownProperties fetchUnknownProperties(IItemHandle itemHandle)
			throws TeamRepositoryException {
		return null;
	}

	/**
	 * No deletions are ever recorded, so every item is reported as not deleted.
	 */
	public boolean isItemDeleted(UUID itemId) throws TeamRepositoryException {
		return false;
	}

	public void storeArbitraryProperties(String key,
			IArbitraryProperties properties) throws TeamRepositoryException {
	}

	public IArbitraryProperties fetchArbitraryProperties(String key)
			throws TeamRepositoryException {
		return null;
	}

	public void storeReplacement(IDynamicItemHandle handle,
			IItemHandle replacement) throws TeamRepositoryException {
	}

	public IItemHandle fetchReplacement(IDynamicItemHandle handle) throws TeamRepositoryException {
		return null;
	}

	/**
	 * Deferred items are dropped, so a deferred save never follows through this store.
	 */
	public void storeDeferredItem(IItem item, boolean isCurrent, IUnknownProperties unknownProperties)
			throws TeamRepositoryException {
	}

}
