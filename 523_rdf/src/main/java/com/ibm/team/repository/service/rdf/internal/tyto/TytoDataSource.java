/*
 * DataSource over the repository's connection pool service. Each getConnection borrows a pooled
 * connection, turns auto-commit on and read-only off, sets the schema and wraps the result in a
 * TytoConnection whose close returns it to the pool. The remaining DataSource methods all throw
 * UnsupportedOperationException.
 */
package com.ibm.team.repository.service.rdf.internal.tyto;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.rdb.IConnectionPool;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class TytoDataSource implements DataSource
{
    private IConnectionPoolService service;
    
    /**
     * Only stores the service; the pool is looked up again on every getConnection call.
     */
    public TytoDataSource(IConnectionPoolService service) throws TeamRepositoryException
    {
        this.service = service;
    }

    /* (non-Javadoc)
     * @see javax.sql.DataSource#getConnection()
     */
    public Connection getConnection() throws SQLException
    {
        IConnectionPool pool = service.getConnectionPool();
        try
        {
            // success becomes true only after wrapping, so the finally returns the connection to
            // the pool when preparing the schema or wrapping throws.
            boolean success = false;
            
            Connection connection = pool.getConnection();
            connection.setAutoCommit(true);
            connection.setReadOnly(false);

            try
            {   
                prepConnectionForUse(connection);
                Connection result = new TytoConnection(connection, pool);
                success = true;
                return result;
            }
            finally
            {
                // Ensure that the connection gets released if an exception occurs
                if( !success ) { pool.releaseConnection(connection); }
            }
        }
        catch (TeamRepositoryException e)
        {
            // A pool failure becomes an SQLException with the nested message embedded in its text.
            throw new SQLException(MessageFormat.format("A new connection could not be acquired.  The message in the nested exception was \"{0}\"", e.getMessage()));
        }
    }

    /**
     * The schema defaults to TYTO and becomes the provider's single schema name when the provider
     * uses a single schema. If the provider cannot set a schema, none is set, whatever the other
     * settings. For example, a single-schema provider named REPO that supports setting a schema
     * gets SET SCHEMA = 'REPO'.
     */
    public void prepConnectionForUse(Connection connection) throws SQLException {
        IDbProvider provider = service.getProvider();
        String schemaName = "TYTO";
        if( provider.useSingleSchema()) {
            schemaName = provider.getSingleSchemaName();
        }
        if (!provider.supportsSetSchema()) {
            schemaName = null;
        }

        if( schemaName != null) {
            PreparedStatement ps = connection.prepareStatement(String.format("SET SCHEMA = '%s'", schemaName));
            try
            {
                ps.execute();
            }
            finally{
                // The statement is closed in finally, so a failing SET SCHEMA does not leave it
                // open on the pooled connection.
                ps.close();
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.sql.DataSource#getConnection(java.lang.String, java.lang.String)
     */
    public Connection getConnection(String username, String password) throws SQLException
    {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see javax.sql.CommonDataSource#getLogWriter()
     */
    public PrintWriter getLogWriter() throws SQLException
    {
        throw new UnsupportedOperationException();
    }
    
    /* (non-Javadoc)
     * @see javax.sql.CommonDataSource#getLoginTimeout()
     */
    public int getLoginTimeout() throws SQLException
    {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see javax.sql.CommonDataSource#setLogWriter(java.io.PrintWriter)
     */
    public void setLogWriter(PrintWriter out) throws SQLException
    {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see javax.sql.CommonDataSource#setLoginTimeout(int)
     */
    public void setLoginTimeout(int seconds) throws SQLException
    {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see javax.sql.CommonDataSource#getParentLogger()
     */
    public Logger getParentLogger()
    {
        throw new UnsupportedOperationException();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        throw new UnsupportedOperationException();
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        throw new UnsupportedOperationException();
    }
}
