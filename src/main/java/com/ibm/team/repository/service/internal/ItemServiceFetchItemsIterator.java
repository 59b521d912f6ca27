/*
 * Walks a fixed array of item handles and returns the fetched items one at a time, calling the
 * item service's fetchItems on 2048 handles at once only when the cached page runs out. hasNext
 * works from the handle count and the page counters, next reads from the cached page, and one
 * private lock guards all of this state.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.repository.service.IRepositoryItemService;

public class ItemServiceFetchItemsIterator implements IItemServiceIterator {

    private IRepositoryItemService itemService = null;
    private IItemHandle[] itemHandles = null;
    private String[] properties = null;

    /**
     * Starts empty so that the first call to next finds resultIndex equal to its length and loads
     * page 0.
     */
    private IItem[] result = new IItem[] {};

    /**
     * A value of -1 means no page has been loaded; after that it is the index of the page held in
     * result.
     */
    private int pagesIndex = -1;
    private int resultIndex = 0;
    private int numberOfPages = 0;

    private Object lock = new Object();

    public ItemServiceFetchItemsIterator(IRepositoryItemService itemService, IItemHandle[] itemHandles, String[] properties) {

        if (itemService == null) {
            throw new IllegalArgumentException("An IRepositoryItemService instance must be provided."); //$NON-NLS-1$
        }
        this.itemService = itemService;

        if (itemHandles == null) {
            throw new IllegalArgumentException("Item Handles must be provided."); //$NON-NLS-1$
        }
        this.itemHandles = itemHandles;
        this.properties = properties;

        // Handles are fetched in pages of 2048.
        numberOfPages = itemHandles.length / 2048;

        // Rounds up: 5000 handles give 2 full pages plus one of 904, so numberOfPages is 3.
        if (itemHandles.length % 2048 != 0) {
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
            if (itemHandles.length == 0)
                return false;

            // Until the last page is loaded, more items certainly remain; after that the position
            // is page start plus offset, so 2*2048+904 = 5000 is not below 5000 and iteration
            // ends.
            if (pagesIndex < numberOfPages - 1)
                return true;

            return pagesIndex * 2048 + resultIndex < itemHandles.length;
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

            if (resultIndex == result.length)
                getNextPage();

            return result[resultIndex++];
        }
    }

    private void getNextPage() throws TeamRepositoryException {
        // Java monitors are reentrant, so entering here from inside next's synchronized block does
        // not deadlock; the lock stays held during fetchItems.
        synchronized (lock) {

            int size = 2048;
            int startIndex = (pagesIndex + 1) * 2048;

            // The last page is clipped: with 5000 handles, page 2 starts at 4096 and holds 904.
            if ((startIndex + 2048) > itemHandles.length) {
                size = itemHandles.length - startIndex;
            }

            IItemHandle[] pagedHandles = new IItemHandle[size];
            if (pagedHandles.length > 0) {

                System.arraycopy(itemHandles, startIndex, pagedHandles, 0, size);
                result = itemService.fetchItems(pagedHandles, properties);
                resultIndex = 0;
                pagesIndex++;

            } else {
                // When no handles remain, result is emptied and pagesIndex stays unchanged.
                result = new IItem[] {};
            }

        }
    }
}
