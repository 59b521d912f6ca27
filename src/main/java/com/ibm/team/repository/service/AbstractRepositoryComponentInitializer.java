package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The base of a component's repository initializer: the class a component names in its
 * bootstrap extension. When a new repository is set up, the repository item service creates one
 * instance per component package and calls initializeNewRepository inside a transaction, so that
 * the component can add the items it needs from the start.
 */
public abstract class AbstractRepositoryComponentInitializer {

    public AbstractRepositoryComponentInitializer() {
        super();
    }

    /**
     * Adds the component's initial items to a new repository through the given context.
     */
    public abstract void initializeNewRepository(IRepositoryInitializerContext context) throws TeamRepositoryException;
}
