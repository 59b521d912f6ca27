/*
 * Declares three operations that may throw TeamRepositoryException: one saves a managed item and
 * returns an IItem, two take an application name and return nothing.
 */
package com.ibm.team.repository.tests.common.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Migration test interface.
 */
public interface IMigrationTestService {

    public IItem save(IManagedItem item) throws TeamRepositoryException;
    
    public void startApplicationMigration(String appName) throws TeamRepositoryException;
    
    public void completeApplicationMigration(String appName) throws TeamRepositoryException;

}
