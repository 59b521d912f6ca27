package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Lets a component decide, for the calling user, which of a mixed set of items may be accessed.
 * Results are matched by index, so the returned array must have the same length and order as
 * items.
 */
public interface IComponentPermissionParticipant {
    
    /**
     * Method which asks the component to make authorization decisions on a set of diverse items.
     * 
     * @param items - the items that need authorization decisions
     *   
     * @return a boolean array which is the same size as the array items.  
     *    The boolean at each index in the array indicates whether the
     *    caller user is authorized to access the item which
     *    is stored at the same index in the items array.
     */

    public boolean[] isAuthorizedItems(IManagedItem[] items) throws TeamRepositoryException;
    
    /**
     * Used to determine whether the component allows admins to fetch a legibility-filtered item,
     * instead of getting a null value back from the client framework.
     *  
     * @return true, if allows admins to fetch a filtered state from fetchItems() or
     *     derived fetch methods.  
     *     False otherwise.
     **/
    public boolean allowAdminsToFetchItems();
}
