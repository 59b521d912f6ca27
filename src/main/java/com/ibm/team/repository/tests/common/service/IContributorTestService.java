package com.ibm.team.repository.tests.common.service;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IContributorTestService {

    /**
     * Paired with saveContributorDuringMigrationFinalization. deleteContributor and
     * saveContributor below take the same argument types.
     */
    void deleteContributorDuringMigrationFinalization(IContributorHandle input) throws TeamRepositoryException;

    /**
     * Creates a contributor in the database directly from the table handler if in migration, 
     * else just do a regular service save.
     * 
     * @param input
     * @return
     * @throws TeamRepositoryException
     */
    IContributor saveContributorDuringMigrationFinalization(IContributor input) throws TeamRepositoryException;

    void deleteContributor(IContributorHandle input) throws TeamRepositoryException;

    IContributor saveContributor(IContributor input) throws TeamRepositoryException;

}
