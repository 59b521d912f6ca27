/*
 * Identifies an operation by unique id and type (initial indexing, reindex or remove), with a
 * scheduled time held as a boxed Long that may be null.
 */
package com.ibm.team.integration.lqe.lib.indexer;

public interface IOperation {

    /**
     * @return unique id
     */
    public String getUniqueId();
    
    /**
     * @return operation type
     */
    public OpType getType();
    
    public Long getScheduledTime();
    
    public static enum OpType {
        INITIAL_INDEXING,
        REINDEX,
        REMOVE
    }
    
}
