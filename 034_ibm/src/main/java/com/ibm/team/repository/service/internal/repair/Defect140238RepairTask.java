/*
 * Runs the Defect140238Repairer from the auto-scheduled task framework. Each run looks up six
 * services, builds a new repairer from them and passes it a time limit read from configuration.
 * The boolean that repairItems returns is stored in repairDone. getFixedDelay reads that field to
 * decide whether the task keeps its inherited delay.
 */
package com.ibm.team.repository.service.internal.repair;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.permission.read.IInternalContextManagerService;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;

/**
 * Task that runs the {@link Defect140238Repairer} until it reports that the repair is done.
 */
@AwareOfApplicationMigrationMode
public class Defect140238RepairTask extends AbstractAutoScheduledTask {

    /**
     * Held only in memory on this task instance, so each new instance starts at false; it is
     * overwritten with the repairItems result on every run.
     */
    private boolean repairDone = false;

    public Defect140238RepairTask() {
        super();
    }

    public String getTaskId() {
        return "Defect140238RepairTask";
    }

    /**
     * Once a run has reported the repair done, this returns -1 instead of the inherited delay;
     * until then the super class value is returned unchanged.
     */
    public long getFixedDelay() {
        if (repairDone) {
            return -1L;
        }
        return super.getFixedDelay();
    }

    protected void runTask() throws TeamRepositoryException {
        final IInternalTransactionService transactionService = this.getService(IInternalTransactionService.class);
        final IServerQueryService queryService = this.getService(IServerQueryService.class);
        final IComponentService componentService = this.getService(IComponentService.class);
        final IInternalContextManagerService internalContextService = this
                .getService(IInternalContextManagerService.class);
        final IMappingService mappingService = this.getService(IMappingService.class);
        final IPersistentMappingService persistentMappingService = this.getService(IPersistentMappingService.class);
        // A new repairer is built on every run from the services just looked up, and the task
        // keeps no reference to it after runTask returns.
        final Defect140238Repairer repairer = new Defect140238Repairer(transactionService, queryService, componentService, 
                internalContextService, mappingService, persistentMappingService);
        
        // Get max repair time from param
        final Long maxRepairTime = getLongConfigProperty("Defect140238RepairTask.maxRepairTime");
        // The result replaces repairDone on each run, so a false result leaves the task on its
        // normal fixed delay.
        repairDone = repairer.repairItems(maxRepairTime);
    }
}
