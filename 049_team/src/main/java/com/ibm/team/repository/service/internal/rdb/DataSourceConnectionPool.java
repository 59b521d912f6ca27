/*
 * Supplies connections from a javax.sql.DataSource that is looked up once through JNDI, by name,
 * when the pool is constructed. Releasing or discarding a connection just closes it and gives it
 * back to the data source. close() does nothing, because this class holds no resource beyond the
 * data source reference.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.jndi.IJNDIService;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class DataSourceConnectionPool implements IConnectionPool {

    static final String JNDI_DS_IS_NULL_MSG =
            Messages.getServerString("DataSourceConnectionPool.jndiDatasourceNull"); //$NON-NLS-1$
    static final String FAILED_LOOKUP_MSG =
            Messages.getServerString("DataSourceConnectionPool.failedToLookup"); //$NON-NLS-1$
    static final String FAILED_DISCARD_MSG =
            Messages.getServerString("DataSourceConnectionPool.failedToDiscard"); //$NON-NLS-1$
    static final String FAILED_DISCARD_AFTER_ROLLBACK_MSG =
            Messages.getServerString("DataSourceConnectionPool.failedToDiscardAfterRollback"); //$NON-NLS-1$
    static final String FAILED_ROLLBACK_MSG =
            Messages.getServerString("DataSourceConnectionPool.failedToRollback"); //$NON-NLS-1$
    static final String COULD_CLOSE_MSG =
            Messages.getServerString("DataSourceConnectionPool.couldNotClose"); //$NON-NLS-1$
    static final String ERROR_RELEASING_MSG =
            Messages.getServerString("DataSourceConnectionPool.errorReleasing"); //$NON-NLS-1$

    private DataSource dataSource;
    private final String dataSourceName;

    /**
     * Fails with a TeamRepositoryException if the name cannot be resolved or resolves to null, so
     * a constructed instance always has a non-null dataSource.
     */
    public DataSourceConnectionPool(String dataSourceName, IJNDIService service) throws TeamRepositoryException {
        this.dataSourceName = dataSourceName;
        try {
            Context initialContext = service.getInitialContext();
            dataSource = (DataSource) initialContext.lookup(dataSourceName);
            if (dataSource == null) {
                throw new TeamRepositoryException(
                        NLS.bind(JNDI_DS_IS_NULL_MSG, new Object[]{dataSourceName}) );               
            }
        } catch (NamingException e) {
            throw new TeamRepositoryException(FAILED_LOOKUP_MSG, e);
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.rdb.IConnectionPool#discardConnection(java.sql.Connection)
     */
    public void discardConnection(Connection conn) {
        // Do a rollback if we can't close and try to close again
        try {
            conn.close();
        } catch (SQLException e) {
            try {
                getLogger().warn(FAILED_DISCARD_MSG);
                conn.rollback();
                try {
                    conn.close();
                } catch (SQLException e1) {
                    getLogger().error(FAILED_DISCARD_AFTER_ROLLBACK_MSG);
                }
            } catch (SQLException e2) {
                getLogger().warn(FAILED_ROLLBACK_MSG, e2);
                // Logs the original close failure, because after a failed rollback the second
                // close is never tried.
                getLogger().error(COULD_CLOSE_MSG, e);
            }
        }
    }

    public Connection getConnection() throws TeamRepositoryException {
        try {
            // A SQLException is wrapped in a TeamRepositoryException, so callers deal with a
            // single exception type.
            return dataSource.getConnection();
        } catch (SQLException e) {
            throw new TeamRepositoryException(e);
        }
    }

    public void releaseConnection(Connection aConnection) {
        try {
            aConnection.close();
        } catch (SQLException e) {
            getLogger().error(ERROR_RELEASING_MSG, e);
        }
    }

    public void close() {
    }

    private Logger getLogger() {
        // The logger is looked up again on each call instead of being stored in a field.
        return Logger.getLogger(DataSourceConnectionPool.class.getCanonicalName());
    }

	public String getLoggableDatabaseLocation() {
		// Returns the JNDI name rather than a JDBC URL, so the logs show no connection details.
		return dataSourceName; 
	}
}
