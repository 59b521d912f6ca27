/*
 * Runs a fixed sequence of inherited schema and data repair steps after migration tables are
 * added, then defers to the base implementation for the final status.
 */
package com.ibm.team.repository.service.migration;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.internal.impl.AbstractRepositoryMigrationHandler;

import org.eclipse.core.runtime.IStatus;

public class RepositoryMigrationHandler40 extends AbstractRepositoryMigrationHandler
{

	@Override
	public IStatus postAddTables() throws TeamRepositoryException
	{
		handleQueryableJpiMappingTableIndicesConversion();
		updateColumnWidthOfBigDecimalStateExtentionColumn();
		updateFloatingLicenseLeases();
		doFixDefect305892();
		doFixDefect238922();
		doFixDefect262994();
		dropBadDeletedItemsIndex();
		// Any exception from a step above propagates before this call is reached.
		return super.postAddTables();
	}

}
