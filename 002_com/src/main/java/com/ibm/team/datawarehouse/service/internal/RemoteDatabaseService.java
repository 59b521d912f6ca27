/*
 * Runs the data warehouse's database work on a lazily activated connection pool, and picks a
 * vendor-specific IDataWarehouseDbProvider from an extension registry keyed by the lowercased
 * database provider name. The schema operations (create, upgrade, grant and their
 * script-generating twins) each fetch that provider and push configuration into it through
 * setupDatawarehouseDbProvider. They then either run it inside write() on a live connection or
 * point its writer at numbered SQL files. populateDate fills the D_DATE dimension with one row per
 * day, through JDBC or as literal INSERT text. Activation starts the registry and, for a
 * configured Derby port, a local network server; the pool is activated only by init() on first
 * use, and deactivate undoes all three.
 */
package com.ibm.team.datawarehouse.service.internal;

import com.ibm.team.datawarehouse.service.IDataWarehouseDbProvider;
import com.ibm.team.datawarehouse.service.IRemoteDatabaseService;
import com.ibm.team.datawarehouse.service.ITransactionRunner;
import com.ibm.team.datawarehouse.service.etl.util.DataWarehouseFunctions;
import com.ibm.team.datawarehouse.service.internal.nls.Messages;
import com.ibm.team.datawarehouse.service.internal.util.Util;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.rdb.ConnectionPoolService;
import com.ibm.team.repository.service.internal.rdb.IConnectionPool;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;
import com.ibm.team.repository.service.internal.rdb.IConnectionRunnable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.derby.drda.NetworkServerControl;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.util.NLS;

/**
 * Extends ConnectionPoolService for pooled connections and configuration properties. Every public
 * entry point except getWriteLockHash calls init() first, so the pool is active before any
 * connection or property is used.
 */
public class RemoteDatabaseService extends ConnectionPoolService implements IRemoteDatabaseService {

    /**
     * Property keys read through the inherited configuration lookups; the schema prefix and
     * table-space values are passed to the provider and also used here to build schema names.
     */
    private static final String PROPERTY_DB_JDBC_LOCATION = "db.jdbc.location"; //$NON-NLS-1$
    private static final String PROPERTY_DB_BASE_FOLDER = "db.base.folder"; //$NON-NLS-1$
    private static final String PROPERTY_DB_AUTOMATIC_SETUP = "db.automatic.setup"; //$NON-NLS-1$
    private static final String PROPERTY_REPORT_USER = "report.user"; //$NON-NLS-1$
    private static final String PROPERTY_DB_NET_PORT = "db.net.port"; //$NON-NLS-1$
    private static final String PROPERTY_DB_DB2_DSN_DBNAME = "db.db2.dsn.dbname"; //$NON-NLS-1$
    private static final String PROPERTY_DB_SCHEMA_PREFIX = "db.schemaPrefix";  //$NON-NLS-1$
    private static final String PROPERTY_DB_ODS_TABLE_SPACE = "db.odsTableSpace";  //$NON-NLS-1$
    private static final String PROPERTY_DB_ODS_INDEX_SPACE = "db.odsIndexSpace";  //$NON-NLS-1$
    private static final String PROPERTY_DB_STAR_TABLE_SPACE = "db.starTableSpace";  //$NON-NLS-1$
    private static final String PROPERTY_DB_STAR_INDEX_SPACE = "db.starIndexSpace";  //$NON-NLS-1$
    private static final String PROPERTY_DB_TEMPORARY_TABLE_SPACE = "db.temporaryTableSpace";  //$NON-NLS-1$
    /**
     * Compared case-insensitively with the db.vendor property: the Derby value enables the local
     * network server, and the SQL Server value enables the IDENTITY_INSERT statements around date
     * upgrades.
     */
    private static final String DERBY_VENDOR = "DERBY"; //$NON-NLS-1$
    private static final String SQLSERVER_VENDOR = "SQLSERVER"; //$NON-NLS-1$

    /**
     * Tracks providers contributed to the dataWarehouseDbProvider extension point, keyed by
     * lowercase provider name. It starts each descriptor when it is added and stops it when it is
     * removed. Every access to the plain HashMap goes through lock.
     */
    private static class DataWarehouseDbProviderRegistry extends ExtensionRegistryReader<String> {

        private static final String EXTENSION_POINT_ID = "dataWarehouseDbProvider"; //$NON-NLS-1$
        private static final String PROVIDER_ELEMENT_NAME = "provider"; //$NON-NLS-1$
        private static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$

        private final Map<String, IExtensionServiceElementDescriptor<IDataWarehouseDbProvider>> descriptors;
        private final Object lock;

        protected DataWarehouseDbProviderRegistry() {
            super("com.ibm.team.datawarehouse.service", EXTENSION_POINT_ID); //$NON-NLS-1$
            descriptors = new HashMap<String, IExtensionServiceElementDescriptor<IDataWarehouseDbProvider>>();
            lock = new Object();
        }

        /**
         * Returns null both when nothing is registered under providerName and when creating the
         * implementation throws, after logging the error. Keys are lowercased on registration, so
         * callers must pass a lowercase name, as getDatawarehouseDbProvider does.
         */
        public IDataWarehouseDbProvider getProvider(String providerName) {
            synchronized(lock) {
                IExtensionServiceElementDescriptor<IDataWarehouseDbProvider> descriptor = null;
                synchronized(lock) {
                    descriptor = descriptors.get(providerName);
                }
                if (descriptor != null) {
                    try {
                        return (IDataWarehouseDbProvider)descriptor.getImplementation();
                    } catch (Exception e) {
                        Util.getLog().error(e.getMessage(), e);
                        return null;
                    }
                }
                return null;
            }
        }

        @Override
        protected String handleExtensionAdded(IConfigurationElement element) {
            // Only elements named provider are handled; any other element returns null and nothing
            // is stored.
            if (element.getName().equals(PROVIDER_ELEMENT_NAME)) {
                // Lowercasing with the English locale keeps keys independent of the default locale
                // and matches the lookup in getDatawarehouseDbProvider.
                String providerName = element.getAttribute(NAME_ATTRIBUTE).toLowerCase(Locale.ENGLISH);
                IConfigurationElement[] children = element.getChildren("extensionService"); //$NON-NLS-1$
                // A descriptor is stored only when there is exactly one extensionService child;
                // with zero or several children the name is still returned, but getProvider will
                // yield null for it.
                if (children.length == 1) {
                    IConfigurationElement child = children[0];
                    IExtensionServiceElementDescriptor<IDataWarehouseDbProvider> extensionServiceElement =
                        (IExtensionServiceElementDescriptor) new ExtensionServiceElementDescriptor(child, IDataWarehouseDbProvider.class);
                    try {
                        // A failed start is only logged, and the descriptor is stored anyway.
                        extensionServiceElement.start();
                    } catch (Exception e) {
                        Util.getLog().error(e.getMessage(), e);
                    }
                    synchronized(lock) {
                        descriptors.put(providerName, extensionServiceElement);
                    }
                }
                return providerName;
            }
            return null;
        }

        @Override
        protected void handleExtensionRemoved(IConfigurationElement element, String providerName) {
            // Removes by the key that handleExtensionAdded returned and stops the descriptor
            // outside the lock; a failing stop is only logged.
            if (element.getName().equals(PROVIDER_ELEMENT_NAME)) {
                IExtensionServiceElementDescriptor<IDataWarehouseDbProvider> provider = null;
                synchronized(lock) {
                    provider = descriptors.remove(providerName);
                }
                if (provider != null) {
                    try {
                        provider.stop();
                    } catch (Exception e) {
                        Util.getLog().error(e.getMessage(), e);
                    }
                }
            }
        }
    }

    /**
     * Template bound in read and write with five values: product name, product version, loggable
     * database location, driver name and driver version.
     */
    private static final String CONNECTION_SUCCESSFUL_MSG = Messages.getString("RemoteDatabaseService_2"); //$NON-NLS-1$
    /**
     * Forced to INFO so the one-time connection message in read and write is logged regardless of
     * the inherited level.
     */
    private final static Logger logger = Logger.getLogger(RemoteDatabaseService.class);
    static {
        logger.setLevel(Level.INFO);
    }
    /**
     * Set by startDbServer when a Derby port is configured and cleared by shutdownDbServer only
     * after the server stops answering pings; guarded by lock.
     */
    private NetworkServerControl server = null;
    /**
     * True once init has activated the inherited pool. It is guarded by lock, so the superclass
     * activate and deactivate each run once per cycle.
     */
    private boolean inited = false;
    private final DataWarehouseDbProviderRegistry dataWarehouseDbProviderRegistry = new DataWarehouseDbProviderRegistry();
    /**
     * Guards inited and server; the registry has its own separate lock.
     */
    private final Object lock = new Object();
	/**
	 * Becomes true after the first connection message, so later read and write calls skip the
	 * metadata lookups.
	 */
	private Boolean fOneTimeConnectionLog = false;

    @Override
    protected void activate() {
        // The registry starts first so providers are available. A server start failure is logged
        // as a warning and does not stop activation. The pool is left for init.
        dataWarehouseDbProviderRegistry.start();
        try {
            startDbServer();
        } catch (TeamRepositoryException e) {
            getLog().warn(e.getMessage(), e);
        }
    }

    @Override
    protected void deactivate() {
        // Stops the registry, then the server. The pool is deactivated only if init ran, and
        // inited is reset so a later init activates it again.
        dataWarehouseDbProviderRegistry.stop();
        try {
            shutdownDbServer();
        } catch (TeamRepositoryException e) {
            getLog().warn(e.getMessage(), e);
        }
        synchronized(lock) {
            if (inited) {
                super.deactivate();
                inited = false;
            }
        }
    }

    /**
     * Lazily activates the inherited pool on first use; because the check and the set both happen
     * under lock, concurrent first callers activate it once.
     */
    protected void init() {
        synchronized (lock) {
            if (inited) {
                return;
            }
            super.activate();
            inited = true;
        }
    }

    /**
     * Returns the repository's own database provider from the superclass, after making sure the
     * pool is active.
     */
    public IDbProvider getDbProvider() throws TeamRepositoryException {
        init();
        return getProvider();
    }

    /**
     * Returns null rather than throwing when no pool is available after init.
     */
    public Connection getConnection() throws TeamRepositoryException {
        init();
        IConnectionPool connectionPool = getConnectionPool();
        if (connectionPool == null) {
            return null;
        }
        return connectionPool.getConnection();
    }

    /**
     * Does nothing when there is no pool to return the connection to.
     */
    public void releaseConnection(Connection connection) throws TeamRepositoryException {
        init();
        IConnectionPool connectionPool = getConnectionPool();
        if (connectionPool == null) {
            return;
        }
        connectionPool.releaseConnection(connection);
    }

    /**
     * A null property becomes an empty string, so schema names built from the prefix simply carry
     * no prefix.
     */
    public String getSchemaPrefix() throws TeamRepositoryException {
        init();
        String value = getStringConfigProperty(PROPERTY_DB_SCHEMA_PREFIX);
        if (value == null) {
            return ""; //$NON-NLS-1$
        }
        return value;
    }

    /**
     * Like the other table-space getters below, this maps a null property to an empty string, so
     * setupDatawarehouseDbProvider never passes null for these names.
     */
    public String getOdsTableSpaceName() throws TeamRepositoryException {
        init();
        String value = getStringConfigProperty(PROPERTY_DB_ODS_TABLE_SPACE);
        if (value == null) {
            return ""; //$NON-NLS-1$
        }
        return value;
    }

    public String getOdsIndexSpaceName() throws TeamRepositoryException {
        init();
        String value = getStringConfigProperty(PROPERTY_DB_ODS_INDEX_SPACE);
        if (value == null) {
            return ""; //$NON-NLS-1$
        }
        return value;
    }

    public String getStarTableSpaceName() throws TeamRepositoryException {
        init();
        String value = getStringConfigProperty(PROPERTY_DB_STAR_TABLE_SPACE);
        if (value == null) {
            return ""; //$NON-NLS-1$
        }
        return value;
    }

    public String getStarIndexSpaceName() throws TeamRepositoryException {
        init();
        String value = getStringConfigProperty(PROPERTY_DB_STAR_INDEX_SPACE);
        if (value == null) {
            return ""; //$NON-NLS-1$
        }
        return value;
    }

    public String getTemporaryTableSpaceName() throws TeamRepositoryException {
        init();
        String value = getStringConfigProperty(PROPERTY_DB_TEMPORARY_TABLE_SPACE);
        if (value == null) {
            return ""; //$NON-NLS-1$
        }
        return value;
    }

    /**
     * Creates whichever of the ODS core and CALM schemas is missing, in one write call with
     * auto-commit off. Schemas that already exist are not touched.
     */
    public void createRemoteSchemas() throws TeamRepositoryException {
        init();
        final IDataWarehouseDbProvider provider = getDatawarehouseDbProvider();
        setupDatawarehouseDbProvider(provider);
        // A null writer is the connection mode, the same mode populateDate uses when it gets no
        // writer.
        provider.setWriter(null);
        // Read before the transaction starts; when it is true, the table spaces are set up before
        // the tables are created.
        final boolean automaticSetup = isAutomaticSetup().booleanValue();
        write(new ITransactionRunner.IRunnable() {
            public Object run(Connection connection) throws TeamRepositoryException {
                // Both existence checks run before any creation, so creating the core schema
                // cannot change the CALM decision.
                boolean odsExists = DataWarehouseFunctions.odsSchemaExists(connection, DataWarehouseFunctions.getOdsSchema(getSchemaPrefix()));
                boolean calmExists = DataWarehouseFunctions.calmSchemaExists(connection, DataWarehouseFunctions.getCalmSchema(getSchemaPrefix()));
                if (!odsExists) {
                    if (automaticSetup) {
                        provider.setupDataWarehouseCoreSpace(connection);
                    }
                    provider.createDataWarehouseCoreTables(connection);
                    provider.grantDataWarehouseCoreReadAccess(connection, true);
                    // Fresh fill (upgrade false): IDs start at 1 and every day from the start year
                    // through the last day of the end year is inserted on this connection.
                    populateDate(connection,
                                 2005,
                                 2055,
                                 null,
                                 false);
                }
                if (!calmExists) {
                    if (automaticSetup) {
                        provider.setupDataWarehouseCALMSpace(connection);
                    }
                    provider.createDataWarehouseCALMTables(connection);
                    provider.grantDataWarehouseCALMReadAccess(connection, true);
                }
                return null;
            }
        },false);
    }

    /**
     * Writes the full creation DDL as seven numbered files under outputFolder in a subfolder named
     * after the database provider, and the numbers give the order to run them. A null connection
     * is passed throughout, so no database is used. For each step a new file is opened, set as the
     * provider's writer, filled and closed.
     */
    public void generateDdlScripts(String outputFolder, Map<String,String> generateOptions) throws TeamRepositoryException {
        init();
        IDataWarehouseDbProvider provider = getDatawarehouseDbProvider();
        setupDatawarehouseDbProvider(provider);
        PrintWriter writer = null;
        try {
            // Options stay set for the whole run and are cleared in finally.
            provider.setWriteOptions(generateOptions);
            writer = new PrintWriter(getFile(outputFolder, "1-setupCoreSpace.sql")); //$NON-NLS-1$
            provider.setWriter(writer);
            provider.setupDataWarehouseCoreSpace(null);
            writer.close();
            writer = new PrintWriter(getFile(outputFolder, "2-createCoreSchema.sql")); //$NON-NLS-1$
            provider.setWriter(writer);
            provider.createDataWarehouseCoreTables(null);
            writer.close();
            writer = new PrintWriter(getFile(outputFolder, "3-grantCoreSchemaReadAccess.sql")); //$NON-NLS-1$
            provider.setWriter(writer);
            provider.grantDataWarehouseCoreReadAccess(null, true);
            writer.close();
            writer = new PrintWriter(getFile(outputFolder, "4-populateDateDimension.sql")); //$NON-NLS-1$
            provider.setWriter(writer);
            // Script mode with upgrade false: every day is printed as an INSERT with literal
            // values, with a COMMIT line each time the next ID reaches a multiple of 500.
            populateDate(null,
                         2005,
                         2055,
                         writer,
                         false);
            writer.close();
            writer = new PrintWriter(getFile(outputFolder, "5-setupCalmSpace.sql")); //$NON-NLS-1$
            provider.setWriter(writer);
            provider.setupDataWarehouseCALMSpace(null);
            writer.close();
            writer = new PrintWriter(getFile(outputFolder, "6-createCalmSchema.sql")); //$NON-NLS-1$
            provider.setWriter(writer);
            provider.createDataWarehouseCALMTables(null);
            writer.close();
            writer = new PrintWriter(getFile(outputFolder, "7-grantCalmSchemaReadAccess.sql")); //$NON-NLS-1$
            provider.setWriter(writer);
            provider.grantDataWarehouseCALMReadAccess(null, true);
            writer.close();
            // add a trailer
            if (!generateOptions.isEmpty()) {
                writer = new PrintWriter(getFile(outputFolder, "additionalSteps.sql")); //$NON-NLS-1$
                provider.setWriter(writer);
                provider.performAdditionalCreationSteps(null);
            }
        } catch (FileNotFoundException e) {
            throw new TeamRepositoryException(e);
        } finally {
            // Runs even when a file cannot be opened, so the provider is not left holding options
            // or a writer. Closing an already closed PrintWriter has no effect.
            provider.setWriteOptions(null);
            if (writer != null) {
                provider.setWriter(null);
                writer.close();
            }
        }
    }    

    /**
     * Migrates each schema that exists in one write call, checks the resulting version against the
     * fixed expected string, and then re-grants read access. Missing schemas are not created here.
     */
    public void upgradeRemoteSchemas() throws TeamRepositoryException {
        init();
        final IDataWarehouseDbProvider provider = getDatawarehouseDbProvider();
        setupDatawarehouseDbProvider(provider);
        provider.setWriter(null);
        write(new ITransactionRunner.IRunnable() {
            public Object run(Connection connection) throws TeamRepositoryException {
                boolean odsExists = DataWarehouseFunctions.odsSchemaExists(connection, DataWarehouseFunctions.getOdsSchema(getSchemaPrefix()));
                boolean calmExists = DataWarehouseFunctions.calmSchemaExists(connection, DataWarehouseFunctions.getCalmSchema(getSchemaPrefix()));
                if (odsExists) {
                    String currentCoreVersion = DataWarehouseFunctions.getCurrentCoreStringVersion(connection, DataWarehouseFunctions.getConfigSchema(getSchemaPrefix()));
                    String newVersion = provider.migrateDataWarehouseCoreTables(connection, currentCoreVersion);
                    // A mismatched version throws, which ends the run before the date rows and the
                    // grants.
                    validateCoreVersion(connection, newVersion);
                    // Upgrade mode appends only the days after the newest PERIOD_START_DATE
                    // already stored and continues after the highest DATE_ID.
                    populateDate(connection,
                                 2005,
                                 2055,
                                 null,
                                 true);
                }
                if (calmExists) {
                    String currentCALMVersion = DataWarehouseFunctions.getCurrentCALMStringVersion(connection, DataWarehouseFunctions.getConfigSchema(getSchemaPrefix()));
                    String newVersion = provider.migrateDataWarehouseCALMTables(connection, currentCALMVersion);
                    validateCALMVersion(connection, newVersion);
                }
                // The grants run after both migrations, so they cover the tables as the migrations
                // left them.
                if (odsExists) {
                    provider.grantDataWarehouseCoreReadAccess(connection, true);                    
                }
                if (calmExists) {
                    provider.grantDataWarehouseCALMReadAccess(connection, true);
                }
                return null;
            }        
        },false);
    }
    
    
    /**
     * Unlike generateDdlScripts, this needs a live connection to find which schemas exist and
     * their current versions. It points the provider's writer at numbered files 1 to 5 while each
     * step runs. Files for absent schemas are not created.
     */
    public void generateUpgradeScripts(final String outputFolder, final Map<String, String> generateOptions)
        throws TeamRepositoryException {
        init();
        final IDataWarehouseDbProvider provider = getDatawarehouseDbProvider();
        setupDatawarehouseDbProvider(provider);
        write(new ITransactionRunner.IRunnable() {
            public Object run(Connection connection) throws TeamRepositoryException {
                PrintWriter writer = null;
                try {
                    boolean odsExists = DataWarehouseFunctions.odsSchemaExists(connection, DataWarehouseFunctions.getOdsSchema(getSchemaPrefix()));
                    boolean calmExists = DataWarehouseFunctions.calmSchemaExists(connection, DataWarehouseFunctions.getCalmSchema(getSchemaPrefix()));
                    if (odsExists) {
                        String currentCoreVersion = DataWarehouseFunctions.getCurrentCoreStringVersion(connection, DataWarehouseFunctions.getConfigSchema(getSchemaPrefix()));
                        writer = new PrintWriter(getFile(outputFolder, "1-upgradeCoreSchema.sql")); //$NON-NLS-1$
                        provider.setWriter(writer);
                        // Write options are set only on this core path; finally clears them
                        // together with the writer.
                        provider.setWriteOptions(generateOptions);
                        String newVersion = provider.migrateDataWarehouseCoreTables(connection, currentCoreVersion);
                        validateCoreVersion(connection, newVersion);
                        writer.close();
                        writer = new PrintWriter(getFile(outputFolder, "2-populateDateDimension.sql")); //$NON-NLS-1$
                        provider.setWriter(writer);
                        // Upgrade mode with a writer: the newest stored date and DATE_ID are read
                        // from the connection, but the new rows are printed to the script instead
                        // of inserted.
                        populateDate(connection,
                                     2005,
                                     2055,
                                     writer,
                                     true);
                        writer.close();
                    }
                    if (calmExists) {
                        String currentCALMVersion = DataWarehouseFunctions.getCurrentCALMStringVersion(connection, DataWarehouseFunctions.getConfigSchema(getSchemaPrefix()));
                        writer = new PrintWriter(getFile(outputFolder, "3-upgradeCalmSchema.sql")); //$NON-NLS-1$
                        provider.setWriter(writer);
                        String newVersion = provider.migrateDataWarehouseCALMTables(connection, currentCALMVersion);
                        validateCALMVersion(connection, newVersion);
                        writer.close();
                    }
                    if (odsExists) {
                        writer = new PrintWriter(getFile(outputFolder, "4-grantCoreSchemaReadAccess.sql")); //$NON-NLS-1$
                        provider.setWriter(writer);
                        provider.grantDataWarehouseCoreReadAccess(connection, true);
                        writer.close();
                    }
                    if (calmExists) {
                        writer = new PrintWriter(getFile(outputFolder, "5-grantCalmSchemaReadAccess.sql")); //$NON-NLS-1$
                        provider.setWriter(writer);
                        provider.grantDataWarehouseCALMReadAccess(connection, true);
                        writer.close();
                    }
                    // add a trailer
                    if (!generateOptions.isEmpty()) {
                        writer = new PrintWriter(getFile(outputFolder, "additionalSteps.sql")); //$NON-NLS-1$
                        provider.setWriter(writer);
                        provider.performAdditionalMigrateSteps(connection);
                    }
                } catch (FileNotFoundException e) {
                    throw new TeamRepositoryException(e);
                } finally {
                    // The writer is non-null only if some file was opened; when neither schema
                    // exists, nothing is cleared here.
                    if (writer != null) {
                        provider.setWriter(null);
                        provider.setWriteOptions(null);
                        writer.close();
                    }
                }
                return null;
            }
        }, false);
    }

    /**
     * Re-issues read grants on both the core and CALM schemas in one write call, passing false
     * where the schema operations pass true.
     */
    public void grantReadAccess() throws TeamRepositoryException {
        init();
        final IDataWarehouseDbProvider provider = getDatawarehouseDbProvider();
        setupDatawarehouseDbProvider(provider);
        provider.setWriter(null);
        write(new ITransactionRunner.IRunnable() {
            public Object run(Connection connection) throws TeamRepositoryException {
                provider.grantDataWarehouseCoreReadAccess(connection, false);
                provider.grantDataWarehouseCALMReadAccess(connection, false);
                return null;
            }
        },false);
    }

    /**
     * Runs the caller's work on the current connection with auto-commit off, read-only on and the
     * provider's read-uncommitted isolation. An SQLException from this setup is wrapped in a
     * TeamRepositoryException.
     */
    public Object read(final ITransactionRunner.IRunnable runnable) throws TeamRepositoryException {
        init();
        return withCurrentConnection(new IConnectionRunnable<Object>() {
            public Object run(Connection connection) throws TeamRepositoryException {
                try {
                	// The first connection used by either read or write logs the database and
                	// driver details once; after that the flag skips the block.
                	synchronized (fOneTimeConnectionLog) {
						if (!fOneTimeConnectionLog) {
							String jdbcURL = getService(IConnectionPoolService.class).getLoggableDatabaseLocation();
							String msg = NLS
									.bind(CONNECTION_SUCCESSFUL_MSG, new String[] {
											connection.getMetaData().getDatabaseProductName(),
											connection.getMetaData().getDatabaseProductVersion(),
											jdbcURL,
											connection.getMetaData().getDriverName(),
											connection.getMetaData().getDriverVersion() });
							logger.info(msg);
							fOneTimeConnectionLog = true;
						}
					}
                    // Warnings and connection flags are reset on every call, since earlier work on
                    // the same connection may have changed them.
                    connection.clearWarnings();
                    connection.setAutoCommit(false);
                    connection.setReadOnly(true);
                    connection.setTransactionIsolation(getProvider().readUncommitted());
                    return runnable.run(connection);
                } catch (final SQLException e) {
                    throw new TeamRepositoryException(e);
                }
            }
        });
    }

    /**
     * Same as read, but the connection is writable and auto-commit is the caller's choice. The
     * schema operations pass false, so their steps are not committed statement by statement,
     * although populateDate commits its own batches.
     */
    public Object write(final ITransactionRunner.IRunnable runnable, final boolean autoCommit) throws TeamRepositoryException {
        init();
        return withCurrentConnection(new IConnectionRunnable<Object>() {
            public Object run(Connection connection) throws TeamRepositoryException {
                try {
                	synchronized (fOneTimeConnectionLog) {
						if (!fOneTimeConnectionLog) {
							String jdbcURL = getService(IConnectionPoolService.class).getLoggableDatabaseLocation();
							String msg = NLS
									.bind(CONNECTION_SUCCESSFUL_MSG, new String[] {
											connection.getMetaData().getDatabaseProductName(),
											connection.getMetaData().getDatabaseProductVersion(),
											jdbcURL,
											connection.getMetaData().getDriverName(),
											connection.getMetaData().getDriverVersion() });
							logger.info(msg);
							fOneTimeConnectionLog = true;
						}
					}
                    connection.clearWarnings();
                    connection.setAutoCommit(autoCommit);
                    connection.setReadOnly(false);
                    connection.setTransactionIsolation(getProvider().readUncommitted());
                    return runnable.run(connection);
                } catch (final SQLException e) {
                    throw new TeamRepositoryException(e);
                }
            }
        });
    }

    public void updateStatistics(Connection connection, String schema, String table)
            throws TeamRepositoryException {
        init();
        // Delegates to the vendor provider registered for the repository's database.
        getDatawarehouseDbProvider().updateStatistics(connection, schema, table);
    }

    public String getWriteLockHash() throws TeamRepositoryException {
        // Returns a newly generated UUID value on every call; no lock state is read.
        return UUID.generate().getUuidValue();
    }

    //-- Private Methods
    private void setupDatawarehouseDbProvider(IDataWarehouseDbProvider provider) throws TeamRepositoryException {
        // Copies the JDBC location, schema prefix, five table-space names, base folder, report
        // user and database name into the provider. Each schema operation calls this right after
        // fetching the provider and before any provider work.
        provider.setJdbcLocation(getLocation());
        provider.setSchemaPrefix(getSchemaPrefix());
        provider.setOdsTableSpaceName(getOdsTableSpaceName());
        provider.setOdsIndexSpaceName(getOdsIndexSpaceName());
        provider.setStarTableSpaceName(getStarTableSpaceName());
        provider.setStarIndexSpaceName(getStarIndexSpaceName());
        provider.setTemporaryTableSpaceName(getTemporaryTableSpaceName());
        provider.setBaseFolder(getBaseFolder());
        provider.setReportUser(getReportUser());
        provider.setDatabaseName(getDatabaseName());
    }

    /**
     * Builds one D_DATE row per calendar day from the first day of startYear through the last day
     * of endYear, inclusive. With a null writer, rows go through a PreparedStatement on
     * connection; with a writer, each row becomes INSERT text. In upgrade mode, the current
     * maximum DATE_ID and PERIOD_START_DATE are read first, and days up to that date are walked
     * but not written.
     */
    private void populateDate(Connection connection, int startYear, int endYear, PrintWriter writer, boolean upgrade) throws TeamRepositoryException {
        // Initialize controlling variables
        int previousMonth = 0;
        // Running state carried from day to day: the previous values detect changes, and the No
        // counters number quarters, months and weeks consecutively across the whole range instead
        // of restarting each year.
        int previousYear = 0;
        int weekOfYear = 0;
        int weekOfMonthIso = 0;
        int previousQuarter = 0;
        int quarterNo = 0;
        int monthNo = 0;
        int previousWeek = 0;
        int previousWeekIso = 0;
        int weekNo = 0;
        int weekNoIso = 0;
        String selectStatement = "SELECT MAX(DATE_ID), MAX(PERIOD_START_DATE) FROM " + DataWarehouseFunctions.getDwSchema(getSchemaPrefix()) + ".D_DATE "; //$NON-NLS-1$ //$NON-NLS-2$
        PreparedStatement select = null;
        ResultSet result = null;
        // DATE_ID for the next row written. maxDate limits upgrades to newer days and stays null
        // for a fresh fill.
        long dateIDCounter = 1;
        Date maxDate = null;
        // This query always runs on connection, even when a writer is given, so upgrade mode needs
        // a live connection.
        if (upgrade) {
            try {
                select = connection.prepareStatement(selectStatement);
                result = select.executeQuery();
                if (result.next()) {
                    // On an empty table MAX yields SQL NULL, which getLong reads as 0 and getDate
                    // as null, so IDs start at 1 and every day is written. Example: a stored
                    // maximum of 730 makes the next ID 731.
                    dateIDCounter = result.getLong(1);
                    maxDate = result.getDate(2);
                    dateIDCounter = dateIDCounter + 1;
                    // A negative stored maximum would give an ID below 1; it is raised to 1.
                    if (dateIDCounter < 1) {
                        dateIDCounter = 1;
                    }
                }
            } catch (SQLException e) {
                throw new TeamRepositoryException(e.getMessage(), e);
            } finally {
                // Close failures are swallowed so they cannot hide the values already read.
                if (result != null) {
                    try {
                        result.close();
                        result = null;
                    } catch (SQLException e) {
                    }
                }
                if (select != null) {
                    try {
                        select.close();
                        select = null;
                    } catch (SQLException e) {
                    }
                }
            }
        }
        // Initialize statement
        String insertStatement = "INSERT INTO " + DataWarehouseFunctions.getDwSchema(getSchemaPrefix()) + ".D_DATE (DATE_ID, " + //$NON-NLS-1$ //$NON-NLS-2$
                                 "PERIOD_START_DATE, " + //$NON-NLS-1$
                                 "DAY_OF_WEEK, " + //$NON-NLS-1$
                                 "DAY_OF_WEEK_ISO, " + //$NON-NLS-1$
                                 "DAY_OF_MONTH, " + //$NON-NLS-1$
                                 "DAY_OF_YEAR, " + //$NON-NLS-1$
                                 "DAY_NAME, " + //$NON-NLS-1$
                                 "WEEK_OF_MONTH, " + //$NON-NLS-1$
                                 "WEEK_OF_MONTH_ISO, " + //$NON-NLS-1$
                                 "WEEK_OF_YEAR, " + //$NON-NLS-1$
                                 "WEEK_OF_YEAR_ISO, " + //$NON-NLS-1$
                                 "MONTH_OF_YEAR, " + //$NON-NLS-1$
                                 "MONTH_NAME, " + //$NON-NLS-1$
                                 "QUARTER_OF_YEAR, " + //$NON-NLS-1$
                                 "YEAR_OF, " + //$NON-NLS-1$
                                 "QUARTER_NO, " + //$NON-NLS-1$
                                 "WEEK_NO, " + //$NON-NLS-1$
                                 "WEEK_NO_ISO, " + //$NON-NLS-1$
                                 "MONTH_NO) VALUES(" + //$NON-NLS-1$
                                 (writer == null ? "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" : "%%") + //$NON-NLS-1$ //$NON-NLS-2$
                                 ")"; //$NON-NLS-1$
        // Initialize Calendar object
        Calendar calendar = new GregorianCalendar(startYear, 00, 01);
        // The main calendar numbers weeks with Sunday as the first day, and the week that holds
        // January 1 is week 1.
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.setMinimalDaysInFirstWeek(1);
        // Iso Week Calendar
        Calendar calendarIso = new GregorianCalendar(startYear, 00, 01);
        // ISO rules: weeks start on Monday, and week 1 must hold at least four days of the new
        // year, so early January days can fall in week 52 or 53 of the prior year.
        calendarIso.setFirstDayOfWeek(Calendar.MONDAY);
        calendarIso.setMinimalDaysInFirstWeek(4);
        // Seeds date with the start day so the end test has a value on the first pass. Calendar
        // months are 0-based, hence the +1.
        String dateString = getDateStr(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH); //$NON-NLS-1$
        // Month and day names use the JVM default locale because no locale is given, while fmtDate
        // is fixed to English so the end test compares digits only.
        SimpleDateFormat fmtMonth = new SimpleDateFormat("MMMM");  //$NON-NLS-1$
        SimpleDateFormat fmtDay = new SimpleDateFormat("EEEE"); //$NON-NLS-1$
        Date date = Date.valueOf(dateString);
        previousYear = calendar.get(Calendar.YEAR);
        PreparedStatement insert = null;
        IDataWarehouseDbProvider provider = getDatawarehouseDbProvider();
        // Statement terminator from the vendor provider. A terminator longer than one character is
        // printed on its own line; a single character follows the statement directly.
        String separator = provider.getSeparator();
        // Start loop
        try {
            // Only upgrade runs toggle identity insertion. For the SQL Server vendor, the ON
            // statement from getDisableIdentityStatement is issued here and the OFF statement
            // comes in finally; for other vendors both are null and nothing is issued.
            if (upgrade) {
                String disable = getDisableIdentityStatement(connection);
                if (disable != null) {
                    if (writer == null) {
                        Statement s = connection.createStatement();
                        try {
                            s.execute(disable);
                        } catch (SQLException e) {
                            getLog().info(e.getMessage() + " - " + disable); //$NON-NLS-1$
                        } finally {
                            s.close();
                        }
                    } else {
                        writer.print(disable);
                        if (separator.length() > 1) {
                            writer.println();
                        }
                        writer.println(separator);
                        writer.println();
                        writer.println();
                    }
                }
            }
            // In connection mode the statement has nineteen ? markers; in writer mode the VALUES
            // list holds a %% marker that each row replaces with literals.
            if (writer == null) {
                insert = connection.prepareStatement(insertStatement);
            }
            // True while rows have been written since the last commit, so the final COMMIT is
            // skipped when nothing is pending.
            boolean commit = false;
            while (true) {
                // The test looks at the day handled in the previous pass, so the last day of
                // endYear is written before the loop stops. Example: with startYear equal to
                // endYear, the loop handles 365 or 366 days.
                if (fmtDate.format(date).equals(endYear + "-12-31")) { //$NON-NLS-1$
                    if (insert != null) {
                        insert.close();
                        insert = null;
                    }
                    if (commit) {
                        if (writer == null) {
                            connection.commit();
                        } else {
                            writer.println();
                            writer.print("COMMIT"); //$NON-NLS-1$
                            if (separator.length() > 1) {
                                writer.println();
                            }
                            writer.println(separator);
                            writer.println();
                        }
                    }
                    break;
                } else {
                    // date is rebuilt from the main calendar on every pass; both calendars advance
                    // together at the bottom, so they always hold the same day.
                    dateString = getDateStr(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                    date = Date.valueOf(dateString);
                    int dayOfWeekIso = 0;
                    // Maps Calendar's Sunday=1 to Saturday=7 onto ISO numbering, where Monday=1
                    // and Sunday=7; for example, Calendar.SATURDAY (7) becomes 6.
                    switch (calendarIso.get(Calendar.DAY_OF_WEEK)) {
                        case Calendar.SUNDAY:
                            dayOfWeekIso = 7;
                            break;
                        case Calendar.MONDAY:
                            dayOfWeekIso = 1;
                            break;
                        case Calendar.TUESDAY:
                            dayOfWeekIso = 2;
                            break;
                        case Calendar.WEDNESDAY:
                            dayOfWeekIso = 3;
                            break;
                        case Calendar.THURSDAY:
                            dayOfWeekIso = 4;
                            break;
                        case Calendar.FRIDAY:
                            dayOfWeekIso = 5;
                            break;
                        case Calendar.SATURDAY:
                            dayOfWeekIso = 6;
                            break;
                    }
                    int quarter = 0;
                    // Months 1 to 3 give quarter 1, 4 to 6 quarter 2, 7 to 9 quarter 3 and 10 to
                    // 12 quarter 4.
                    switch (calendar.get(Calendar.MONTH) + 1) {
                        case 1:
                            quarter = 1;
                            break;
                        case 2:
                            quarter = 1;
                            break;
                        case 3:
                            quarter = 1;
                            break;
                        case 4:
                            quarter = 2;
                            break;
                        case 5:
                            quarter = 2;
                            break;
                        case 6:
                            quarter = 2;
                            break;
                        case 7:
                            quarter = 3;
                            break;
                        case 8:
                            quarter = 3;
                            break;
                        case 9:
                            quarter = 3;
                            break;
                        case 10:
                            quarter = 4;
                            break;
                        case 11:
                            quarter = 4;
                            break;
                        case 12:
                            quarter = 4;
                            break;
                        default:
                            quarter = 1;
                    }
                    // When the month changes, ISO week-of-month is 1 if the month starts Monday to
                    // Thursday and 0 if it starts Friday to Sunday; after that, each Monday adds
                    // one. Example: a month that starts on a Saturday has week 0 for days 1 and 2,
                    // then week 1 from day 3, a Monday.
                    if (calendarIso.get(Calendar.MONTH) + 1 != previousMonth) {
                        if (dayOfWeekIso < 5) {
                            weekOfMonthIso = 1;
                        } else {
                            weekOfMonthIso = 0;
                        }
                    } else {
                        if (dayOfWeekIso == 1) {
                            weekOfMonthIso = weekOfMonthIso + 1;
                        }
                    }
                    // Late December days that the Sunday-based calendar already places in week 1
                    // of the next year keep the running week number instead, and a Sunday among
                    // them adds one. Example: if the last Sunday of December opens such a week
                    // right after week 52, it and the remaining December days get 53.
                    if ((previousYear == calendar.get(Calendar.YEAR)) && (calendar.get(Calendar.MONTH) + 1 == 12) && (calendar.get(Calendar.WEEK_OF_YEAR) == 1)) {
                        if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
                            weekOfYear = weekOfYear + 1;
                        }
                    } else {
                        weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
                    }
                    // Each counter rises by one whenever its value changes, so it keeps counting
                    // across year ends. On the first pass all four rise to 1, because the previous
                    // values start at 0.
                    if (previousQuarter != quarter) {
                        quarterNo = quarterNo + 1;
                    }
                    if (previousMonth != calendar.get(Calendar.MONTH) + 1) {
                        monthNo = monthNo + 1;
                    }
                    if (previousWeek != weekOfYear) {
                        weekNo = weekNo + 1;
                    }
                    if (previousWeekIso != calendarIso.get(Calendar.WEEK_OF_YEAR)) {
                        weekNoIso = weekNoIso + 1;
                    }
                    // The counters above are updated for every day, but a row is produced only for
                    // days after maxDate, so appended rows get the same numbering a fresh fill
                    // would give them.
                    if ((maxDate == null) || (date.getTime() > maxDate.getTime())) {
                        if (writer == null) {
                            insert.setLong(1, dateIDCounter);
                            insert.setDate(2, date);
                            insert.setInt(3, calendar.get(Calendar.DAY_OF_WEEK)); // D_DATE.DAY_OF_WEEK
                            insert.setInt(4, dayOfWeekIso); // D_DATE.DAY_OF_WEEK_ISO
                            insert.setInt(5, calendar.get(Calendar.DAY_OF_MONTH)); // D_DATE.DAY_OF_MONTH
                            insert.setInt(6, calendar.get(Calendar.DAY_OF_YEAR)); // D_DATE.DAY_OF_YEAR
                            insert.setString(7, fmtDay.format(date)); // D_DATE.DAY_NAME
                            insert.setInt(8, calendar.get(Calendar.WEEK_OF_MONTH)); // D_DATE.WEEK_OF_MONTH
                            insert.setInt(9, weekOfMonthIso); // D_DATE.WEEK_OF_MONTH_ISO
                            insert.setInt(10, weekOfYear); // D_DATE.WEEK_OF_YEAR
                            insert.setInt(11, calendarIso.get(Calendar.WEEK_OF_YEAR)); // D_DATE.WEEK_OF_YEAR_ISO
                            insert.setInt(12, calendar.get(Calendar.MONTH) + 1); // D_DATE.MONTH_OF_YEAR
                            insert.setString(13, fmtMonth.format(date)); // D_DATE.MONTH_NAME
                            insert.setInt(14, quarter); // D_DATE.QUARTER_OF_YEAR
                            insert.setInt(15, calendar.get(Calendar.YEAR)); // D_DATE.YEAR_OF
                            insert.setInt(16, quarterNo); // D_DATE.QUARTER_NO
                            insert.setInt(17, weekNo); // D_DATE.WEEK_NO
                            insert.setInt(18, weekNoIso); // D_DATE.WEEK_NO_ISO
                            insert.setInt(19, monthNo); // D_DATE.MONTH_NO
                            try {
                                insert.execute();
                                commit = true;
                                dateIDCounter = dateIDCounter + 1;
                            } catch (SQLException e) {
                                connection.rollback();
                                throw e;
                            }
                            // Commits after each row that brings the next ID to a multiple of 500,
                            // then reopens the statement. Example: a fresh fill commits after ID
                            // 499 (next ID 500), then after 999, 1499 and so on.
                            if ((dateIDCounter / 500) * 500 == dateIDCounter) {
                                insert.close();
                                insert = null;
                                connection.commit();
                                commit = false;
                                insert = connection.prepareStatement(insertStatement);
                            }
                        } else {
                            // Writer mode builds the same nineteen values as literals, quoting the
                            // date and the names through the provider, and substitutes them for
                            // %%.
                            StringBuffer args = new StringBuffer();
                            String sql = new String(insertStatement);
                            args.append(dateIDCounter).append(", "); //$NON-NLS-1$
                            args.append(provider.getDateLiteral(date)).append(", "); //$NON-NLS-1$
                            args.append(calendar.get(Calendar.DAY_OF_WEEK)).append(", "); //$NON-NLS-1$
                            args.append(dayOfWeekIso).append(", "); //$NON-NLS-1$
                            args.append(calendar.get(Calendar.DAY_OF_MONTH)).append(", "); //$NON-NLS-1$
                            args.append(calendar.get(Calendar.DAY_OF_YEAR)).append(", "); //$NON-NLS-1$
                            args.append(provider.getStringLiteral(fmtDay.format(date))).append(", "); //$NON-NLS-1$
                            args.append(calendar.get(Calendar.WEEK_OF_MONTH)).append(", "); //$NON-NLS-1$
                            args.append(weekOfMonthIso).append(", "); //$NON-NLS-1$
                            args.append(weekOfYear).append(", "); //$NON-NLS-1$
                            args.append(calendarIso.get(Calendar.WEEK_OF_YEAR)).append(", "); //$NON-NLS-1$
                            args.append(calendar.get(Calendar.MONTH) + 1).append(", "); //$NON-NLS-1$
                            args.append(provider.getStringLiteral(fmtMonth.format(date))).append(", "); //$NON-NLS-1$
                            args.append(quarter).append(", "); //$NON-NLS-1$
                            args.append(calendar.get(Calendar.YEAR)).append(", "); //$NON-NLS-1$
                            args.append(quarterNo).append(", "); //$NON-NLS-1$
                            args.append(weekNo).append(", "); //$NON-NLS-1$
                            args.append(weekNoIso).append(", "); //$NON-NLS-1$
                            args.append(monthNo);
                            sql = sql.replace("%%", args.toString()); //$NON-NLS-1$
                            writer.print(sql);
                            if (separator.length() > 1) {
                                writer.println();
                            }
                            writer.println(separator);
                            dateIDCounter = dateIDCounter + 1;
                            commit = true;
                            // The same 500-ID rule as connection mode, printed as a COMMIT line.
                            if ((dateIDCounter / 500) * 500 == dateIDCounter) {
                                writer.println();
                                writer.print("COMMIT"); //$NON-NLS-1$
                                if (separator.length() > 1) {
                                    writer.println();
                                }
                                writer.println(separator);
                                writer.println();
                                commit = false;
                            }
                        }
                    }
                    // Saves this day's values for the change tests, then moves both calendars one
                    // day ahead; add rolls the month and year over.
                    previousMonth = calendar.get(Calendar.MONTH) + 1;
                    previousYear = calendar.get(Calendar.YEAR);
                    previousQuarter = quarter;
                    previousWeek = weekOfYear;
                    previousWeekIso = calendarIso.get(Calendar.WEEK_OF_YEAR);
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    calendarIso.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
        } catch (SQLException e) {
            // SQLExceptions, including a rethrown insert failure, are logged at info and not
            // passed to the caller.
            getLog().info(e.getMessage());
        } finally {
            // Runs even after an error, so the SQL Server identity setting is switched back. An
            // SQLException from creating or closing the statement is ignored.
            if (upgrade) {
                try {
                    String enable = getEnableIdentityStatement(connection);
                    if (enable != null) {
                        if (writer == null) {
                            Statement s = connection.createStatement();
                            try {
                                s.execute(enable);
                            } catch (SQLException e) {
                                getLog().info(e.getMessage() + " - " + enable); //$NON-NLS-1$
                            } finally {
                                s.close();
                            }
                        } else {
                            writer.println();
                            writer.print(enable);
                            if (separator.length() > 1) {
                                writer.println();
                            }
                            writer.println(separator);
                            writer.println();
                        }
                    }
                } catch (SQLException e) {
                }
            }
            // Closes a statement left open by an error; the normal end of the loop has already
            // closed it.
            if (insert != null) {
                try {
                    insert.close();
                    insert = null;
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Formats as year-MM-dd with zero padding for a one-digit month or day, the form Date.valueOf
     * accepts. Example: month 3 and day 7 give -03-07, while month 11 and day 20 stay -11-20.
     */
    private String getDateStr(int year, int month, int day) {
        return new StringBuilder().append(year).append("-").append(month <= 9 ? new StringBuilder().append("0").append(month).toString() : month).append("-").append(day <= 9 ? new StringBuilder().append("0").append(day).toString() : day).toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
    }

    /**
     * Looks up the registered extension by the repository provider's name, lowercased with the
     * English locale. Returns null when no extension is registered for that name.
     */
    private IDataWarehouseDbProvider getDatawarehouseDbProvider() {
        return dataWarehouseDbProviderRegistry.getProvider(getProvider().getName().toLowerCase(Locale.ENGLISH));
    }

    /**
     * Starts a Derby network server on localhost only when db.net.port parses to a number and
     * db.vendor is Derby. While server is already set, a call does nothing.
     */
    private void startDbServer() throws TeamRepositoryException {
        try {
            synchronized (lock) {
                if (server == null) {
                    int port = getPort();
                    if ((port != -1) && DERBY_VENDOR.equalsIgnoreCase(getVendor())) {
                        server = new NetworkServerControl(InetAddress.getByName("localhost"), port); //$NON-NLS-1$
                        // start runs the server in the background, so readiness is checked with a
                        // ping after each one-second sleep, up to three tries. If no ping
                        // succeeds, it throws and server stays set.
                        server.start(null);
                        boolean started = false;
                        for (int i = 0; i < 3; i++) {
                            try {
                                Thread.sleep(1000);
                                server.ping();
                                started = true;
                                break;
                            } catch (Exception e) {
                            }
                        }
                        if (!started) {
                            throw new TeamRepositoryException(Messages.getString("RemoteDatabaseService_0")); //$NON-NLS-1$
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A TeamRepositoryException passes through unchanged; anything else, such as an
            // unknown host or a failed start, is wrapped.
            if (e instanceof TeamRepositoryException) {
                throw (TeamRepositoryException) e;
            }
            throw new TeamRepositoryException(e);
        }
    }

    private void shutdownDbServer() throws TeamRepositoryException {
        try {
            synchronized(lock) {
                if (server != null) {
                    // A failing ping is taken to mean the server has stopped. If all three pings
                    // succeed, the method throws and server stays set, so a later call can try
                    // again.
                    server.shutdown();
                    boolean shutdown = false;
                    for (int i = 0; i < 3; i++) {
                        try {
                            Thread.sleep(1000);
                            server.ping();
                        } catch (Exception e) {
                            shutdown = true;
                            break;
                        }
                    }
                    if (!shutdown) {
                        throw new TeamRepositoryException(Messages.getString("RemoteDatabaseService_1")); //$NON-NLS-1$
                    }
                    server = null;
                }
            }
        } catch (Exception e) {
            if (e instanceof TeamRepositoryException) {
                throw (TeamRepositoryException) e;
            }
            throw new TeamRepositoryException(e);
        }
    }

    private String getVendor() {
        return getStringConfigProperty("db.vendor"); //$NON-NLS-1$
    }

    private String getLocation() {
        return getStringConfigProperty(PROPERTY_DB_JDBC_LOCATION);
    }

    private String getReportUser() {
        return getStringConfigProperty(PROPERTY_REPORT_USER);
    }

    private String getBaseFolder() {
        return getStringConfigProperty(PROPERTY_DB_BASE_FOLDER);
    }

    private Boolean isAutomaticSetup() {
        return getBooleanConfigProperty(PROPERTY_DB_AUTOMATIC_SETUP);
    }

    /**
     * Trims and parses the property. A missing, blank or non-numeric value gives -1, which
     * startDbServer reads as no network server. Example: " 4000 " gives 4000, and "40x" gives -1.
     */
    private int getPort() {
        String port = getStringConfigProperty(PROPERTY_DB_NET_PORT);
        if (port != null) {
            port = port.trim();
            if (port.length() > 0) {
                try {
                    return Integer.parseInt(port);
                } catch (final NumberFormatException e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    private String getDatabaseName() {
        return getStringConfigProperty(PROPERTY_DB_DB2_DSN_DBNAME);
    }

    /**
     * The migration must end exactly at the fixed expected core version string. Anything else,
     * including null, throws with both the actual and expected values in the message.
     */
    private void validateCoreVersion(Connection connection, String version) throws TeamRepositoryException {
        if (!"5.0.2 S1".equals(version)) { //$NON-NLS-1$
            throw new TeamRepositoryException(NLS.bind(Messages.getString("RemoteDatabaseService.0"), version, "5.0.2 S1")); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * The same check for the CALM schema, against its own expected string.
     */
    private void validateCALMVersion(Connection connection, String version) throws TeamRepositoryException {
        if (!"6.0.2 RC1".equals(version)) { //$NON-NLS-1$
            throw new TeamRepositoryException(NLS.bind(Messages.getString("RemoteDatabaseService.0"), version, "6.0.2 RC1")); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Returns the OFF statement for the SQL Server vendor and null otherwise; populateDate runs it
     * in its finally block.
     */
    private String getEnableIdentityStatement(Connection connection) throws TeamRepositoryException {
        if (!SQLSERVER_VENDOR.equalsIgnoreCase(getVendor())) {
            return null;
        }
        return "SET IDENTITY_INSERT " + DataWarehouseFunctions.getDwSchema(getSchemaPrefix()) + ".D_DATE OFF"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Returns the ON statement for the SQL Server vendor and null otherwise. populateDate issues
     * it before the upgrade inserts, so rows with explicit DATE_ID values can be stored in an
     * identity column.
     */
    private String getDisableIdentityStatement(Connection connection) throws TeamRepositoryException {
        if (!SQLSERVER_VENDOR.equalsIgnoreCase(getVendor())) {
            return null;
        }
        return "SET IDENTITY_INSERT " + DataWarehouseFunctions.getDwSchema(getSchemaPrefix()) + ".D_DATE ON"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Puts each script in a subfolder named after the repository's database provider, creating the
     * folder and the subfolder when needed. Example: folder "out" and file "a.sql" give out, then
     * the provider name, then a.sql, joined with the platform separator.
     */
    private File getFile(String folder, String file) throws TeamRepositoryException {
        StringBuffer path = new StringBuffer(folder.trim());
        Util.ensureDirectoryExists(new File(path.toString()));
        if (!folder.endsWith(File.separator)) {
            path.append(File.separator);
        }
        path.append(getDbProvider().getName());
        Util.ensureDirectoryExists(new File(path.toString()));
        path.append(File.separator);
        path.append(file);
        return new File(path.toString());
    }

}
