/*
 * Reads and writes deferred items held in the blackboard store during migration. It lists deferred
 * items per type and their states, fetches a single exported state and its unknown properties,
 * reads a deferred item's contents, records deleted items and checks whether items or states
 * exist. It also sets the store's content locator, exposes its schema and can remove all
 * replacement items.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.migration.internal.export.ExportedItem;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.internal.AbstractContentLocator;

public interface IInternalMigrationDataStore {
	
	/**
	 * Returns handles only; full states come separately through fetchDeferredItemStates and
	 * fetchDeferredItemState.
	 */
	public IItemHandle[] fetchDeferredItemsForType(IItemType itemType) throws TeamRepositoryException;
	
	public IItemHandle[] fetchDeferredItemStates(IItemHandle itemHandle) throws TeamRepositoryException;
	
	public ExportedItem fetchDeferredItemState(IItemHandle itemHandle) throws TeamRepositoryException;
	
	public IUnknownProperties fetchDeferredUnknownProperties(IItemHandle itemHandle) throws TeamRepositoryException;

	public void readDeferredItemContents(IItem deferredItem) throws TeamRepositoryException;
	
	public void storeDeletedItem(IDynamicItemHandle itemHandle) throws TeamRepositoryException;
	
	public boolean deferredItemExists(IItemHandle itemHandle) throws TeamRepositoryException;
	
	public boolean deferredItemStateExists(IItemHandle itemHandle) throws TeamRepositoryException;
	
	public void setBlackboardContentLocator(AbstractContentLocator locator);
	
	public ISchema getBlackboardSchema();
	
	/**
	 * Removes all replacement items.
	 * 
	 * @throws TeamRepositoryException on failure
	 */
	public void removeAllReplacementItems() throws TeamRepositoryException;
	
}
