package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Resolves the item path of a location URI to an item, for the item types of one component. A
 * component contributes its resolver as an extension service (a locationResolver element naming
 * the componentId); the location service asks it for locations of that component's types.
 */
public interface ILocationResolver {

    /**
     * Returns the handle of the item of the given type that the path names, or null when no
     * item is found there.
     *
     * @param itemType the type of the item
     * @param path the segments of the item path
     * @param uri the whole location URI, for messages
     */
    public IItemHandle fetchItemByPath(IItemType itemType, String[] path, String uri) throws TeamRepositoryException;
}
