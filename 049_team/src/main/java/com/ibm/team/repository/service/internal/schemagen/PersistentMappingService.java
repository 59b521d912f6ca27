/*
 * Keeps the repository's record of which database schema holds each model package and which tables
 * and views each schema contains. On activation it builds an in-memory description of the system
 * "JAZZ" schema, with a PACKAGE_MAP table and a TABLE_MAP table, and a query rewriter bound to it.
 * Every SQL string here is written with braced logical names that the rewriter turns into real
 * database names before it is prepared. Schema names are resolved from PACKAGE_MAP, or else
 * derived so they avoid names the database already reports. A static probe checks whether
 * PACKAGE_MAP exists at all, with SQL logging silenced while it runs.
 */
package com.ibm.team.repository.service.internal.schemagen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfiguration;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.rdb.IConnectionPool;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.DbElement;
import com.ibm.team.repository.service.internal.rdbmodel.RdbFactory;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.rdbmodel.View;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * Most instance methods need activate() to have run first, because they read schema and rewriter.
 */
public class PersistentMappingService extends AbstractService implements IPersistentMappingService {

    /**
     * Model of the system schema, built once in activate(), and the source for every table and
     * column name the rewriter resolves.
     */
    private Schema schema;
    /**
     * Turns the braced logical names in the SQL strings here into the database names taken from
     * schema.
     */
    private RepositoryQueryRewriter rewriter;

    /**
     * One set shared by every single-schema generation context this service hands out, so names
     * taken by one context are visible to the next.
     */
    private Set<String> globallyUsedNames = new HashSet<String>(100);

    public static final String PACKAGE_MAP = "JAZZ.PACKAGE_MAP";
    private static final String TABLE_MAP = "JAZZ.TABLE_MAP";
    /**
     * Lists every package mapped to a schema other than the one bound to the parameter, newest
     * first by ORDER; the braces are rewritten before the query runs.
     */
    private static final String SELECT_NOT_SCHEMA = "SELECT {SCHEMA_NAME}, {PACKAGE_URI} " +
            "FROM {JAZZ.PACKAGE_MAP} " +
            "WHERE NOT {SCHEMA_NAME} = ? " +
            "ORDER BY {ORDER} DESC";
    /**
     * Used only as a probe: if this count query can be run, the package map table exists.
     */
    private static final String SELECT_PACKAGE_COUNT = "select count(*) from {JAZZ.PACKAGE_MAP}";

    /**
     * Configuration key for an optional prefix placed in front of every schema name this service
     * derives.
     */
    private static final String CONFIG_PROPERTY_DB_SCHEMA_PREFIX = "db.schemaPrefix";

    private static final String ERROR_EXEC_QUERY_MSG = Messages.getServerString("PersistentMappingService.errorExecQuery");
    private static final String ERROR_RUN_QUERY_MSG = Messages.getServerString("PersistentMappingService.errorRunningQuery");

    private static final String DATABASE_CONNECTION_NULL = "Database connection is null. Check database status and availiablity.";
    private static final String DATABASE_CONNECTION_CLOSED = "Database connection has been closed. Check database status and availiablity.";
    private static final String DATABASE_CONNECTION_FAILING = "Database connection is failing. Check database status and availiablity.";

    /**
     * Static variant for callers that have no activated instance: reads the prefix straight from
     * the OSGi service configuration of this class. Any Throwable, including a missing
     * configuration, comes back as an InternalRepositoryException.
     */
    private static Schema createSchema(IDbProvider dbProvider) throws InternalRepositoryException {
        ServiceConfiguration config = OsgiServicesManager.INSTANCE.getServiceConfigurationForImplementation(PersistentMappingService.class.getName());
        try {
            final String prefix = (String) config.getPropertiesMap().get(CONFIG_PROPERTY_DB_SCHEMA_PREFIX);
            return createSchema(dbProvider, prefix);
        } catch (Throwable e) {
            throw new InternalRepositoryException("The schema mapping for the package mapping table could not be created", e); //$NLS-1$
        }
    }

    @Override
    protected void activate() {
        // The base activation has to run before the configuration property and the connection pool
        // service can be read.
        super.activate();
        try {
            this.schema = createSchema(getDbProvider(), getStringConfigProperty(CONFIG_PROPERTY_DB_SCHEMA_PREFIX));
        } catch (MappingException e) {
            throw new RuntimeException(Messages.getServerString("PersistentMappingService.FailedToCreateSystemSchema"), e); //$NLS-1$
        }
        // The rewriter has to be built after schema, because it resolves names through that
        // schema.
        this.rewriter = new RepositoryQueryRewriter(schema);
    }

    public GenerationContext getGenerationContext(String logicalSchemaName, String packageUri) {
        // In single-schema mode every package shares one database schema, so the contexts share
        // globallyUsedNames to keep generated names unique across packages.
        if (getDbProvider().useSingleSchema()) {
            return new SingleSchemaGenerationContext(this, logicalSchemaName, packageUri, this.globallyUsedNames);
        }
        return new GenerationContext(this, logicalSchemaName, packageUri);
    }

    public IDbProvider getDbProvider() {
        // The provider is fetched from the connection pool service on each call rather than
        // cached.
        return getConnectionPoolService().getProvider();
    }

    public Schema getSchema() {
        return this.schema;
    }

    private IConnectionPoolService getConnectionPoolService() {
        return getService(IConnectionPoolService.class);
    }

    /**
     * Borrows a pooled connection just for this lookup and always gives it back in the finally
     * block, even when the lookup fails.
     */
    public String getSchemaNameForPackage(final String packageUri, final String logicalName) throws TeamRepositoryException {
        final String schemaPrefix = getStringConfigProperty(CONFIG_PROPERTY_DB_SCHEMA_PREFIX);
        final IConnectionPoolService connectionService = getConnectionPoolService();
        final IConnectionPool pool = connectionService.getConnectionPool();
        Connection connection = pool.getConnection();
        try {
            return getSchemaName(connection, packageUri, logicalName, schemaPrefix);
        } catch (SQLException e) {
            throw new MappingException(Messages.getServerString("PersistentMappingService.FailedToGenerateSchemaName"), e);
        } finally {
            pool.releaseConnection(connection);
        }
    }

    /**
     * With prefix "P" and logical name "X" the candidate is "P_X"; the mapper then makes it a
     * valid schema name while avoiding usedNames. A null prefix leaves the logical name as it is.
     */
    private static String toDbSchemaName(DataTypeMapper mapper, String logicalName, Set<String> usedNames, final String schemaPrefix) {
        if (schemaPrefix != null) {
            logicalName = schemaPrefix + '_' + logicalName;
        }
        return mapper.asValidSchemaName(logicalName, usedNames);
    }

    /**
     * Construct a DB name to use for a schema from a package URI and a base
     * logical name.
     * 
     * If the package has already been mapped, the persisted name is returned.
     * Otherwise a new name is derived that avoids duplicating an existing
     * schema name.
     */
    private String getSchemaName(Connection connection, String packageURI, String logicalName, final String schemaPrefix) throws SQLException, TeamRepositoryException {

        // Built from the provider so that derived names follow that database's naming rules.
        final DataTypeMapper mapper = new DataTypeMapper(getDbProvider());

        // avoid extra hassle of looking up and inserting about the
        // com.ibm.team.repository package
        if (packageURI == null || packageURI.equals("com.ibm.team.repository") || !doesPackageMappingTableExist(connection)) {
            // No used names are passed here, so the derived name is not checked against schemas
            // that already exist.
            return toDbSchemaName(mapper, logicalName, Collections.EMPTY_SET, schemaPrefix);
        }

        // if we've already got a record of this package being mapped, we can
        // just
        // look it up and return.
        String persistedName = lookupSchemaNameForPackage(packageURI, connection);
        if (persistedName != null) {
            // A package that is already mapped keeps its stored name, so repeat calls for the same
            // URI stay stable.
            return persistedName;
        }

        // Existing database schemas are avoided so a new package does not land in a schema that is
        // already in use.
        final Set<String> usedSchemas = getUsedSchemaNames(connection);
        return toDbSchemaName(mapper, logicalName, usedSchemas, schemaPrefix);
    }

    /**
     * Gives back the first SCHEMA_NAME stored for the URI, or null when the package has no row
     * yet. The result set and statement are closed in nested finally blocks.
     */
    private String lookupSchemaNameForPackage(String packageURI, Connection connection) throws TeamRepositoryException {
        final String findPackageQuery = String.format(Locale.ENGLISH, "SELECT {SCHEMA_NAME} FROM {%s} WHERE {PACKAGE_URI} = ?", PACKAGE_MAP);
        try {
            PreparedStatement query = connection.prepareStatement(this.rewriter.rewriteQuery(findPackageQuery));
            try {
                query.setString(1, packageURI);
                ResultSet set = query.executeQuery();
                try {
                    if (set.next()) {
                        return set.getString(1);
                    }
                } finally {
                    set.close();
                }
            } finally {
                query.close();
            }
        } catch (SQLException e) {
            final String message = NLS.bind(Messages.getServerString("PersistentMappingService.FailedToLookupSchemaName"), new Object[] { packageURI });
            throw new TeamRepositoryException(message);
        }
        return null;
    }

    /**
     * Reads the first column of the JDBC schema listing, the schema name, for every schema the
     * connection's metadata reports.
     */
    public Set<String> getUsedSchemaNames(Connection connection) throws SQLException {
        Set<String> usedNames = new HashSet<String>();
        ResultSet set = connection.getMetaData().getSchemas();
        try {
            while (set.next()) {
                usedNames.add(set.getString(1));
            }
        } finally {
            set.close();
        }
        return usedNames;
    }

    /**
     * Uses only JDBC metadata and no query, so a missing schema or table just gives false. The
     * system schema name is matched with equals, which is case-sensitive against what the driver
     * reports.
     */
    public boolean doesPackageMappingTableExist(Connection connection) throws TeamRepositoryException {
        final String sysSchemaName = this.schema.getDbName();
        final String packageMapTableName = this.schema.getTable("PACKAGE_MAP").getDbName();
        boolean sysSchemaExists = false;
        try {
            ResultSet set = connection.getMetaData().getSchemas();
            try {
                while (set.next()) {
                    String schema = set.getString(1);
                    if (sysSchemaName.equals(schema)) {
                        sysSchemaExists = true;
                        break;
                    }
                }
                // Returning here still closes the result set, because the finally block runs
                // first.
                if (!sysSchemaExists) {
                    return false;
                }
            } finally {
                set.close();
            }

            // The table name is passed to getTables as a pattern limited to the system schema; any
            // matching row counts as existing.
            set = connection.getMetaData().getTables(null, sysSchemaName, packageMapTableName, null);
            try {
                if (!set.next()) {
                    return false;
                }
            } finally {
                set.close();
            }
            return true;
        } catch (SQLException exp) {
            throw new TeamRepositoryException(Messages.getServerString("PersistentMappingService.FailedToDetectPackageToSchemaMap"), exp);
        }
    }

    /**
     * Builds only the model of the system schema and creates nothing in the database; the name
     * "JAZZ" gets the configured prefix and the provider's naming rules.
     */
    private static Schema createSchema(IDbProvider dbProvider, final String schemaPrefix) throws MappingException {
        final DataTypeMapper mapper = new DataTypeMapper(dbProvider);

        Schema schema = RdbFactory.eINSTANCE.createSchema();
        schema.setDbName(toDbSchemaName(mapper, "JAZZ", Collections.<String> emptySet(), schemaPrefix));
        schema.setLogicalName("JAZZ");
        schema.setDbProvider(dbProvider);

        final TableCreationHelper helper = new TableCreationHelper(mapper, "JAZZ");

        // JAZZ.PACKAGE_MAP
        Table mappingTable = helper.createTable(schema, "PACKAGE_MAP");
        // Name columns are sized to the provider's limits so they can hold any schema or table
        // name the database accepts.
        final int maxSchemaNameLength = dbProvider.getMaxSchemaNameLength();
        final int maxTableNameLength = dbProvider.getMaxTableNameLength();

        helper.createStringColumn(mappingTable, "PACKAGE_URI", 1000, true);
        Column schemaNameColumn = helper.createStringColumn(mappingTable, "SCHEMA_NAME", maxSchemaNameLength, false);
        // the order the packages were added to the table
        Column orderColumn = helper.createColumn(mappingTable, EcorePackage.eINSTANCE.getEInt(), "ORDER", false);
        // SCHEMA_NAME is the key, so two packages cannot be saved under the same schema.
        helper.addPrimaryKey(mappingTable, new Column[] { schemaNameColumn });
        // Passed to addIndex with the flag set to true, alongside savePackageSchema writing
        // MAX(ORDER) + 1, so each package gets its own position.
        helper.addIndex(mappingTable, new Column[] { orderColumn }, "ORDER", true);

        // JAZZ.TABLE_MAP
        Table tableMapTable = helper.createTable(schema, "TABLE_MAP");
        schemaNameColumn = helper.createStringColumn(tableMapTable, "SCHEMA_NAME", maxSchemaNameLength, false);
        helper.createStringColumn(tableMapTable, "LOGICAL_TABLE_NAME", 1000, false);
        final Column nameColumn = helper.createStringColumn(tableMapTable, "TABLE_NAME", maxTableNameLength, false);
        helper.createStringColumn(tableMapTable, "TYPE", 100, false);
        // One row per schema and database table name, so the same table cannot be recorded twice
        // within a schema.
        helper.addPrimaryKey(tableMapTable, new Column[] { schemaNameColumn, nameColumn });

        return schema;
    }

    /**
     * Upper-cases the name in English locale to match how savePackageSchema stores it. Gives back
     * the URI of the first matching row, or null when no package is mapped to that schema.
     */
    public String getPackageUriForSchema(Connection connection, String schemaName) throws TeamRepositoryException {
        try {
            String selectPackageStmt = String.format(Locale.ENGLISH, "SELECT {PACKAGE_URI} FROM {%s} WHERE {SCHEMA_NAME} = ?", PACKAGE_MAP);
            PreparedStatement insert = connection.prepareStatement(this.rewriter.rewriteQuery(selectPackageStmt));
            try {
                insert.setString(1, schemaName.toUpperCase(Locale.ENGLISH));
                ResultSet set = insert.executeQuery();
                try {
                    if (set.next()) {
                        return set.getString(1);
                    }
                } finally {
                    set.close();
                }
            } finally {
                insert.close();
            }
        } catch (SQLException e) {
            throw new TeamRepositoryException(NLS.bind(Messages.getServerString("PersistentMappingService.FailedToLookForDuplicateSchemaNames"), new Object[] { schemaName }), e);
        }
        return null;
    }

    public void savePackageSchema(Connection connection, String packageURI, Schema schema) throws TeamRepositoryException {
        // Stored upper-cased in English locale so lookups do not depend on the default locale or
        // on case.
        final String schemaName = schema.getDbName().toUpperCase(Locale.ENGLISH);
        EList<Table> tables = schema.getTables();
        // Tables and views go into TABLE_MAP before the package row. A failure part way through
        // leaves the earlier rows written through this connection.
        for (Table table : tables) {
            saveTableOrViewName(connection, schemaName, table, "TABLE");
        }
        EList<View> views = schema.getViews();
        for (View view : views) {
            saveTableOrViewName(connection, schemaName, view, "VIEW");
        }

        // figure out a sane order for the package name
        final int maxOrder = getMaxOrder(connection);

        final String insertPackageStmt = String.format(Locale.ENGLISH, "INSERT INTO {%s} ({PACKAGE_URI}, {SCHEMA_NAME}, {ORDER}) VALUES (?, ?, ?)", PACKAGE_MAP);
        try {
            PreparedStatement insert = connection.prepareStatement(this.rewriter.rewriteQuery(insertPackageStmt));
            try {
                insert.setString(1, packageURI);
                insert.setString(2, schemaName);
                // With rows ordered 1, 2 and 3 the new package gets 4; on an empty table MAX gives
                // SQL NULL, getInt reads it as 0, and the first package gets 1.
                insert.setInt(3, maxOrder + 1);
                insert.execute();
            } finally {
                insert.close();
            }
        } catch (SQLException e) {
            final String message = NLS.bind(Messages.getServerString("PersistentMappingService.FailedToSaveSchemaNameMapping"), new Object[] { schemaName, packageURI });
            throw new TeamRepositoryException(message, e);
        }
    }

    /**
     * Writes one TABLE_MAP row; the logical and database names are upper-cased in English locale
     * and type is the caller's label, "TABLE" or "VIEW" from savePackageSchema.
     */
    public void saveTableOrViewName(Connection connection, String schemaName, DbElement tableOrView, String type) throws TeamRepositoryException {
        final String insertPackageStmt = String.format(Locale.ENGLISH, "INSERT INTO {%s} ({SCHEMA_NAME}, {LOGICAL_TABLE_NAME}, {TABLE_NAME}, {TYPE}) VALUES (?, ?, ?, ?)",
                TABLE_MAP);
        try {
            PreparedStatement insert = connection.prepareStatement(this.rewriter.rewriteQuery(insertPackageStmt));
            try {
                insert.setString(1, schemaName);
                insert.setString(2, tableOrView.getLogicalName().toUpperCase(Locale.ENGLISH));
                insert.setString(3, tableOrView.getDbName().toUpperCase(Locale.ENGLISH));
                insert.setString(4, type);
                insert.execute();
            } finally {
                insert.close();
            }
        } catch (SQLException e) {
            final String message = Messages.getServerString("PersistentMappingService.FailedToSaveTableMap"); //$NLS-1$
            throw new TeamRepositoryException(message, e);
        }
    }

    /**
     * An aggregate query gives back one row, so the 0 at the end is reached only if the driver
     * gives back none.
     */
    private int getMaxOrder(Connection connection) throws TeamRepositoryException {
        final String queryOrderStmt = String.format(Locale.ENGLISH, "SELECT MAX({ORDER}) FROM {%s}", PACKAGE_MAP);
        try {
            PreparedStatement query = connection.prepareStatement(this.rewriter.rewriteQuery(queryOrderStmt));
            try {
                ResultSet set = query.executeQuery();
                try {
                    if (set.next()) {
                        return set.getInt(1);
                    }
                } finally {
                    set.close();
                }
            } finally {
                query.close();
            }
        } catch (SQLException e) {
            final String message = Messages.getServerString("PersistentMappingService.FailedToQueryPackageMapOrder"); //$NLS-1$
            throw new TeamRepositoryException(message, e);
        }
        return 0;
    }

    /**
     * Borrows a pooled connection and releases it in the outer finally, on success or failure.
     */
    public List<String> getInstalledPackages() throws TeamRepositoryException {
        final IConnectionPoolService connectionService = getConnectionPoolService();
        final IConnectionPool pool = connectionService.getConnectionPool();
        Connection connection = pool.getConnection();
        try {
            Schema masterSchema = getSchema();
            List<String> installedPackages = new ArrayList<String>(20);
            try {
                final PreparedStatement statement = connection.prepareStatement(this.rewriter.rewriteQuery(SELECT_NOT_SCHEMA));
                try {
                    // Excludes the system schema's own row, so only packages mapped to other
                    // schemas are listed.
                    statement.setString(1, masterSchema.getDbName());
                    final ResultSet set = statement.executeQuery();
                    try {
                        while (set.next()) {
                            String packageURI = set.getString(2);
                            // Rows without a package URI are skipped, so the list holds only real
                            // URIs, newest first.
                            if (packageURI != null) {
                                installedPackages.add(packageURI);
                            }
                        }
                    } finally {
                        set.close();
                    }
                } finally {
                    statement.close();
                }
            } catch (SQLException e) {
                // SQL failures are wrapped unchecked here instead of being reported as a mapping
                // error.
                throw new InternalRepositoryException(e);
            }
            return installedPackages;
        } finally {
            pool.releaseConnection(connection);
        }
    }

    public boolean doesPackageMapExist() throws TeamRepositoryException {
        final IConnectionPoolService connectionService = getConnectionPoolService();
        final IConnectionPool pool = connectionService.getConnectionPool();
        final Connection connection = pool.getConnection();
        try {
            // Hands the borrowed connection to the static probe and releases it afterwards
            // whatever the probe returns or throws.
            return doesPackageMapExist(getDbProvider(), connection);
        } finally {
            pool.releaseConnection(connection);
        }
    }

    public static boolean doesPackageMapExist(final IDbProvider provider, final Connection connection) throws InternalRepositoryException {

        // We want to get the details of the table without telling anyone about
        // it. So we stop attempting to log these items while we run
        // our query. If it throws, we handle the exception here.
        // It doesn't need to bubble up any higher. To be
        // certain, we also turn around and put us back right where we found us.
        final RepositoryQueryRewriter rewriter = new RepositoryQueryRewriter(createSchema(provider));
        final Logger sqlExceptionLogger = Logger.getLogger("sqlExceptionLogger");
        final Logger sqlTxLogger = Logger.getLogger("sqlTxLogger");
        final Level oldSQLTxLevel = sqlTxLogger.getLevel();
        final Level oldSQLExceptionLevel = sqlExceptionLogger.getLevel();
        try {
            // Rewritten before the loggers are muted, so a naming failure here goes through the
            // catch block with normal logging still in place.
            final String query = rewriter.rewriteQuery(SELECT_PACKAGE_COUNT);

            sqlTxLogger.setLevel(Level.OFF);
            sqlExceptionLogger.setLevel(Level.OFF);

            // runQuery returns normally only when the count query produced a row, which is taken
            // to mean the table exists.
            runQuery(query, connection);
        } catch (final Exception e) {
            logAuthorityException(provider, e, connection);
            // Throws when the connection is null, closed, or cannot report its state, so a dead
            // database is not mistaken for a missing table.
            checkConnection(connection, e);

            // The connection is usable, so the query failed because the
            // table is not available.
            return false;
        } finally {
            // Restores the saved levels on every path, including when checkConnection throws.
            sqlTxLogger.setLevel(oldSQLTxLevel);
            sqlExceptionLogger.setLevel(oldSQLExceptionLevel);
        }
        return true;
    }

    /**
     * Logs only when the failure is a TeamRepositoryException wrapping an SQLException that the
     * provider reports as a lack of authority; every other failure passes without a log entry.
     */
    private static void logAuthorityException(final IDbProvider dbProvider, final Exception e, final Connection connection) {
        // Since we're expecting the table to be missing, don't pollute the logs
        // except in the case where there's an authority issue. In that case,
        // make
        // it very clear what the problem may be.
        if (e instanceof TeamRepositoryException) {
            final Throwable throwable = e.getCause();
            if (throwable instanceof SQLException) {
                final boolean isInsufficientAuthException = dbProvider.isInsufficientAuthorityException((SQLException) throwable, connection);
                if (isInsufficientAuthException) {
                    try {
                        final String message = dbProvider.getHumanReadableMessage((SQLException) throwable, connection);
                        final Log l = LogFactory.getLog(PersistentMappingService.class.getName());
                        l.error(message);
                    } catch (final Exception e1) {
                        // failing to log the authority problem is ignored
                    }
                }
            }
        }
    }

    /**
     * Returns normally only if the query yields at least one row; the result set and statement are
     * closed in nested finally blocks either way.
     */
    private static void runQuery(String query, Connection connection) throws TeamRepositoryException {
        try {
            PreparedStatement ps = connection.prepareStatement(query);
            try {
                ResultSet rs = ps.executeQuery();
                try {
                    if (rs.next()) {
                        return;
                    }
                } finally {
                    rs.close();
                }
            } finally {
                ps.close();
            }
        } catch (Exception e) {
            // Any failure while preparing, running or reading is wrapped with its cause, so
            // logAuthorityException can inspect the SQLException inside.
            throw new InternalRepositoryException(ERROR_RUN_QUERY_MSG, e);
        }

        // If we get here, we ran the query, but got no row back, so something
        // is odd.
        throw new TeamRepositoryException(ERROR_EXEC_QUERY_MSG);
    }

    /**
     * Returns quietly if the connection looks usable; otherwise logs and throws a new exception
     * that carries the original failure as its cause.
     */
    private static void checkConnection(final Connection c, final Exception ex) throws InternalRepositoryException {
        InternalRepositoryException newExp = null;

        if (c == null) {
            newExp = new InternalRepositoryException(DATABASE_CONNECTION_NULL, ex);
        } else {
            try {
                if (c.isClosed()) {
                    newExp = new InternalRepositoryException(DATABASE_CONNECTION_CLOSED, ex);
                }
            } catch (SQLException e) {
                // When even isClosed fails, that SQLException is attached as data while the
                // original query failure stays the cause.
                newExp = new InternalRepositoryException(DATABASE_CONNECTION_FAILING, ex);
                newExp.setData(e);
            }
        }
        if (newExp == null) {
            return;
        }
        // Logged here before throwing, because the probe has muted the SQL loggers that would
        // otherwise record the failure.
        final Log l = LogFactory.getLog(PersistentMappingService.class.getName());
        l.error(newExp.getLocalizedMessage(), newExp);
        throw newExp;
    }

}
