/*
 * Runs a one-time repair of validity context names as an auto-scheduled task, then stops
 * requesting the inherited delay. runTask builds a Defect377049Repairer from four looked-up
 * services, and getFixedDelay reads the repairDone flag that runTask sets.
 */
package com.ibm.team.repository.service.internal.repair;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;

@AwareOfApplicationMigrationMode
public class Defect377049RepairTask extends AbstractAutoScheduledTask {

	/**
	 * Set only when runTask returns normally. An exception from the repairer leaves it false, so
	 * the inherited delay still applies.
	 */
	private boolean repairDone = false;

	@Override
	public String getTaskId() {
		return "Defect377049RepairTask";
	}

	@Override
	public long getFixedDelay() {
		// After a completed run, -1 is returned instead of the inherited delay.
		if (repairDone) {
			return -1;
		}
		return super.getFixedDelay();

	}

	@Override
	protected void runTask() throws TeamRepositoryException {
		IInternalTransactionService transactionService = (IInternalTransactionService) getService(IInternalTransactionService.class);
		IServerQueryService queryService = getService(IServerQueryService.class);
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);
		IPersistentMappingService persistentMappingService = getService(IPersistentMappingService.class);
		Defect377049Repairer repairer = new Defect377049Repairer(queryService,
				itemService, transactionService, persistentMappingService);

		if (!repairer.hasRepairBeenDone()) {
			repairer.runValidityContextNamesRepair();
		}
		// Also set when the marker showed the repair was already done, so an already-repaired
		// repository stops requesting the inherited delay too.
		repairDone = true;
	}

}
