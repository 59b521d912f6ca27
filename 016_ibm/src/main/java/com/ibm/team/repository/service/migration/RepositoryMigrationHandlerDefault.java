/*
 * Hooks the post-add-tables migration step: repairs the QM collection table indexes, runs the
 * validity-context-names repair through a repairer built from the handler's query, item,
 * transaction and mapping services, then returns the inherited status.
 */
package com.ibm.team.repository.service.migration;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.internal.impl.AbstractRepositoryMigrationHandler;
import com.ibm.team.repository.service.internal.repair.Defect377049Repairer;

import org.eclipse.core.runtime.IStatus;

public class RepositoryMigrationHandlerDefault extends AbstractRepositoryMigrationHandler{

	@Override
	public IStatus postAddTables() throws TeamRepositoryException {
		doRepairQMCollectionTableIndexes();
		
		Defect377049Repairer repairer = new Defect377049Repairer(getQueryService(), getRepositoryItemService(), 
				getInternalTransactionService(), getPersistentMappingService());
		repairer.runValidityContextNamesRepair();
		
		// Runs last, so it is never reached if either repair throws TeamRepositoryException.
		return super.postAddTables();
	}

}
