package com.ibm.team.integration.lqe.lib.indexer;

import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.indexer.metrics.IIndexingAgentHealthMetricsMXBean;

import java.io.IOException;

/**
 * The agent also exposes health metrics through the MXBean interface it extends.
 */
public interface IIndexingAgent extends IIndexingAgentHealthMetricsMXBean{

    /**
     * Process the specified TRS.
     * 
     * @param dataSource
     */
    public void review(ITrsDescription dataSource) throws IllegalStateException, IOException;

    /**
     * Request completion of the agent
     * 
     */
    public void requestCompletion();
    
	/**
     * Check if the agent is completed
     * 
     * @return true if the agent is completed
     */
    public boolean isCompleted();
    
    /**
     * Shutdown the agent
     */
    public void shutdown();
    
	/**
	 * Check if the agent is shutdown
	 * 
	 * @return true if the agent is shutdown
	 */
	public boolean isShutdown();

    /**
     * Pause the agent
     */
    public void pause() throws IllegalStateException;
    
    /**
     * Check if the agent is paused
     * 
     * @return true if the agent is paused
     */
    public boolean isPaused();
    
    /**
     * Resume the agent
     */
    public void resume() throws IllegalStateException;
    
    /**
     * removeTarget takes the same target id that was given to addTarget.
     */
    public void addTarget(String targetId, IDatasetProvider dataset);
    public void removeTarget(String targetId);
    
}
