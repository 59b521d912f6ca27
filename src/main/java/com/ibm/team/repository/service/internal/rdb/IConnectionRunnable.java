package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;

/**
 * A block of work done on a database connection that the connection pool service lends for its
 * duration; what run returns is the result of the work.
 *
 * @param <E> the type of the result
 */
public interface IConnectionRunnable<E> {

    /**
     * Does the work on the given connection.
     */
    E run(Connection txConnection) throws TeamRepositoryException;
}
