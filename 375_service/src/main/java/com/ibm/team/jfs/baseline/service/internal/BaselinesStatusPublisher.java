/*
 * Runs as an auto-scheduled task that publishes baseline indexing progress into the grid once per
 * new progress request. activate caches the baseline service, and each runTask compares the latest
 * recorded request timestamp with the one last handled before sending progress for that request's
 * consumer key.
 */
package com.ibm.team.jfs.baseline.service.internal;

import com.ibm.team.jfs.baseline.service.IHttpBaselineService;
import com.ibm.team.jfs.indexing.service.IIndexingProgressService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

@AwareOfApplicationMigrationMode
public class BaselinesStatusPublisher extends AbstractAutoScheduledTask {

    /**
     * Timestamp of the last request published; starts at 0, so a request stamped 0 is never
     * published.
     */
    private long lastProgressTimeStamp;
	private IHttpBaselineService baselinesService;

    @Override
    protected void activate() {
        super.activate();
        // runTask dereferences this field, so activation must happen first.
        baselinesService = (IHttpBaselineService) getService(IHttpBaselineService.class);
    }
    
    public String getTaskId() {
        return BaselinesStatusPublisher.class.getSimpleName();
    }

    protected void runTask() throws TeamRepositoryException {
    	long requestTimeStamp = ((IIndexingProgressService) getService(IIndexingProgressService.class)).getLastProgressRequestTimeStamp(IIndexingProgressService.TYPE.BASELINE);
    	String consumerKey = ((IIndexingProgressService) getService(IIndexingProgressService.class)).getLastProgressRequestConsumerKey(IIndexingProgressService.TYPE.BASELINE);

        // Publish only for a new progress request and only when this node has a grid id
        if ((requestTimeStamp != -1) && (requestTimeStamp != lastProgressTimeStamp) && (baselinesService.getLocalNodeId() != null)) {
        	// Stored before sending, so if sending throws, the same request is not retried.
        	lastProgressTimeStamp = requestTimeStamp;
        	baselinesService.sendProgressIntoTheGrid(consumerKey);
        }
    }


}
