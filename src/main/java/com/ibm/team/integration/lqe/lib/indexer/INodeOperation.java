package com.ibm.team.integration.lqe.lib.indexer;

public interface INodeOperation {

    /**
     * @return unique id
     */
    public String getUniqueId();
    
    /**
     * @return operation type
     */
    public NodeOpType getType();
    
    /**
     * Represents a node-wide operation
     */
    public enum NodeOpType {
        /**
         * These are separate from IOperation.OpType. A description can carry one request of each
         * kind.
         */
        REPLAY_SKIPPED,
        CONTINUE_CHANGELOG,
        CLEAR_SKIPPED,
        PAUSE_INDEXING,
        RESUME_INDEXING,
        REINDEX,
        FORCE_UPDATE,
        CLEAR_INVALID
    }
}
