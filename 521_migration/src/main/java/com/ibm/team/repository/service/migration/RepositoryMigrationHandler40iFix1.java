/*
 * Runs inherited schema and data repair steps in a fixed order after migration tables are added,
 * then returns the base class's postAddTables status.
 */
package com.ibm.team.repository.service.migration;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.internal.impl.AbstractRepositoryMigrationHandler;

import org.eclipse.core.runtime.IStatus;

public class RepositoryMigrationHandler40iFix1 extends AbstractRepositoryMigrationHandler {

    public RepositoryMigrationHandler40iFix1() {
    }

    public IStatus postAddTables() throws TeamRepositoryException {
        handleQueryableJpiMappingTableIndicesConversion();
        updateColumnWidthOfBigDecimalStateExtentionColumn();
        updateFloatingLicenseLeases();
		doFixDefect238922();
		doFixDefect262994();
        dropBadDeletedItemsIndex();
        // Not reached if any step above throws; the exception propagates instead.
        return super.postAddTables();
    }

}
