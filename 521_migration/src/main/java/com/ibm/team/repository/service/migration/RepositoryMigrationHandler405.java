/*
 * Runs two inherited repair steps in order after migration tables are added, and hands back the
 * base class's postAddTables status.
 */
package com.ibm.team.repository.service.migration;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.internal.impl.AbstractRepositoryMigrationHandler;

import org.eclipse.core.runtime.IStatus;

public class RepositoryMigrationHandler405 extends AbstractRepositoryMigrationHandler
{

    public RepositoryMigrationHandler405()
        {
        }

    public IStatus postAddTables() throws TeamRepositoryException
    {
        doFixDefect305892();
        dropBadDeletedItemsIndex();
        // Runs only if both steps above completed without throwing.
        return super.postAddTables();
    }

}
