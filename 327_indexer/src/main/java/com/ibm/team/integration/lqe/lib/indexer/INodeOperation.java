package com.ibm.team.integration.lqe.lib.indexer;

/**
 * An immutable operation that can be pending or in-progress for the index as a whole.
 */
public interface INodeOperation {
	
	/**
	 * Kinds of operation acting on the whole index rather than one TRS; a pending request is read
	 * through ITrsDescription.getRequestedNodeOperation.
	 */
	enum NodeOpType {
		REPLAY_SKIPPED // Replay all the skipped resources
		, CONTINUE_CHANGELOG // Start or resume off the changelogs
	 	, CLEAR_SKIPPED // Clear all the skipped or failed resources
		, PAUSE_INDEXING // Pause the indexing activity across all datasources in the engine
		, RESUME_INDEXING // Resume the indexing activity across all datasources in the engine
		, REINDEX // Reindex (everything)
	}
	
	/**
	 * Get the unique identifier for this operation.
	 * @return The unique identifier for this operation
	 */
	String getUniqueId();
	
	/**
	 * Get the type of Node Operation.
	 * 
	 * @return The Operation type.
	 */
	NodeOpType getType();
}
