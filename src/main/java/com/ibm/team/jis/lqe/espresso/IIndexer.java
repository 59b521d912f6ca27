package com.ibm.team.jis.lqe.espresso;

import com.ibm.team.jis.lqe.config.ITRSDescription;

import java.io.IOException;

/**
 * Runs indexing agents keyed by TRS description. shutdown is orderly and shutdownNow is immediate.
 */
public interface IIndexer {

    /**
     * Shutdown the indexer. Can be called multiple times.
     */
    void shutdownNow();

    /**
     * Shutdown the indexer. Can only be called when the indexer is not paused and can be
     * called multiple times.
     */
    void shutdown();

    /**
     * True once either shutdown path has finished. After that, a new instance is required.
     */
    boolean isShutdown();

    /**
     * True while an orderly shutdown started by shutdown() is still in progress.
     */
    boolean isTerminating();

    /**
     * Pause the agent with the given description
     * 
     * @param trsDescription
     * @throws IllegalStateException
     * @throws IOException
     */
    void pause(ITRSDescription trsDescription) throws IllegalStateException, IOException;

    boolean isPaused(ITRSDescription trsDescription);

    /**
     * Resume the agent with the given description
     * 
     * @param trsDescription
     * @throws IllegalStateException
     * @throws IOException
     */
    void resume(ITRSDescription trsDescription) throws IllegalStateException, IOException;

    /**
     * Start processing data sources in supplied IDataSources object.
     */
    void start();

}
