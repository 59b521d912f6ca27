package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.service.db.provider.IDbProvider;

import java.sql.Connection;

/**
 * A JDBC connection extended with usage and provider information.
 */
public interface IJazzConnection extends Connection {

    /**
     * @return the amount of time in milliseconds since the connection became
     *         idle.
     */
    public long idleTime();

    /**
     * @return the timestamp in ms of the last activity.
     */
    public long lastUse();

    /**
     * Gets the timestamp of when this object was created.
     *
     * @return The timestamp in ms.
     */
    public long getCreationStart();

    /**
     * @return the database provider for this connection.
     */
    public IDbProvider getProvider();

}
