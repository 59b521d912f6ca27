package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

public interface IRepositoryItemService {
    /**
     * Per-request fetch limits. A caller with 5000 handles fits them in three requests of 2048,
     * 2048 and 904.
     */
    public static final int MAX_FETCHED_STATES_PER_REQUEST = 2048;
    public static final int MAX_FETCHED_ITEMS_PER_REQUEST = 2048;
    /**
     * Passed as excludedFields to request complete items; since it is null, a null excludedFields
     * means the same.
     */
    public static final String[] COMPLETE = null;

    public IItem fetchItem(IItemHandle handle, String[] excludedFields) throws TeamRepositoryException;

    public IItem[] fetchItems(IItemHandle[] handles, String[] excludedFields) throws TeamRepositoryException;

    public boolean itemExists(IItemHandle handle) throws TeamRepositoryException;
    
    // saveItem and deleteItem perform database operations and include repository-specific hooks
    public <T extends IManagedItem> T saveItem(T item) throws TeamRepositoryException;
    
    public void deleteItem(IItemHandle handle) throws TeamRepositoryException;

    // saveItemInTxn & deleteItemInTxn operations simply manage changes in memory (no database operations)
    // and do not perform repository-specific hooks (e.g., validations)
    public IItemHandle saveItemInTxn(IItem item)  throws TeamRepositoryException;

    public void deleteItemInTxn(IItemHandle handle) throws TeamRepositoryException;
    
    public void itemsModifiedInTxn(Object context, List<IItemHandle> addedItems, List<IItemHandle> removedItems)
		throws TeamRepositoryException;
    
    /**
     * Allows calling with either IManagedItemHandle or IStateHandle
     */
    public void abortTxnIfModified(IManagedItemHandle itemHandle) throws TeamRepositoryException;
    
    /**
     * List of saved/deleted states but not items or composites
     */
    public List<IItemHandle> statesSavedInTxn() throws TeamRepositoryException;
    
    /**
     * Fetches a single state; fetchStates2 below also accepts plain item handles.
     */
    public IAuditable fetchState(IAuditableHandle handle, String[] excludedFields) throws TeamRepositoryException;
    
    public IAuditable[] fetchStates(IAuditableHandle[] stateHandles, String[] excludedFields) throws TeamRepositoryException;

    /**
     * Similar to the table of contents concept, given a state id,
     * this returns all states with that id
     */
    public IAuditableHandle[] fetchAllStates(IAuditableHandle itemOrStateHandle)
    throws TeamRepositoryException;
        
	/**
	 * Fetch multiple IAuditable's and/or IItem's and return them in an mixed array of IAuditable and IItem, the same order as in input array (handles).
	 */
	public IItem[] fetchStates2(IItemHandle[] handles, String[] excludedFields) throws TeamRepositoryException;
    
    /**
     * @return the repository root
     * @throws TeamRepositoryException
     */
    public IRepositoryRoot getRepositoryRoot() throws TeamRepositoryException;
}
