package com.ibm.team.repository.tests.common.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItemHandle;

/**
 * A service for testing the behavior of distributed cached data.
 */
public interface IDistributedTransactionCacheTestService {

    /**
     * Creates a new item with an integer value starting at zero.
     * 
     * @throws TeamRepositoryException
     * @return
     */
    PrimitiveItemHandle createNewItem() throws TeamRepositoryException;

    /**
     * Increments the integer values of both items by one (must be saved).
     * 
     * @param firstItem
     * @param secondItem
     * @throws TeamRepositoryException
     */
    void incrementIntegersTogether(PrimitiveItemHandle firstItem, PrimitiveItemHandle secondItem)
        throws TeamRepositoryException;

    /**
     * Increments the integer values of both items by one (must be saved).
     * 
     * @param firstItem
     * @param secondItem
     * @throws TeamRepositoryException
     */
    void incrementIntegersTogetherDeferred(PrimitiveItemHandle firstItem, PrimitiveItemHandle secondItem)
        throws TeamRepositoryException;

    /**
     * Asserts that the items have the same integer values.
     * 
     * @param firstItem
     * @param secondItem
     * @throws TeamRepositoryException
     */
    void assertSameIntegerValue(PrimitiveItemHandle firstItem, PrimitiveItemHandle secondItem)
        throws TeamRepositoryException;

    /**
     * Asserts that the items have the same integer values.
     * 
     * @param firstItem
     * @param secondItem
     * @throws TeamRepositoryException
     */
    void assertSameIntegerValueDataQuery(PrimitiveItemHandle firstItem, PrimitiveItemHandle secondItem)
        throws TeamRepositoryException;

    /**
     * Removes the item.
     * 
     * @param item
     * @throws TeamRepositoryException
     */
    void deleteItem(PrimitiveItemHandle item) throws TeamRepositoryException;
}
