/*
 * Adapts a data source found by JNDI name to the connection pool interface. The constructor
 * resolves the name once through the JNDI service's initial context and fails with a
 * TeamRepositoryException if the lookup throws or yields null. getConnection borrows from that
 * data source and wraps each connection in a JazzDataSourceConnection. Release and discard both
 * close the connection, and their failures are logged rather than thrown.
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
    
    /**
     * Server resource messages
     */
    static final String JNDI_DS_IS_NULL_MSG = Messages.getServerString("DataSourceConnectionPool.jndiDatasourceNull"); //$NON-NLS-1$
    static final String FAILED_LOOKUP_MSG = Messages.getServerString("DataSourceConnectionPool.failedToLookup"); //$NON-NLS-1$
    static final String FAILED_DISCARD_MSG = Messages.getServerString("DataSourceConnectionPool.failedToDiscard"); //$NON-NLS-1$
    static final String FAILED_DISCARD_AFTER_ROLLBACK_MSG = Messages.getServerString("DataSourceConnectionPool.failedToDiscardAfterRollback"); //$NON-NLS-1$
    static final String FAILED_ROLLBACK_MSG = Messages.getServerString("DataSourceConnectionPool.failedToRollback"); //$NON-NLS-1$
    static final String COULD_CLOSE_MSG = Messages.getServerString("DataSourceConnectionPool.couldNotClose"); //$NON-NLS-1$
    static final String ERROR_RELEASING_MSG = Messages.getServerString("DataSourceConnectionPool.errorReleasing"); //$NON-NLS-1$

    /**
     * Assigned only in the constructor, so it is non-null in any instance that was built without
     * an exception.
     */
    private DataSource dataSource;
    
	/**
	 * Kept only so getLoggableDatabaseLocation can report the JNDI name.
	 */
	private final String dataSourceName;

    public DataSourceConnectionPool(String dataSourceName, IJNDIService jndiService)
        throws TeamRepositoryException {
        super();
		this.dataSourceName = dataSourceName;
        try {
            Context context = jndiService.getInitialContext();
            // The cast throws ClassCastException, which is not wrapped, if the bound object is not
            // a DataSource.
            dataSource = (DataSource) context.lookup(dataSourceName);
            if (dataSource == null) {
                throw new TeamRepositoryException(NLS.bind(JNDI_DS_IS_NULL_MSG, dataSourceName));
            }
        } catch (NamingException e) {
            // Only naming failures are converted here; the null case above is thrown directly from
            // inside the try and is not caught by this clause.
            throw new TeamRepositoryException(FAILED_LOOKUP_MSG, e);
        }
    }

    @Override
    public void discardConnection(Connection aConnection) {
        try {
            aConnection.close();
        } catch (SQLException sqle) {
            try {
                // Logged as a warning without the SQLException, because the original failure is
                // reported only if the rollback also fails.
                getLogger().warn(FAILED_DISCARD_MSG);
                // Rolls back before the second close attempt. If the rollback throws, the second
                // close is skipped and both exceptions are logged below.
                aConnection.rollback();
                try {
                    aConnection.close();
                } catch (SQLException e) {
                    getLogger().error(FAILED_DISCARD_AFTER_ROLLBACK_MSG);
                }
            } catch (SQLException r) {
                getLogger().warn(FAILED_ROLLBACK_MSG, r);
                getLogger().error(COULD_CLOSE_MSG, sqle);
            }
        }
    }

    @Override
    public Connection getConnection() throws TeamRepositoryException {
        try {
            Connection conn = dataSource.getConnection();
         	// Every connection handed out is wrapped, so callers never see the raw data source
         	// connection.
         	return new JazzDataSourceConnection(conn);

        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(e);
        }

    }

    public void checkIdleConnections(long maxIdleTimeInSeconds) throws TeamRepositoryException {
	
	}

    @Override
    public void releaseConnection(Connection aConnection) {
        try {
            // Unlike discardConnection, a failed close here is only logged and not retried after a
            // rollback.
            aConnection.close();
        } catch (SQLException e) {
            getLogger().error(ERROR_RELEASING_MSG, e);
        }
    }

    @Override
    public void close() {
        
    }

    private Logger getLogger() {
        // Looks up the log4j logger on every call instead of caching it in a field.
        return Logger.getLogger(DataSourceConnectionPool.class.getCanonicalName());
    }

    @Override
    public void setIdleTime(long idleTime) {
        
    }

    @Override
    public long getIdleTime() {
        return 0;
    }

    @Override
    public String getLoggableDatabaseLocation() {
        // Reports the JNDI name rather than a server or URL, since the pool knows nothing more
        // about the location.
        return dataSourceName;
    }
}
