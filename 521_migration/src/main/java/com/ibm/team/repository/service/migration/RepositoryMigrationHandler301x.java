/*
 * Runs the post-table migration steps for this release: it adds the subcontext root row, runs the
 * repair steps in order, drops an index, and then defers to the base class.
 */
package com.ibm.team.repository.service.migration;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.internal.impl.AbstractRepositoryMigrationHandler;

import org.eclipse.core.runtime.IStatus;

public class RepositoryMigrationHandler301x extends AbstractRepositoryMigrationHandler {

    @Override
    public IStatus postAddTables() throws TeamRepositoryException
    {
        addSubContextTableRootRow();
        
        // None of these steps is caught, so the first TeamRepositoryException stops the rest,
        // including the base class step.
        doFixDefect122300();
        
        doFixDefect141489();
        
        doFixDefect141494();
        
        doFixDefect185886();

        doFixDefect238922();
        
        dropBadDeletedItemsIndex();
        
        return super.postAddTables();
    }
}
