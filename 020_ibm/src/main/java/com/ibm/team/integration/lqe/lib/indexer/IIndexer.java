/*
 * Controls a background indexer whose targets are registered by item id with a dataset provider.
 * Targets can be paused and resumed one at a time, and the indexer can be started or shut down
 * gracefully. The setters carry the tuning values that IIndexerConfig defines as properties, such
 * as batch size, queue sizes and the deletion query limit.
 */
package com.ibm.team.integration.lqe.lib.indexer;

import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.utils.service.IBackgroundService;

import java.util.Collection;

public interface IIndexer extends IBackgroundService {
    
    public void shutdownGracefully();
    
    public boolean isTerminating();
    
    /**
     * pause and resume declare IllegalStateException for an item that cannot change to the
     * requested state.
     */
    public void pause(String itemId) throws IllegalStateException;
    
    public boolean isPaused(String targetId);
    
    public void resume(String itemId) throws IllegalStateException;
    
    public void addTarget(String itemId, IDatasetProvider dataset);

    public void removeTarget(String itemId);
    
    public Collection<String> getTargets();

    public void start();
    
    public void setBatchSize(int batchSize);

    public void setBatchDescriptorQueueSize(int batchQueueSize);

    public void setDeletionTaskQueryLimit(int deletionTaskQueryLimit);

    public void setFetcherTaskQueueSize(int fetcherTaskQueueSize);

    public void setNamedGraphUpdateQueueSize(int namedGraphUpdateQueueSize);

    public void setUseDynamicThreadCount(boolean useDynamicThreadCount);

    public void setUseFetcherStrictSyntax(boolean useFetcherStrictSyntax);

    public void setBatchesBetweenStatusWrites(int batchesBetweenStatusWrites);

    public boolean hasPausedActivity();
}
