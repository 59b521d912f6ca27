/*
 * Adds a status to a node operation, which is either NEW or PROCESSED.
 */
package com.ibm.team.integration.lqe.lib.indexer;

public interface INodeOperationStatus extends INodeOperation {

    /**
     * @return node operation status
     */
    public NodeOpStatus getStatus();


    public enum NodeOpStatus {
        NEW, PROCESSED
    }
    
}
