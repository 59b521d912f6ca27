package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.migration.internal.export.ExportedItem;

/**
 * Query interface for the ItemStorageService, only used internally by the
 * repository.
 */
public interface IInternalMigrationDataStore {
    
    /**
     * Every method here declares TeamRepositoryException. The array returns carry no stated rule
     * on whether an empty result is an empty array or null, so callers should handle both.
     */
    IItemHandle[] fetchDeferredItemsForType(IItemType type) throws TeamRepositoryException;
    
    /**
     * Takes one item handle and returns an array of handles, whereas fetchDeferredItemState below
     * returns a single exported item for a handle.
     */
    IItemHandle[] fetchDeferredItemStates(IItemHandle handle) throws TeamRepositoryException;
    
    ExportedItem fetchDeferredItemState(IItemHandle handle) throws TeamRepositoryException;

    IUnknownProperties fetchDeferredUnknownProperties(IItemHandle handle) throws TeamRepositoryException;
    
    /**
     * This method should be called to load any contents associated with a
     * dynamic item as a result of a deferred import action. This method will
     * be idempotent - if the contents of a deferred item are already loaded or
     * if the item does not have any contents that are imported from a
     * deferred item then this method will take no action.
     * 
     * @param item
     * @throws TeamRepositoryException
     */
    void readDeferredItemContents(IItem item) throws TeamRepositoryException;
    
    /**
     * Takes a dynamic handle, unlike the lookups above, which take plain item handles.
     */
    void storeDeletedItem(IDynamicItemHandle itemHandle) throws TeamRepositoryException;
    
    /**
     * @param item The item to check existence for.
     * @return
     * 
     * @throws TeamRepositoryException
     */
    boolean deferredItemExists(IItemHandle item) throws TeamRepositoryException;

    /**
     * @param state the state to check existence for.
     * @return
     * 
     * @throws TeamRepositoryException
     */
    boolean deferredItemStateExists(IItemHandle state) throws TeamRepositoryException;
}
