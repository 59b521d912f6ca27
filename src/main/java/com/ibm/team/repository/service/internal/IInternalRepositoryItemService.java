package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IItemQueryResult;

import java.sql.Timestamp;
import java.util.Map;

/**
 * Item-level operations the public item service does not expose, including server version records.
 */
public interface IInternalRepositoryItemService {
    /**
     * Verify that the packages to be installed are consistent with the ones already installed
     * in the repository.
     *
     * @throws TeamRepositoryException if the packages are not consistent
     */
    public String[] validatePackages() throws TeamRepositoryException;

    /**
     * Writes all given entries in one call. removeServerVersionRecord and
     * isServerVersionRecordPresentForComponent each work on a single componentId.
     */
    public void updateServerVersionRecords(Map<String, String> versionMap) throws TeamRepositoryException;

    public void removeServerVersionRecord(String componentId) throws TeamRepositoryException;

    public boolean isServerVersionRecordPresentForComponent(String componentId) throws TeamRepositoryException;

    /**
     * Modify the state of the specified stateful item.
     * @param oldState the old state of the item
     * @param newState the new state of the item
     */
    public void updateState(IItem oldState, IItem newState) throws TeamRepositoryException;

    /**
     * Find all items deleted of a particular itemType deleted within a time window
     * @param itemType the item type
     * @param start the window lower bound
     * @param end the window upper bound
     * @return items deleted within the time window
     */
    public IItemQueryResult fetchDeletedItems(IItemType itemType, Timestamp start, Timestamp end) throws TeamRepositoryException;

    /**
     * Returns handles for the states of one item changed after since. An item with no such changes
     * gives an empty array.
     */
    public IAuditableHandle[] fetchStatesModifiedSince(IAuditableHandle itemHandle, Timestamp since) throws TeamRepositoryException;

    /**
     * Given a list of items, the item service will return the state at 'now' for the item, or in the case of a deleted item, the last known good state.
     * @param itemHandles the items to fetch
     * @return items which have been provisioned; possibly deleted
     * @throws TeamRepositoryException
     */
    public IAuditableHandle[] fetchMultipleAllStates(IAuditableHandle[] itemHandles) throws TeamRepositoryException;

}
