package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.InternalRepositoryException;

import java.sql.Connection;

/**
 * A provider for deferred connections.
 * <p>
 * A deferred connection does not attempt to grab a connection from a connection
 * pool unless something requests one.
 */
public interface IDeferredConnectionProvider extends IConnectionProvider {

    /**
     * Add an initialization task for the service. The first
     * initializer added will be the first run when requesting the initializer
     * to run.
     *
     * @param runnable
     *            the initializer routine to execute.
     */
    public void addInitializer(IRunnable runnable);

    /**
     * A task queued with addInitializer. It receives the connection the provider obtains and
     * reports any failure as an InternalRepositoryException.
     */
    public interface IRunnable {

        /**
         * Runs the configured task.
         *
         * @param connection
         *            A connection to the database.
         * @throws InternalRepositoryException
         *             on any failure
         */
        public void run(Connection connection) throws InternalRepositoryException;
    }

}
