package com.ibm.team.repository.service.internal.repair;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

/**
 * Task which has the single purpose of cleaning up ITEM_CURRENTS rows after config-aware migration. This task only
 * runs on configuration-aware servers and only until the cleanup reports that it is done.
 */
@AwareOfApplicationMigrationMode
public class CleanupItemCurrentsAfterConfigAwareMigrationTask extends AbstractAutoScheduledTask {
    
    /**
     * Kept only in memory, so after a restart the task is scheduled again and the service starts
     * from a fresh table list.
     */
    private boolean repairDone = false;

    public CleanupItemCurrentsAfterConfigAwareMigrationTask() {
        super();
    }

    public String getTaskId() {
        return "CleanupItemCurrentsAfterConfigAwareMigrationTask";
    }

    public long getFixedDelay() {
        // -1 takes the place of the configured delay once the cleanup reports done, or on servers
        // that are not configuration-aware.
        if (!repairDone && SimpleServerDescription.INSTANCE.isConfigurationAware()) {
            return super.getFixedDelay();
        } else {
            return -1;
        }
    }

    protected void runTask() throws TeamRepositoryException {
        int numItemsToProcess = getNumItemsToProcess();
        int numItemsToCache = getNumItemsToCache();
        
        repairDone = getService(ICleanupItemCurrentsAfterConfigAwareMigrationService.class).runCleanup(numItemsToProcess, numItemsToCache);
    }

    private int getNumItemsToProcess() {
        return getIntegerConfigProperty("numItemsToProcess");
    }

    private int getNumItemsToCache() {
        // The property key is numItemIdsToCache. runCleanup rejects values unless cache >= process
        // > 0.
        return getIntegerConfigProperty("numItemIdsToCache");
    }
}
