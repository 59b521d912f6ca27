/*
 * After tables are added, repairs the QM collection table indexes and then returns the base
 * handler's status.
 */
package com.ibm.team.repository.service.migration;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.internal.impl.AbstractRepositoryMigrationHandler;

import org.eclipse.core.runtime.IStatus;

public class RepositoryMigrationHandlerDefault extends AbstractRepositoryMigrationHandler {

    public IStatus postAddTables() throws TeamRepositoryException
    {
        // If this throws, the base postAddTables is never reached.
        doRepairQMCollectionTableIndexes();
        
        return super.postAddTables();
    }    
}
