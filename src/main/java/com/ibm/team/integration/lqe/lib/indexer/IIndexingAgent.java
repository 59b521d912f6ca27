package com.ibm.team.integration.lqe.lib.indexer;

import com.ibm.team.integration.lqe.lib.indexer.metrics.IIndexingAgentMetricsMXBean;

import java.io.IOException;

/**
 * A singular unit of work responsible for watching and indexing one and only one TRS resource. As a result, there is 1 indexing 
 * agent for per TRS resource registered with the LDE. Indexing agents communicate with the Indexer and the LDE via the HTTP REST 
 * API.
 * 
 */
public interface IIndexingAgent extends IIndexingAgentMetricsMXBean {

	/**
	 * Review the state and processing of the datasource and take whatever
	 * actions are appropriate at this time.
	 * 
	 * @param trsDescription - The TRS Description (as a Java Bean) that will be associated with the
	 * indexing agent
	 */
	void review(ITrsDescription trsDescription) 
			throws IllegalStateException, IOException;
	
	/**
	 * This is a final chance to ask any running tasks to complete all work
	 * without generating more work. Once this is done, then future calls to
	 * review this agent must become no-op until all threads reach a paused
	 * state at which point this call must provide for the graceful shutdown of
	 * the agent. This is requested in preparation for a complete shutdown.
	 */
	void requestCompletion();
	
	/**
	 * Once the agent has been asked to completed using requestCompletion, then
	 * this API is used to determine whether the agent has indeed completed its
	 * work. Once an agent responds with True to this call then it can be
	 * shutdown.
	 */
	boolean isCompleted();
	
	/**
	 * Should be called when the datasource and agent is being removed. Tells
	 * the agent to shutdown and cleanup its execution threads and memory.
	 */
	void shutdown();
	
	/**
	 * Called by the indexer to determine if the agent is in the process of
	 * shutting down or has been shutdown.
	 * 
	 * @return - true if the datasource is being removed
	 */
	boolean isShutdown();

	/**
	 *	Pause this indexing agent.
	 */
	void pause() throws IllegalStateException;
	
	/**
	 * Query this indexing agent for its paused state.
	 * @return true if paused.
	 */
	boolean isPaused();
	
	/**
	 * Resume this indexing agent from its paused state.
	 */
	void resume() throws IllegalStateException;
}
