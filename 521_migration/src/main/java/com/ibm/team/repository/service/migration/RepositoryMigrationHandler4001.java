/*
 * Runs six inherited repair steps, in a fixed order, after migration tables are added, then
 * returns the status from the base class's postAddTables.
 */
package com.ibm.team.repository.service.migration;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.internal.impl.AbstractRepositoryMigrationHandler;

import org.eclipse.core.runtime.IStatus;

public class RepositoryMigrationHandler4001 extends AbstractRepositoryMigrationHandler
{

    public RepositoryMigrationHandler4001()
        {
        }

    public IStatus postAddTables() throws TeamRepositoryException
    {
        updateColumnWidthOfBigDecimalStateExtentionColumn();
        updateFloatingLicenseLeases();
        doFixDefect238922();
        doFixDefect262994();
        doFixDefect305892();
        dropBadDeletedItemsIndex();
        // Reached only when none of the steps above threw.
        return super.postAddTables();
    }

}
