package com.ibm.team.repository.service.internal.db.jdbcwrappers;

import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.rdb.IConnectionLeakWrapper;

import java.sql.Connection;

/**
 * The wrapper factory for JDBC 4 drivers, which the connection factory loads by name. Its
 * wrappers ask the driver's own statements whether they are closed, which JDBC 4 allows.
 */
public class JDBC4WrapperFactory implements IJDBCWrapperFactory {

	public IConnectionLeakWrapper createConnectionWrapper(Connection connection, IDbProvider provider, long startTime) {
		return new ConnectionLeakWrapper(connection, provider, startTime);
	}
}
