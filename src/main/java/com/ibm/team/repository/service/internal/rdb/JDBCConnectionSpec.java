package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.service.db.provider.IDbProvider;

/**
 * Where the connection factory connects to: the provider of the database and the location (the
 * JDBC URL or path) it is reached at.
 */
public class JDBCConnectionSpec {

    private final IDbProvider provider;

    private final String databaseLocation;

    public JDBCConnectionSpec(IDbProvider provider, String databaseLocation) {
        this.provider = provider;
        this.databaseLocation = databaseLocation;
    }

    public IDbProvider getProvider() {
        return provider;
    }

    public String getDatabaseLocation() {
        return databaseLocation;
    }

    /**
     * The location in the form the provider gives for logs, rather than the raw location.
     */
    public String getLoggableDatabaseLocation() {
        return provider.getLoggableDatabaseLocation(databaseLocation);
    }
}
