package com.ibm.team.projectmove.handler;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IServerQueryService;

import java.util.ArrayList;
import java.util.List;

/**
 * Iterator of items to delete
 *
 */
public class ItemsToDeleteIterator<T extends IItemHandle> extends AbstractItemHandleQueryIterator<T> {
    /**
     * processNextItemHandle adds exactly one handle per call.
     */
    private List<IItemHandle> itemHandlesToDelete = new ArrayList<IItemHandle>(1);

    /**
     * Creates an iterator over all of the items that should be deleted within the source after the items 
     * have been moved to their target location.
     * 
     * @param queryService
     * @param itemTypes
     * @param projectAreasToMove
     */
    public ItemsToDeleteIterator(IServerQueryService queryService, List<IItemType> itemTypes, List<IItemHandle> projectAreasToMove) {
        super(queryService, itemTypes, projectAreasToMove);
    }
    
    /**
     * Refills only when empty, relying on the inherited refreshItemsToMove.
     */
    public boolean hasNext() throws TeamRepositoryException {
        if (itemHandlesToDelete.size() != 0) {
            return true;
        } else {            
            refreshItemsToMove();
        }
        if (itemHandlesToDelete.size() != 0) {
            return true;
        } else {            
            return false;
        }
    }
    
    /**
     * Signals exhaustion with a TeamRepositoryException rather than NoSuchElementException.
     */
    @SuppressWarnings("unchecked")
    public T next() throws TeamRepositoryException {
        if (itemHandlesToDelete.size() == 0) {
            refreshItemsToMove();
        }
        if (itemHandlesToDelete.size() == 0) {
            throw new TeamRepositoryException("No more items to delete");
        }
        IItemHandle itemHandle = itemHandlesToDelete.get(0);
        itemHandlesToDelete.remove(0);
        return (T) itemHandle;
    }
    
    /**
     * Pull an item handle from the query result.  Add it to <code>itemHandlesToDelete</code>
     */
    protected void processNextItemHandle() throws TeamRepositoryException {
            // Callers must make sure queryResult has a next handle. Every handle is added,
            // whatever its kind.
            IItemHandle itemHandle = queryResult.nextHandle();
                    itemHandlesToDelete.add(itemHandle);
    }
    
    /**
     * Overridden with an empty body, so public types get no query and queryResult is left as it
     * was.
     */
    protected void fetchItemsForPublicType(IItemType itemType) throws TeamRepositoryException {
        // Items of public types are not deleted, so no query is made
    }
    
}
