package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Service to support the reading and writing of items to a team repository.
 */
public interface IRepositoryItemCrudService {
    /** Value used to indicate all attributes should be fetched for a read operation. */
    public final static String[] COMPLETE = null;

    /**
     * Saves the specified item into the repository. If the item is not currently a member of the repository, it will be
     * marked as such. If this is a new state of an existing item, the item's id is ignored and a new id will be
     * assigned. (There will always be exactly one unique id per unique item).
     * <p>
     * It is legitimate to save an item that is not currently registered under a given process area as a member, but
     * which was created as part of work under that process area. In this scenario, the item <b>IS NOT</b> marked as a
     * member of that process area, but the association between the item and process area is maintained.
     *
     * @param item
     * @return the item with the id set.
     * @throws TeamRepositoryException
     */
    <T extends IManagedItem> T saveItem(T item) throws TeamRepositoryException;

    /**
     * Returns a snapshot of the content and current state of the specified item.
     *
     * @param itemHandle the item to fetch
     * @param attributes the properties of the item to fetch. Set this to null to get all properties. Note that if set to
     *            null, the single item value properties will be populated with the first value found, and the multiple
     *            item values will not be populated at all
     * @return the snapshot of the item requested.
     * @throws TeamRepositoryException
     */
    IItem fetchItem(IItemHandle itemHandle, String[] attributes) throws TeamRepositoryException;

    /**
     * Deletes an existing item from the repository.
     *
     * @param itemHandle Handle of item to be deleted
     * @throws TeamRepositoryException
     */
    void deleteItem(IItemHandle itemHandle) throws TeamRepositoryException;
}
