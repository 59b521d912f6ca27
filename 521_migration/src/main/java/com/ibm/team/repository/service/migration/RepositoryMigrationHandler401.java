/*
 * Runs three inherited repair steps once migration tables exist, then returns the base class's
 * postAddTables status.
 */
package com.ibm.team.repository.service.migration;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.internal.impl.AbstractRepositoryMigrationHandler;

import org.eclipse.core.runtime.IStatus;

public class RepositoryMigrationHandler401 extends AbstractRepositoryMigrationHandler
{

    public RepositoryMigrationHandler401()
        {
        }

    public IStatus postAddTables() throws TeamRepositoryException
    {
        doFixDefect262994();
        doFixDefect305892();
        dropBadDeletedItemsIndex();
        // An exception from any step above skips this call and propagates to the caller.
        return super.postAddTables();
    }

}
