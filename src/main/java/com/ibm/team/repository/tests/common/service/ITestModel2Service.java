package com.ibm.team.repository.tests.common.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Remote interface for testing dependencies between different models.
 */
public interface ITestModel2Service {

    /**
     * Accepts any managed item but returns it typed only as IItem.
     */
    public IItem save(IManagedItem item) throws TeamRepositoryException;
}
