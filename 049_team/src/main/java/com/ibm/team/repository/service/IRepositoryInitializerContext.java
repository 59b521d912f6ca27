package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.SimpleItem;

/**
 * Used while initializing a repository to store new items whose UUID is composed from a
 * caller-supplied id.
 */
public interface IRepositoryInitializerContext {

    /**
     * Store the specified object as a new auditable item to the repository
     * using the specified id to compose the UUID.
     */
    public void addNewAuditable(Auditable auditable, UUID id)
            throws TeamRepositoryException;

    /**
     * Store the specified object as a new repository item to the repository
     * using the specified id to compose the UUID.
     */
    public void addNewSimpleItem(SimpleItem simpleItem, UUID id)
            throws TeamRepositoryException;

}
