package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IItemQueryResult;

import java.sql.Timestamp;
import java.util.Map;

/**
 * Internal item operations: package validation, per-component server version records, deleted-item
 * and state history queries, and storage sizing.
 */
public interface IInternalRepositoryItemService
{

    /**
     * Verify that there are no duplicate schema and package names or namespaces.
     * 
     * @return error messages
     * @throws TeamRepositoryException
     */
    public String[] validatePackages() throws TeamRepositoryException;

    /**
     * Update server version records for specified set of components.
     * Server version records determine what version of the component's metadata is installed and automatically updates items in case of conflicting changes.
     */
    public void updateServerVersionRecords(Map<String, String> serverVersionRecords) throws TeamRepositoryException;

    /**
     * Removes the server-version record for the component with the specified id
     * 
     * @param componentId
     * @throws TeamRepositoryException
     */
    public void removeServerVersionRecord(String componentId) throws TeamRepositoryException;

    /**
     * Determines if a server version record is present for the component with the specified id
     * 
     * @param componentId
     * @return whether or not the server version record is present for the specified component
     * @throws TeamRepositoryException
     */
    public boolean isServerVersionRecordPresentForComponent(String componentId) throws TeamRepositoryException;

    /**
     * Allows proper state updating
     * 
     * @param oldModel - the 'other' model which don't have 'attachments' feature. It doesn't mean that 'newModel' must has
     *            'attachments'
     * @param newState - new state
     * @throws TeamRepositoryException
     */
    public void updateState(IItem oldModel, IItem newState) throws TeamRepositoryException;

    public IItemQueryResult fetchDeletedItems(IItemType itemType, Timestamp modifiedSince, Timestamp modifiedBefore)
        throws TeamRepositoryException;

    /**
     * Takes one item handle and returns an array of that item's states modified since
     * lastModifiedDate.
     */
    public IAuditableHandle[] fetchStatesModifiedSince(IAuditableHandle itemHandlesAsOf, Timestamp lastModifiedDate)
        throws TeamRepositoryException;

    /**
     * Array form of fetching every state, covering several items in one call.
     */
    public abstract IAuditableHandle[] fetchMultipleAllStates(IAuditableHandle[] itemHandles) throws TeamRepositoryException;

    /**
     * The flag decides whether history counts toward the size. The mediator's form of this call
     * has no such flag.
     */
    long calculateItemStorageSize(IItemHandle[] itemHandles, boolean includeHistory) throws TeamRepositoryException;

    /**
     * Sizes the content referenced by the items, kept separate from calculateItemStorageSize.
     */
    long getReferencedContentSize(IItemHandle[] itemHandles) throws TeamRepositoryException;
    
}
