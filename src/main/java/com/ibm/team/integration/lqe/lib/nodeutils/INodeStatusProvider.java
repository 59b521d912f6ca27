package com.ibm.team.integration.lqe.lib.nodeutils;

import java.io.IOException;
import java.sql.Timestamp;

/**
 * Provides information for the state of a node in the Jazz topology.
 * 
 */
public interface INodeStatusProvider {
    /**
     * Returns true if the node in question is considered part of the Jazz topology 
     * and is currently considered to be alive.
     * @param nodeName the name of the node
     * @return true if provider considers the node alive
     */
    public boolean isAlive(String nodeName) throws IOException;
    
    
    /**
     * Returns when the last heartbeat for this node was observed.  If the node
     * (and the provider) is a part of the observed topology and a valid result 
     * is found and a non-null result is returned. Otherwise null is returned if the
     * node does not exist or is not marked as part of the visible topology
     * @param nodeName the name of the node
     * @return the last time the node was heard from, null if the node does not
     *         exist or is not part of the visible topology
     * @throws IOException on a caching error
     */
    public Timestamp getLastHeartbeat(String nodeName) throws IOException;
}
