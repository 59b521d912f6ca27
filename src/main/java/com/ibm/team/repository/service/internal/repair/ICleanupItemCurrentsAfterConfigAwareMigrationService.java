package com.ibm.team.repository.service.internal.repair;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Service interface for the ITEM_CURRENTS cleanup repair. It exists to construct and execute the repair logic
 * using SQL.
 */
public interface ICleanupItemCurrentsAfterConfigAwareMigrationService {
    /**
     * Execute a run of the cleanup. This method will be called repeatedly on a task. When it finally
     * returns true, it is done processing.
     * 
     * @param numItemsToProcess The approximate number of items to process in this run. Because this splits cleanup based on version table,
     * the number of items processed may not exactly equal numItemsToProcess.
     * @param numItemsToCache The number of item ids to cache in advance. This should be at least numItemsToProcess but may be larger to be
     * able to avoid re-executing the fetch query that populates the cache so frequently.
     * @return true if the repair is done and false otherwise
     * @throws TeamRepositoryException if there is an unexpected error when processing
     */
    boolean runCleanup(final int numItemsToProcess, int numItemsToCache) throws TeamRepositoryException;
    
    /**
     * Reset the internal state of the repair so that a test can re-run repair logic.
     */
    void resetForUnitTesting();
}
