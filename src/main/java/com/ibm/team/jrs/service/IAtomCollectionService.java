package com.ibm.team.jrs.service;

import com.ibm.team.jrs.IAtomCollection;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;

/**
 * This service extends the IAbstractResourceService to allow multiple HTTP behaviors.
 */
public interface IAtomCollectionService extends IAbstractResourceService
{
    /**
     * Creates an empty feed resource (ie a collection)
     * @param user the accessing user
     * @param contributor the resource contributor
     * @param id the resource id
     * @param title the collection title
     * @param uri the collection URI
     * @return the new empty collection
     */
    IAtomCollection createFeed(String user, String contributor, String id, String title, String uri)
    throws IOException, TeamRepositoryException;
}
