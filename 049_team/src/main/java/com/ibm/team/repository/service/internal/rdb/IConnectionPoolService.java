package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.db.provider.IDbProvider;

/**
 * Access to the connection pool, the database location and the vendor provider.
 */
public interface IConnectionPoolService {
	// Property used to identify the jdbc database location (jdbc:db2:repo)
	public static final String PROPERTY_DB_JDBC_LOCATION = "db.jdbc.location"; //$NON-NLS-1$
	// Property used to identify the repository database vendor
	public static final String PROPERTY_DB_JDBC_VENDOR = "db.vendor"; //$NON-NLS-1$

	/**
	 * Get a connection pool.
	 * 
	 * @return connection pool
	 */
	public IConnectionPool getConnectionPool();
	
	/**
	 * This form is for log output. Only the canonical form below can fail with a
	 * TeamRepositoryException.
	 */
	public String getLoggableDatabaseLocation();
	
	public String getCanonicalDatabaseLocation() throws TeamRepositoryException;
	
	public IDbProvider getProvider();

}
