package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;

import java.sql.Connection;
import java.util.List;

/**
 * Reads the items of one item type from their tables, whole or partially (only the given
 * structural features), by state id, by item id (all states) or as current states. Many-valued
 * features are read from their own tables after the item rows.
 */
public interface IItemReader {

    Item[] fetchAllStatesOfItem(Connection conn, UUID itemId) throws InternalRepositoryException;

    Item[] fetchAllStatesOfItemPartial(Connection conn, UUID itemId, List structuralFeatures) throws InternalRepositoryException;

    Item fetchItemState(Connection conn, UUID stateId) throws InternalRepositoryException;

    Item fetchItemStatePartial(Connection conn, List structuralFeatures, UUID stateId) throws InternalRepositoryException;

    Item[] fetchMultipleItemStates(Connection conn, List stateIdValues) throws InternalRepositoryException;

    Item[] fetchMultipleItemStates(Connection conn, UUID[] stateIds) throws InternalRepositoryException;

    Item[] fetchMultipleItemStatesPartial(Connection conn, List structuralFeatures, List stateIdValues) throws InternalRepositoryException;

    Item[] fetchMultipleItemStatesPartial(Connection conn, List structuralFeatures, UUID[] stateIds) throws InternalRepositoryException;

    Item fetchCurrent(Connection conn, UUID itemId) throws InternalRepositoryException;

    Item fetchCurrentPartial(Connection conn, UUID itemId, List structuralFeaturesToRetrieve) throws InternalRepositoryException;

    Item[] fetchCurrentMultiple(Connection conn, UUID[] itemIds) throws InternalRepositoryException;

    Item[] fetchCurrentMultiplePartial(Connection conn, UUID[] itemIds, List structuralFeatures) throws InternalRepositoryException;
}
