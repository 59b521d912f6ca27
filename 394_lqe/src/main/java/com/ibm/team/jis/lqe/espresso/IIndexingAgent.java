package com.ibm.team.jis.lqe.espresso;

import com.ibm.team.jis.lqe.espresso.metrics.IIndexingAgentMetricsMXBean;

import java.io.IOException;

/**
 * Interface for a LifecycleDataIndexingAgent
 * 
 */
public interface IIndexingAgent extends IIndexingAgentMetricsMXBean {
    /**
     * A review of this indexing agent completed as part of its normal operation.
     * <p>
     * If there was an error performing the review, the state will be updated to record
     * the error letting the client know of the issue. Information and errors associated
     * with a given operation are help by the operation artifact specific to that operation.
     * 
     * @throws IllegalStateException
     * @throws IOException
     */
    void review() throws IllegalStateException, IOException;

    /**
     * Requests end processing.
     * 
     */
    void requestCompletion();

    /**
     * Indexer keeps calling requestCompletion and review until this is true, and only then shuts
     * the agent down.
     */
    boolean isCompleted();

    /**
     * Shutdown the indexing agent.
     */
    void shutdown();

    /**
     * Indexer skips agents that report true. An orderly shutdown finishes only when every agent
     * reports true.
     */
    boolean isShutdown();

    /**
     * Pause indexing. This is an immediate operation.
     * 
     * @throws IllegalStateException
     * @throws IOException
     */
    void pause() throws IllegalStateException, IOException;

    /**
     * Indexer refuses an orderly shutdown while any agent reports true.
     */
    boolean isPaused();

    /**
     * Resume indexing.
     * 
     * @throws IllegalStateException
     * @throws IOException
     */
    void resume() throws IllegalStateException, IOException;
}
