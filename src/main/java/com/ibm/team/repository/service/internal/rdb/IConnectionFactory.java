package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;

/**
 * The type parameter C lets an implementation return its own Connection subtype to callers without
 * a cast.
 */
public interface IConnectionFactory<C extends Connection> {
    /**
     * Create a new connection instance
     */
    public C createConnection() throws TeamRepositoryException;

    /**
     * Retrieve a string identifying the database location where connections
     * are made. Be sure to hide any credential (password) information to 
     * avoid exposing the information in log files.
     */
    public String getLoggableDatabaseLocation();

    /**
     * Shut down and release any resources held by this factory.
     */
    public void close();
}
