/*
 * Runs a scheduled repair that gathers repository, query, persistence, indexing, storage and
 * service-registry services and passes them with a capped bulk size to Defect105801Repairer. The
 * repairer's result is kept in a field, and getFixedDelay reads that field together with an enable
 * flag to decide whether the task keeps its inherited delay or reports -1.
 */
package com.ibm.rdm.fronting.server.repairer;

import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.team.jfs.indexing.service.IHttpIndexingService;
import com.ibm.team.jfs.sdk.storage.IStorageService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;

public class Defect105801RepairTask extends AbstractAutoScheduledTask {
    
    /**
     * Holds the last result of repairItems; once true, getFixedDelay returns -1 on every later
     * call.
     */
    private boolean repairDone = false;
    
    public String getTaskId() {
        return "Defect105801RepairTask";
    }

    @Override
    public long getFixedDelay() {
        Boolean enabledStatus = getBooleanConfigProperty("Defect105801RepairTask.enabled");
        // A missing enable property counts as enabled: null or true with repairDone false gives
        // super.getFixedDelay(), while false, or a finished repair, gives -1.
        return (!repairDone && (enabledStatus == null || enabledStatus) ) ? super.getFixedDelay() : -1;
    }
    
    protected void runTask() throws TeamRepositoryException
    {
        // The first three services come from the task's own getService, the rest through
        // ServiceManager.getService with this task as the first argument.
        IInternalTransactionService transactionService = (IInternalTransactionService) getService(IInternalTransactionService.class);
        IServerQueryService queryService = (IServerQueryService) getService(IServerQueryService.class);
        IPersistentMappingService persistentMappingService = (IPersistentMappingService) getService(IPersistentMappingService.class);
        IRepositoryItemService repositoryItemService = (IRepositoryItemService)ServiceManager.getService(this, IRepositoryItemService.class);
        IHttpIndexingService indexingService = (IHttpIndexingService)ServiceManager.getService(this, IHttpIndexingService.class);
        IStorageService storageService = (IStorageService)ServiceManager.getService(this, IStorageService.class);
        IServiceInfoRegistry serviceInfoRegistry = (IServiceInfoRegistry)ServiceManager.getService(this, IServiceInfoRegistry.class);
        Long maxBulkSize = getLongConfigProperty("Defect105801RepairTask.maxBulkSize");
        // A missing property or one above the limit becomes 10000, so 25000 becomes 10000, while
        // 500 stays 500.
        if (maxBulkSize  == null || maxBulkSize > 10000) {
            maxBulkSize = 10000L;
        }
        Defect105801Repairer repairer = new Defect105801Repairer(transactionService, queryService, 
                                                                 persistentMappingService, 
                                                                 repositoryItemService,
                                                                 indexingService, storageService,
                                                                 serviceInfoRegistry, maxBulkSize);
        // Each run builds a fresh repairer, and its boolean result replaces the stored flag.
        repairDone = repairer.repairItems();
    }

}
