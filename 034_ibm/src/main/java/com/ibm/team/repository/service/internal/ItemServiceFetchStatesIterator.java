package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.repository.service.IRepositoryItemService;

/**
 * Iterator for fetchInitialStates.  Page-fetches if necessary
 * from the validated set of auditable Handles.  
 */
public class ItemServiceFetchStatesIterator implements IItemServiceIterator {

	private IRepositoryItemService itemService; 
    private IAuditableHandle[] auditableHandles;
    private String[] properties;

    // Current results.
    private IItem[] result;     
    private int pagesIndex;      // index of page contained in result[] (may not have been fully fetched).
    private int resultIndex;     // index within current page.
    private int numberOfPages;   // total number of pages.
    private Object lock;         // guards the paging state during and between calls to fetch pages.
    
    /**
     * Constructs a new IItemServiceIterator over a validated set of auditable handles.
     * 
     * @param itemService the service
     * @param auditableHandles a set of AuditableHandles uniquely identifying states.
     * @param properties the properties to fetch of the state.
     * @throws IllegalArgumentException if the itemService or the auditableHandles are null;
     */
    public ItemServiceFetchStatesIterator(IRepositoryItemService itemService, IAuditableHandle[] auditableHandles, String[] properties) {
        result = new IItem[0];
        // -1 means no page has been fetched yet. Together with the empty result, this makes the
        // first next() fetch the page that starts at handle 0.
        pagesIndex = -1;
        resultIndex = 0;
        numberOfPages = 0;
        lock = new Object();
        
        if ( itemService == null ) {
            throw new IllegalArgumentException("An IRepositoryItemService instance must be provided.");
        }
        this.itemService = itemService;

        if ( auditableHandles == null ) {
            throw new IllegalArgumentException("Auditable State Handles must be provided.");
        }
        this.auditableHandles = auditableHandles;
        this.properties = properties;
        // Rounds up to whole pages of 2048. For example, 5000 handles give 2 full pages plus 904
        // left over, so there are 3 pages.
        numberOfPages = this.auditableHandles.length / 2048;
        if ( this.auditableHandles.length % 2048 != 0 ) {
            numberOfPages++;
        }
    }


    /**
     * Returns true if the iteration has more elements. (In other words, returns true if next() would return an element rather than throwing an exception.)
     * 
     * @return true if the iterator has more elements.
     */
    public boolean hasNext() {
    	synchronized (lock) {
            if ( auditableHandles.length == 0 ) {
                return false;
            }
            if ( pagesIndex < numberOfPages - 1 ) {
                return true;
            }
            // On the last page, elements remain while the absolute position is below the handle
            // count. For example, with 5000 handles, page 2 and slot 904 give 4096 + 904 = 5000,
            // so this returns false.
            return pagesIndex * 2048 + resultIndex < auditableHandles.length;
    	}
    }

    /**
     * Returns the next element in the iteration.
     * If no elements remain, the method throws an exception.
     * 
     * @return the next element in the iteration.
     * @throws TeamRepositoryException If the element cannot be fetched.
     */
    public IItem next() throws TeamRepositoryException {
    	synchronized (lock) {
	        // Fetch next page if necessary.
	        if ( resultIndex == result.length){
	            getNextPage();
	        }
	        IItem nextValue = result[resultIndex++];
	
	        if (nextValue == null) {
	        	nextValue = throwAppropriateException();
	        }
	        return nextValue;
    	}
    }


	/**
	 * Fetches the single state that was missing from the paged fetch, letting
	 * the item service raise the error that explains why.
	 */
	private IItem throwAppropriateException() throws TeamRepositoryException {
		// next() has already advanced resultIndex past the null slot, so step back one.
		int currentIndex = resultIndex - 1;
		
		// Absolute index into the full handle array. For example, page 1, slot 10 gives 2058.
		int place = pagesIndex * 2048 + currentIndex;
		IAuditableHandle currentHandle = auditableHandles[place];
		IItem fetched = itemService.fetchState(currentHandle, properties);
		// Stores the single fetch so that the slot is no longer null.
		result[currentIndex] = fetched;
		return fetched;
	}

	/**
     *  Get the next page. 
     *  
     *  @throws TeamRepositoryException
     */
    private void getNextPage() throws TeamRepositoryException {
    	// The lock is reentrant, so calling this from within next() does not block.
    	synchronized (lock) {
	        IAuditableHandle[] pagedHandles;
	
	        int size = 2048;     // size of this page
	        
	        int startIndex = (pagesIndex + 1) * 2048;  // index of next page
	        // The last page holds only the remainder. For example, with 5000 handles, startIndex
	        // 4096 gives size 904.
	        if ( startIndex + 2048 > auditableHandles.length ) {
	            size = auditableHandles.length - startIndex;
	        }
	
	        pagedHandles = new IAuditableHandle[size];
	        // An empty page leaves pagesIndex and resultIndex unchanged. For an empty handle
	        // array, this is the only branch taken.
	        if ( pagedHandles.length > 0 ) {
	            System.arraycopy(auditableHandles, startIndex, pagedHandles, 0, size);
	            result = itemService.fetchStates(pagedHandles, properties);
	            resultIndex = 0; 
	            pagesIndex++;    
	        } else {
	            result = new IItem[0];
	        }
    	}
    }
}
