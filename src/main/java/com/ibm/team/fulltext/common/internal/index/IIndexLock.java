package com.ibm.team.fulltext.common.internal.index;

import java.io.IOException;

/**
 * Index lock object responsible for synchronization index updates in a cluster
 *
 */
public interface IIndexLock {
    /**
     * Lock all instances.
     * @param lockName String
     * @return true if instance owns the lock and the lock has been acquired successfully, false otherwise
     * @throws IOException
     */
    boolean lock(String lockName) throws IOException;

    /**
     * Release the lock.
     * @param lockName String
     * @return true if operation was successful, false otherwise
     * @throws IOException
     */
    boolean release(String lockName) throws IOException;

    /**
     * @return node id managing the lock. 
     */
    String getCurrentNodeId();
    
    /**
     * Sets node id
     * @param nodeId String
     */
    void setCurrentNodeId(String nodeId);
}
