/*
 * Supplies JDBC connections from a DataSource that is looked up once by name through a JNDI
 * service when the pool is constructed. Each connection handed out is wrapped in
 * JazzDataSourceConnection. Release and discard both hand a connection back by closing it, and
 * they log any SQLException rather than throw it. Discarding adds a rollback-and-retry step when
 * the first close fails. The pool holds no connections of its own, so close and the idle-time
 * methods have no effect.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.jndi.IJNDIService;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class DataSourceConnectionPool implements IConnectionPool {

	static final String JNDI_DS_IS_NULL_MSG = Messages.getServerString("DataSourceConnectionPool.jndiDatasourceNull"); //$NON-NLS-1$

	static final String FAILED_LOOKUP_MSG = Messages.getServerString("DataSourceConnectionPool.failedToLookup"); //$NON-NLS-1$

	static final String FAILED_DISCARD_MSG = Messages.getServerString("DataSourceConnectionPool.failedToDiscard"); //$NON-NLS-1$

	static final String FAILED_DISCARD_AFTER_ROLLBACK_MSG = Messages
			.getServerString("DataSourceConnectionPool.failedToDiscardAfterRollback"); //$NON-NLS-1$

	static final String FAILED_ROLLBACK_MSG = Messages.getServerString("DataSourceConnectionPool.failedToRollback"); //$NON-NLS-1$

	static final String COULD_CLOSE_MSG = Messages.getServerString("DataSourceConnectionPool.couldNotClose"); //$NON-NLS-1$

	static final String ERROR_RELEASING_MSG = Messages.getServerString("DataSourceConnectionPool.errorReleasing"); //$NON-NLS-1$

	private DataSource dataSource;

	/**
	 * The JNDI name is kept only to be reported as the loggable database location.
	 */
	private final String dataSourceName;

	public DataSourceConnectionPool(final String dataSourceName,
			final IJNDIService service)
			throws TeamRepositoryException {

		this.dataSourceName = dataSourceName;

		try {
			final Context initialContext = service.getInitialContext();
			dataSource = (DataSource) initialContext.lookup(dataSourceName);
			// A lookup that returns null is reported with the name. This exception is not a
			// NamingException, so it passes the catch unchanged.
			if (dataSource == null) {
				throw new TeamRepositoryException(NLS.bind(JNDI_DS_IS_NULL_MSG, dataSourceName));
			}
		} catch (final NamingException e) {
			throw new TeamRepositoryException(FAILED_LOOKUP_MSG, e);
		}
	}

	public void discardConnection(final Connection conn) {
		try {
			conn.close();
		} catch (final SQLException e) {
			try {
				getLogger().warn(FAILED_DISCARD_MSG);
				conn.rollback();
				try {
					conn.close();
				} catch (SQLException e2) {
					getLogger().error(FAILED_DISCARD_AFTER_ROLLBACK_MSG);
				}
			} catch (SQLException e1) {
				getLogger().warn(FAILED_ROLLBACK_MSG, e1);
				getLogger().error(COULD_CLOSE_MSG, e);
			}
		}
	}

	public Connection getConnection()
			throws TeamRepositoryException {

		try {
			// Each call asks the data source for a connection, and an SQLException is wrapped as a
			// TeamRepositoryException.
			return new JazzDataSourceConnection(dataSource.getConnection());
		} catch (final SQLException e) {
			throw TeamRepositoryExceptionHelper.wrapException(e);
		}
	}

	public void releaseConnection(final Connection aConnection) {
		try {
			aConnection.close();
		} catch (SQLException e) {
			getLogger().error(ERROR_RELEASING_MSG, e);
		}
	}

	private Logger getLogger(){
		return Logger.getLogger(DataSourceConnectionPool.class.getCanonicalName());
	}

	public String getLoggableDatabaseLocation() {
		return dataSourceName;
	}

	public void close() {
		// nop
	}

	/**
	 * Idle checking does nothing here, setIdleTime ignores its argument, and getIdleTime always
	 * reports 0.
	 */
	public void checkIdleConnections(final long seconds)
			throws TeamRepositoryException {
	}

	public long getIdleTime() {
		return 0L;
	}

	public void setIdleTime(final long n) {
	}
}
