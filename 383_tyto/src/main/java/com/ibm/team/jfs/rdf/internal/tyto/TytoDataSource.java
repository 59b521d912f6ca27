package com.ibm.team.jfs.rdf.internal.tyto;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.rdb.IConnectionPool;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;

import javax.sql.DataSource;

/**
 * Tyto's implementation of the JDBC {@link DataSource} interface.
 */
public class TytoDataSource implements DataSource {

//==============================================================================================================================
//      Instance Storage
//==============================================================================================================================
    /**
    * The JDBC connection provider used to get connections from the
    * underlying database and constrain them into the appropriate schema.
    */
    private IConnectionPoolService service;

//==============================================================================================================================
//      Constructors
//==============================================================================================================================
    /**
    * Constructs a JDBC data source that's backed by the provided JDBC connection
    * pool service and will use that services provider to position connections into
    * the appropriate database schema.
    *
    * @param service
    *   The connection pool provider used to construct and position connections
    *   for use.
    */
    public TytoDataSource(IConnectionPoolService service) throws TeamRepositoryException {
            // The service is kept rather than a single pool, so every getConnection asks it for
            // the current pool and provider.
            this.service = service;
    }

//==============================================================================================================================
//      Instance Methods
//==============================================================================================================================
    /* (non-Javadoc)
    * @see javax.sql.DataSource#getConnection()
    */
    public Connection getConnection() throws SQLException {
            IConnectionPool pool = this.service.getConnectionPool();

            try {
            // Stays false until the connection is wrapped. The finally block below uses it to
            // decide whether to release the connection.
            boolean success = false;
            Connection result;

            result = pool.getConnection();

            // A pooled connection comes back in whatever mode its last user left it, so these two
            // settings are reset on every hand-out.
            result.setAutoCommit(true);
            result.setReadOnly(false);

            // Switch the connection into the right schema before handing it out; on failure it goes back to the pool.
            try {
                prepConnectionForUse(result);

                // Wrapping happens only after the schema switch succeeds. Until then result is
                // still the raw connection, which is what the finally block releases.
                result = new TytoConnection(result, pool);
                success = true;
            } finally {
                if (!success) {
                    pool.releaseConnection(result);
                }
            }

            return result;
            } catch (TeamRepositoryException e) {
            // Only the message of the TeamRepositoryException is carried over; the exception
            // itself is not chained.
            throw new SQLException(
                MessageFormat.format(
                    "A new connection could not be acquired.  The message in the nested exception was \"{0}\"",
                    e.getMessage()));
            }
    }

    /* (non-Javadoc)
    * @see javax.sql.DataSource#getConnection(java.lang.String, java.lang.String)
    */
    public Connection getConnection(String username, String password) throws SQLException {
            throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
    * @see javax.sql.DataSource#getLoginTimeout()
    */
    public int getLoginTimeout() throws SQLException {
            throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
    * @see javax.sql.DataSource#getLogWriter()
    */
    public PrintWriter getLogWriter() throws SQLException {
            throw new UnsupportedOperationException();
    }

    public void prepConnectionForUse(Connection connection) throws SQLException {
            // Uses the Tyto schema unless the provider runs in a single schema; no schema is set
            // when the provider doesn't support SET SCHEMA.
        IDbProvider provider = this.service.getProvider();
        String schemaName = TytoSchemaProvider.SCHEMA_NAME;



        // The order matters: a single-schema provider replaces TYTO, and a provider without SET
        // SCHEMA support then overrides both, leaving the schema untouched.
        if (provider.useSingleSchema()) {
            schemaName = provider.getSingleSchemaName();
        }
        if (!provider.supportsSetSchema()) {
            schemaName = null;
        }

        if (null != schemaName) {
            PreparedStatement ps = connection.prepareStatement(
                String.format(
                        "SET SCHEMA = '%s'",  //$NON-NLS-1$
                        schemaName));

            try {
                ps.execute();
            } finally {
                // The statement is closed even when execute throws.
                ps.close();
            }
        }
    }

    /* (non-Javadoc)
    * @see javax.sql.DataSource#setLoginTimeout(int)
    */
    public void setLoginTimeout(int seconds) throws SQLException {
            throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
    * @see javax.sql.DataSource#setLogWriter(java.io.PrintWriter)
    */
    public void setLogWriter(PrintWriter out) throws SQLException {
            throw new UnsupportedOperationException();
    }
}
