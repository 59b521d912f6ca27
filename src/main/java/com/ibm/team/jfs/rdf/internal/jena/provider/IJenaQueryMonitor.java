package com.ibm.team.jfs.rdf.internal.jena.provider;

/**
 * Extends Runnable, so it can be handed to a thread. finish is the call that shuts it down.
 */
public interface IJenaQueryMonitor extends Runnable {

    /**
     * Remove any cached information pertaining to the given index (repository)
     * 
     * @param indexName
     */
    void deRegisterIndex( int indexName );

    /**
     * Shutdown the monitor
     */
    void finish();

    /**
     * 
     * @param indexName
     * 
     * @return an object that will be used to register queries and index
     *         operations.
     */
    IJenaIndexQueryMonitor registerIndex( int indexName, String repositoryName );
}
