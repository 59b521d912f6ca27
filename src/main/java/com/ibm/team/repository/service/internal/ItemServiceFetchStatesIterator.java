/*
 * Pages through auditable state handles in blocks of 2048, passing each block and the stored
 * properties to the item service's fetchItems and handing out the returned items one per call to
 * next. The page count is fixed in the constructor; hasNext works out the remaining items from it
 * and the counters, and next calls getNextPage once the cached block is used up, all under a
 * single lock.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.repository.service.IRepositoryItemService;

public class ItemServiceFetchStatesIterator implements IItemServiceIterator {

    private IRepositoryItemService itemService = null;
    private IAuditableHandle[] auditableHandles = null;
    /**
     * Passed to fetchItems unchanged and never checked for null.
     */
    private String[] properties = null;

    private IItem[] result = new IItem[] {};

    private int pagesIndex = -1;
    /**
     * Offset of the next item to return inside result; reset to 0 for each new page.
     */
    private int resultIndex = 0;
    private int numberOfPages = 0;

    private Object lock = new Object();

    public ItemServiceFetchStatesIterator(IRepositoryItemService itemService, IAuditableHandle[] stateHandles, String[] properties) {

        if (itemService == null) {
            throw new IllegalArgumentException("An IRepositoryItemService instance must be provided."); //$NON-NLS-1$
        }
        this.itemService = itemService;

        if (stateHandles == null) {
            throw new IllegalArgumentException("Auditable State Handles must be provided."); //$NON-NLS-1$
        }
        this.auditableHandles = stateHandles;
        this.properties = properties;

        // Handles are fetched in pages of 2048.
        numberOfPages = auditableHandles.length / 2048;

        // For example, 4096 handles divide evenly into 2 pages, while 4097 leave a remainder and
        // make 3.
        if (auditableHandles.length % 2048 != 0) {
            numberOfPages++;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.service.IItemServiceIterator#hasNext()
     */
    @Override
    public boolean hasNext() {

        synchronized (lock) {
            if (auditableHandles.length == 0)
                return false;

            if (pagesIndex < numberOfPages - 1)
                return true;

            // The position is measured against the handle array, not against result, so iteration
            // ends once a slot for every handle has been passed.
            return pagesIndex * 2048 + resultIndex < auditableHandles.length;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.service.IItemServiceIterator#next()
     */
    @Override
    public IItem next() throws TeamRepositoryException {

        synchronized (lock) {
            // A used-up page, including the empty array the iterator starts with, triggers the
            // next fetch before indexing.
            if (resultIndex == result.length)
                getNextPage();

            return result[resultIndex++];
        }
    }

    private void getNextPage() throws TeamRepositoryException {
        synchronized (lock) {

            int size = 2048;
            // Page N starts at N*2048, so after page 0 the next block starts at handle 2048.
            int startIndex = (pagesIndex + 1) * 2048;

            if ((startIndex + 2048) > auditableHandles.length) {
                size = auditableHandles.length - startIndex;
            }

            IAuditableHandle[] pagedHandles = new IAuditableHandle[size];
            if (pagedHandles.length > 0) {

                System.arraycopy(auditableHandles, startIndex, pagedHandles, 0, size);
                // Each page costs one service call, and the lock is held for the whole call.
                result = itemService.fetchItems(pagedHandles, properties);
                resultIndex = 0;
                pagesIndex++;

            } else {
                result = new IItem[] {};
            }

        }
    }
}
