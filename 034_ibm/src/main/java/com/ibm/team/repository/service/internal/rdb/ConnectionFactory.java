/*
 * Opens database connections for an RDB repository from the provider and location held in a
 * JDBCConnectionSpec. Each connection is handed out wrapped by a JDBC wrapper factory that is
 * loaded by reflection when the factory is built. createConnection gets a raw connection from the
 * provider and rejects it if it is null or closed. It then checks the database version, logs the
 * location and the database details once per factory instance, wraps the connection, may switch on
 * SQL statistics, and runs the provider's keep-alive on the wrapper. SQL and file-lock failures
 * are logged and rethrown as TeamRepositoryException, and close disconnects the provider from the
 * spec's location.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.db.jdbcwrappers.IJDBCWrapperFactory;
import com.ibm.team.repository.service.internal.db.util.QueryStatisticsCollector;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;

import java.nio.channels.OverlappingFileLockException;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Factory which creates connections to an RDB-based repository.
 * 
 */
public class ConnectionFactory implements IConnectionFactory<IConnectionLeakWrapper> {

    private static final JazzLog log = JazzLog.getLog(ConnectionFactory.class);

    private static final com.ibm.team.repository.service.Messages messages = com.ibm.team.repository.service.Messages.getMessages(ConnectionFactory.class);

    /**
     * Message-bundle keys resolved through messages; the dbLocation key uses the
     * ConnectionPoolPropertyValidator prefix rather than this class's own.
     */
    private static final String NLS_connectionCouldNotBeCreated = "ConnectionFactory.connectionCouldNotBeCreated"; //$NON-NLS-1$

    private static final String NLS_initialDbConnectionSuccessful = "ConnectionFactory.initialDbConnectionSuccessful"; //$NON-NLS-1$

    private static final String NLS_dbLocation = "ConnectionPoolPropertyValidator.dbLocation"; //$NON-NLS-1$

    private static final String NLS_failedToConnect = "ConnectionFactory.failedToConnect"; //$NON-NLS-1$

    private static final String NLS_connectionClosed = "ConnectionFactory.connectionClosed"; //$NON-NLS-1$

    private static final String NLS_connectionFailing = "ConnectionFactory.connectionFailing"; //$NON-NLS-1$

    private static final String NLS_unableToLoadWrapperFactory = "ConnectionFactory.unableToLoadWrapperFactory"; //$NON-NLS-1$

    private static final String NLS_defaultSchema = "ConnectionFactory.defaultSchema"; //$NON-NLS-1$

    static {
      // Runs once at class load and sets this class's log4j category to INFO, overriding whatever
      // level is configured for that category.
      Logger.getLogger(ConnectionFactory.class).setLevel(Level.INFO);
    }

    /**
     * The only class name createWrapperFactory tries to instantiate. It is package-private so
     * other classes in this package can refer to it.
     */
    static final String JDBC4WRAPPER = "com.ibm.team.repository.service.internal.db.jdbcwrappers.JDBC4WrapperFactory"; //$NON-NLS-1$

    /**
     * These two one-time flags are read and set only inside synchronized(this) in
     * createConnection. They are per instance, so every new factory logs the location and the
     * first-connection details again.
     */
    private Boolean fOneTimeConnectionAttemptLog = false;
    private Boolean fOneTimeConnectionLog = false;
    private final JDBCConnectionSpec connectionSpec;
    private final IJDBCWrapperFactory wrapperFactory;

    /**
     * Creates the factory.
     * 
     * @param connectionSpec
     *            The database connection specification.
     * @throws TeamRepositoryException
     */
    private ConnectionFactory(JDBCConnectionSpec connectionSpec) throws TeamRepositoryException {
        this.connectionSpec = connectionSpec;
        // If no wrapper class can be instantiated, createWrapperFactory throws and the factory is
        // never constructed, so wrapperFactory is non-null in every live instance.
        wrapperFactory = createWrapperFactory();
    }

    /**
     * Creates the factory.
     * 
     * @param provider
     *            The database provider.
     * @param databaseLocation
     *            The database connection location.
     * @throws TeamRepositoryException
     */
    public ConnectionFactory(IDbProvider provider, String databaseLocation)
            throws TeamRepositoryException {
        this(new JDBCConnectionSpec(provider, databaseLocation));

    }

    /**
     * {@inheritDoc}
     * <p>
     * Creates a wrapped database connection.
     * 
     * @throws TeamRepositoryException
     */
    @Override
    public IConnectionLeakWrapper createConnection() throws TeamRepositoryException {
        // Taken before the provider is asked for a connection and passed to the wrapper, so the
        // wrapper's start time also covers connecting and the version check.
        long startTime = System.currentTimeMillis();
        IConnectionLeakWrapper wrappedConnection = null;
        Throwable error = null;
        try {
            // The check and the set happen under one lock, so concurrent first calls log the
            // location only once.
            synchronized (this) {
                if (!fOneTimeConnectionAttemptLog) {
                    log.infoMsg(NLS_dbLocation, new Object[] { connectionSpec.getLoggableDatabaseLocation() });
                    fOneTimeConnectionAttemptLog = true;
                }
            }
            final IDbProvider provider = connectionSpec.getProvider();
            // Gets the real location here; the loggable form is used only in log messages.
            final Connection baseConnection = provider.getConnection(connectionSpec
                    .getDatabaseLocation());
            // Runs before checkDbVersion so that a null or already closed connection fails with
            // its own message. A TeamRepositoryException from this check is not caught below, so
            // it skips the failedToConnect log.
            checkConnection(baseConnection);
            provider.checkDbVersion(baseConnection);
            synchronized (this) {
                if (!fOneTimeConnectionLog) {
                    // Metadata and the schema name are read only for the first successful
                    // connection of this instance.
                    log.infoMsg(NLS_initialDbConnectionSuccessful, new Object[] { baseConnection
                            .getMetaData().getDatabaseProductName(), baseConnection.getMetaData()
                            .getDatabaseProductVersion(), provider.getConnectionURL(connectionSpec
                            .getLoggableDatabaseLocation()), baseConnection
                            .getMetaData().getDriverName(), baseConnection.getMetaData()
                            .getDriverVersion(), findSchema() });
                    fOneTimeConnectionLog = true;
                }
            }
            // create the connection wrapper that will replace the connection while it's in use to ensure it's not leaked
            wrappedConnection = wrapperFactory.createConnectionWrapper(baseConnection, provider, startTime);
            // The property is read on every call. Once it is true, statistics collection and
            // printing at shutdown are switched on globally, and nothing here switches them off.
            boolean collectSqlStats = RepositoryServiceProperties.INSTANCE
                    .getBooleanProperty("com.ibm.team.repository.service.internal.collectSqlStats"); //$NON-NLS-1$
            if (collectSqlStats) {
                QueryStatisticsCollector.setCollecting(true);
                QueryStatisticsCollector.setPrintAtShutdown(true);
            }
            // Runs on the wrapper, not on the base connection, so the keep-alive goes through the
            // same wrapper the caller receives.
            provider.performKeepAliveOperation(wrappedConnection);
        } catch (SQLException e) {
            error = e;
        } catch (OverlappingFileLockException e) {
            // another thread or process may hold a lock on the database directory
            error = e;
        }
        if (error != null) {
            String detail = error.getMessage();
            // An exception without a message falls back to toString, which yields at least the
            // exception class name for the log and the wrapped exception.
            if (detail == null) {
                detail = error.toString();
            }
            String msg = messages.getClientString(NLS_failedToConnect, detail);
            log.error(msg);
            throw TeamRepositoryExceptionHelper.wrapException(msg, error);
        }
        return wrappedConnection;
    }

    @Override
    public String getLoggableDatabaseLocation() {
        return connectionSpec.getLoggableDatabaseLocation();
    }

    @Override
    public void close() {
        // Disconnects using the same unmasked location that createConnection connects with.
        final String databaseLocation = connectionSpec.getDatabaseLocation();
        // disconnect from the provider
        connectionSpec.getProvider().disconnect(databaseLocation);
    }

    /**
     * Creates a wrapper factory for the context. Theses wrappers create logging wrappers for Connections, statements or result sets.
     * 
     * @return the first wrapper factory that could be instantiated
     * @throws InternalRepositoryException
     */
    private static IJDBCWrapperFactory createWrapperFactory() throws InternalRepositoryException {
        // Candidates are tried in order and the first one that instantiates is returned. With a
        // single entry, any failure ends in an IllegalStateException whose cause is that failure.
        String[] classes = { JDBC4WRAPPER, };
        Exception lastEx = null;
        for (String className : classes) {
            try {
                // Class.newInstance needs an accessible no-argument constructor, and it can also
                // throw whatever that constructor throws.
                return (IJDBCWrapperFactory) Class.forName(className).newInstance();
            } catch (Exception e) {
                lastEx = e;
            }
        }
        String msg = messages.getServerString(NLS_unableToLoadWrapperFactory);
        throw new IllegalStateException(msg, lastEx);
    }

    /**
     * A null connection yields an error naming the provider and location, a closed one yields
     * connectionClosed, and an SQLException from isClosed is wrapped as connectionFailing. The
     * first applicable error is thrown, otherwise the method returns normally.
     */
    private void checkConnection(Connection c) throws TeamRepositoryException {
        TeamRepositoryException newExp = null;
        if (c == null) {
            String msg = messages.getClientString(NLS_connectionCouldNotBeCreated, connectionSpec.getProvider().getName(), connectionSpec
                    .getDatabaseLocation());
            newExp = new TeamRepositoryException(msg);

        } else {
            try {
                if (c.isClosed()) {
                    newExp = new TeamRepositoryException(messages, NLS_connectionClosed);
                }

            } catch (SQLException e) {
                String msg = messages.getClientString(NLS_connectionFailing);
                newExp = TeamRepositoryExceptionHelper.wrapException(msg, e);
            }
        }
        if (newExp == null) {
            return;
        } else {
            throw newExp;
        }
    }

    /**
     * Returns an empty string when the provider does not use a single schema. Otherwise it returns
     * the single schema name, or the localized default-schema text when that name is null. For
     * example, single-schema mode with a null name logs the default-schema message.
     */
    private String findSchema() {
        final IDbProvider provider = connectionSpec.getProvider();
        String schemaPrefix = ""; //$NON-NLS-1$
        if (provider.useSingleSchema()) {
            schemaPrefix = provider.getSingleSchemaName();
            if (provider.getSingleSchemaName() == null) {
                schemaPrefix = messages.getClientString(NLS_defaultSchema);
            }
        }
        return schemaPrefix;
    }

}
