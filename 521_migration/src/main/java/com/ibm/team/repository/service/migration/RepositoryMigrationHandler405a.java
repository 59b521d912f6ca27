/*
 * Runs a single inherited repair step after migration tables are added, then returns the base
 * class's postAddTables status; an exception from that step skips the base call.
 */
package com.ibm.team.repository.service.migration;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.internal.impl.AbstractRepositoryMigrationHandler;

import org.eclipse.core.runtime.IStatus;

public class RepositoryMigrationHandler405a extends AbstractRepositoryMigrationHandler
{

    public RepositoryMigrationHandler405a()
        {
        }

    public IStatus postAddTables() throws TeamRepositoryException
    {
        doFixDefect305892();
        return super.postAddTables();
    }

}
