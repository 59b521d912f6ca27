package com.ibm.team.repository.service.internal.db.jdbcwrappers;

import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.rdb.IConnectionLeakWrapper;

import java.sql.Connection;

/**
 * Wraps the connections that the connection factory takes from the driver. The factory loads its
 * implementation by class name and creates it through a public no-argument constructor.
 */
public interface IJDBCWrapperFactory {

    /**
     * Wraps a connection just taken from the driver, for the time it is in use.
     *
     * @param connection the driver's connection
     * @param provider the provider of the database the connection belongs to
     * @param startTime when the connection was asked for, in milliseconds since the epoch
     * @return the wrapped connection, which reports the statements still open when it is closed
     */
    IConnectionLeakWrapper createConnectionWrapper(Connection connection, IDbProvider provider, long startTime);
}
