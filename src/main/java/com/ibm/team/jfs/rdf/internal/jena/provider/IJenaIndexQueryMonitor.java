package com.ibm.team.jfs.rdf.internal.jena.provider;

import com.hp.hpl.jena.query.Query;
import com.ibm.team.repository.common.UUID;

/**
 * Handlers query monitoring for a single index (repository).
 */
public interface IJenaIndexQueryMonitor {

    /**
     * Called right before an indexing operation starts. Will trigger the
     * requirement for a reset of the data set. Index operations can never run
     * in parallel with the actual reset.
     * THis operation will block until the write lock has been acquired
     * 
     * @return the write lock instance
     */
    Object startIndexOperation();

    /**
     * Takes an operation already built, unlike startQueryOperation, which creates one from an ID,
     * a query and a context.
     */
    void startQuery(IQueryOperation queryOperation);

    /**
     * Returns a list of queries that are longer running. Queries that have been
     * aborted are no longer running. Queries that didn't receive a "start
     * Indexing" call within a timeout amount of time will be added to the list
     * of long-running queries.
     * 
     * @return a list of queries that are considered running. Note that queries
     *         showing up in this list only means that they are considered
     *         running. It might very well have finished its job and just
     *         waiting for an indexing operation end. Any calls to query way
     *         beyond the typical long running amount of time cannot be viewed
     *         as abnormal.
     */
    UUID[] getLongRunningQueries();

    /**
     * 
     * @return the {@link IJenaQueryMonitor} associated with this query monitor
     */
    IJenaQueryMonitor getJenaQueryMonitor();

    /**
     * Clear the set of running queries.
     */
    void resetQueries();

    /**
     * Called when the indexing operation ends and the query manager should stop
     * waiting for index operations to end.
     */
    void stopIndexOperation();

    /**
     * The ID given here is the key stopQueryOperation uses to end the same operation.
     */
    IQueryOperation startQueryOperation(
            UUID queryOperationID, Query query, IQueryContext queryContext, String[] baselineJPIs );

    /**
     * This is a blocking call until writing to the write lock actually happens
     */
    void waitUntilWriteLockIsSet();

    /**
     * Ends the operation registered under this ID by startQueryOperation.
     */
    void stopQueryOperation( UUID queryOperationID, int stateChanges );

    /**
     * enableAborts and disableAborts set the state that isAbortEnabled reports.
     */
    void enableAborts();

    void disableAborts();

    boolean isAbortEnabled();
}
