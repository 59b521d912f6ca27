/*
 * Creates, upgrades, drops and seeds the relational storage of a repository. Each registered EMF
 * package and each schema from a contributed schema provider is turned into database artifacts by
 * a PluggableJdbcDbBuilder and then recorded through the persistent mapping service. The mapping
 * schema's PACKAGE_MAP table drives the choices: its absence means a fresh database, its rows list
 * the installed package URIs and contributed schema names, and whether it or an older REPOSITORY
 * copy exists picks the deletion strategy. The mapping schema is ensured before any package
 * schema, packages are created in dependency order, and contributed schemas come last. Bootstrap
 * items are then written through separate runInTransaction calls, and the lazily cached query
 * rewriter is the only state kept between calls.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.RepositoryRoot;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.db.provider.ITable;
import com.ibm.team.repository.service.db.provider.IView;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.db.util.JdbcDB;
import com.ibm.team.repository.service.internal.db.util.JdbcDBBuilder;
import com.ibm.team.repository.service.internal.query.crud.util.ListWrapper;
import com.ibm.team.repository.service.internal.rdbmodel.RdbFactory;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.rdbmodel.View;
import com.ibm.team.repository.service.internal.schemagen.AbstractSchemaProvider;
import com.ibm.team.repository.service.internal.schemagen.DataTypeMapper;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;
import com.ibm.team.repository.service.internal.schemagen.SchemaProviderRegistry;
import com.ibm.team.repository.service.internal.util.EMFPackageUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Apart from the query rewriter, every helper looks up its collaborating services through
 * getService on each call, so a subclass always sees the services that are current at call time.
 */
public abstract class AbstractDatabaseService extends AbstractService {

    /**
     * Runnable wrapper to allow db code to run with auto commit encoded in the surrounding
     * transactional context.
     */
    protected static abstract class ConnectionRunnable implements IRepositoryRunnable {
    
        /**
         * Returns null without doing anything when the mediator is not relational, so subclasses
         * only ever receive a JDBC connection. Otherwise it switches the transaction's connection
         * to auto-commit before delegating, so each statement issued by the subclass commits on
         * its own. An SQLException from that switch is wrapped in TeamRepositoryException, and the
         * result is always null.
         */
        public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
            if (!(txMediator instanceof IRdbRepositoryDataMediator)) {
                return null;
            }
            IRdbRepositoryDataMediator rdbMediator = (IRdbRepositoryDataMediator) txMediator;
            Connection txConnection = rdbMediator.getTxConnection();
            try {
                txConnection.setAutoCommit(true);
            }  catch (SQLException e) {
                throw new TeamRepositoryException(e);
            }
            run(txConnection);
            return null;
        }

        /**
         * Holds the subclass's database work; the connection arrives with auto-commit already on,
         * and nothing is returned to the transaction service.
         */
        protected abstract void run(Connection txConnection) throws TeamRepositoryException;
    }
    
    /**
     * Message templates are fetched once at class load and later filled by NLS.bind with package
     * URIs, schema names and contributing plugin ids.
     */
    static final String UNKNOWN_PKG_MSG = Messages.getServerString("AbstractDatabaseService.unknownPackage"); //$NON-NLS-1$
    static final String UNABLE_TO_CREATE_SCHEMA_NO_METADATA_MSG = Messages.getServerString("AbstractDatabaseService.unableToCreateDbSchema"); //$NON-NLS-1$
    static final String SINGLE_SCHEMA_ENV_MSG = Messages.getServerString("AbstractDatabaseService.contributedSchema"); //$NON-NLS-1$
    static final String UNABLE_TO_CREATE_SCHEMA_MSG = Messages.getServerString("AbstractDatabaseService.exceptionCreatingDb"); //$NON-NLS-1$
    static final String FAILED_TO_BUILD_SCHEMA_MSG = Messages.getServerString("AbstractDatabaseService.failedToBuildSchema"); //$NON-NLS-1$
    static final String PLUGIN_NOT_CREATED_PKG_ALREADY_IN_USE_MSG = Messages.getServerString("AbstractDatabaseService.schemCreationFailed"); //$NON-NLS-1$
    static final String CONTRIBUTED_BY_MORE_THAN_ONE_MSG = Messages.getServerString("AbstractDatabaseService.schemaContributedByMoreThanOne"); //$NON-NLS-1$
    static final String UNABLE_TO_REBUILD_INDICES_MSG = Messages.getServerString("AbstractDatabaseService.unableToRebuildIndices"); //$NON-NLS-1$
    static final String EXCEPTION_REBUIDING_INDICES_MSG = Messages.getServerString("AbstractDatabaseService.exceptionOccurred"); //$NON-NLS-1$

    // Logical name for mapping table
    static final String PACKAGE_MAP = "PACKAGE_MAP"; //$NON-NLS-1$

    // Older repository schema name and repository root name
    static final String REPOSITORY = "REPOSITORY"; //$NON-NLS-1$
    static final String REPO = "Repo"; //$NON-NLS-1$

    /**
     * Name given to the background thread started by refreshDatabaseState.
     */
    static final String DB_STATE_REFRESH = "Database state refresh"; //$NON-NLS-1$
    
    protected static final RepositoryPackage REPOSITORY_PKG = RepositoryPackage.eINSTANCE;

    /**
     * Used only to create the contributor handle that makes the bootstrap admin its own modifier.
     */
    protected static final RepositoryFactory REPOSITORY_FACTORY = (RepositoryFactory) RepositoryPackage.eINSTANCE.getEFactoryInstance();
    

    private static Log logger = LogFactory.getLog(AbstractDatabaseService.class);

    /**
     * Filled on first use by getQueryRewriter and guarded by the instance monitor through that
     * synchronized method.
     */
    private RepositoryQueryRewriter rewriter;

    /**
     * Not cached, so each call reflects the provider the metadata manager reports right now; it
     * decides single-schema mode, answers table-existence checks and is handed to every builder.
     */
    protected IDbProvider getProvider() {
        IComponentMetadataProviderManagerService cmpms = getService(IComponentMetadataProviderManagerService.class);
        return cmpms.getDbProvider();
    }
    
    /**
     * Returns whatever the metadata manager holds for the URI; callers in this class treat null as
     * "no metadata" and throw.
     */
    protected Schema getSchema(String packageNsUri) throws TeamRepositoryException {
        IComponentMetadataProviderManagerService cmpms = getService(IComponentMetadataProviderManagerService.class);
        return cmpms.getSchema(packageNsUri);
    }
    
    /**
     * Synchronized so that concurrent first callers fetch the rewriter only once; later calls
     * return the cached instance without a service lookup.
     */
    protected synchronized RepositoryQueryRewriter getQueryRewriter() throws TeamRepositoryException {
        if (rewriter == null) {
            rewriter = getService(IComponentMetadataProviderManagerService.class).getQueryRewriter();
        }
        return rewriter;
    }
    
    /**
     * @param schema - non rdb schema
     */
    protected JdbcDBBuilder newBuilder(final Connection connection, ISchema schema) throws TeamRepositoryException {
        // Wraps the raw connection in a JdbcDB and delegates to the private overload, which
        // attaches the current provider.
        JdbcDB db = new JdbcDB(connection);
        return newBuilder(db, schema);
    }

    /**
     * @param schema - non rdb schema
     */
    private JdbcDBBuilder newBuilder(final JdbcDB db, ISchema schema) throws TeamRepositoryException {
        // A new builder is made on each call, so settings such as ignoreIndexCreates never leak
        // from one schema to the next.
        return new PluggableJdbcDbBuilder(db, schema, getProvider());
    }

    /**
     * Passes rootFirst straight through to EMFPackageUtil's dependency sort; every creation and
     * update path in this class passes true.
     */
    protected EPackage[] getAllPackagesSorted(boolean rootFirst) {
        IComponentService componentService = getService(IComponentService.class);
        Collection verticalPackages = componentService.getComponentPackages();
        EPackage[] sorted = EMFPackageUtil.INSTANCE.asDependencySortedArray((EPackage[]) verticalPackages.toArray(new EPackage[verticalPackages.size()]), rootFirst);
        return sorted;
    }

    /**
     * Fails with the unknown-package message when the URI is missing from the global EMF registry.
     * Otherwise it collects that package's dependents among the registered component packages,
     * sorted with rootFirst false.
     */
    protected EPackage[] getPackageWithAllDependentsSorted(String packageNsUri) throws TeamRepositoryException {
        IComponentService componentService = getService(IComponentService.class);
        Collection registeredPackages = componentService.getComponentPackages();
        EPackage ePackage = EPackage.Registry.INSTANCE.getEPackage(packageNsUri);
        if ( ePackage == null ) {
        	throw new TeamRepositoryException(NLS.bind(UNKNOWN_PKG_MSG, packageNsUri));
        }
        EPackage[] sortedPackages = EMFPackageUtil.INSTANCE.collectDependentsSorted(ePackage, (EPackage[]) registeredPackages.toArray(new EPackage[registeredPackages.size()]), false);
        return sortedPackages;
    }

    /**
     * @return true if the mapping schema had to be created
     */
    private boolean ensureJazzSchemaExists(final Connection txConnection) throws TeamRepositoryException {
        // If doesn't exists, create the mapping schema
        Schema jazzSchema = getPersistentMappingService().getSchema();
        // The presence of the PACKAGE_MAP table marks an initialized mapping schema. If it is
        // missing, the whole mapping schema is built with indices and saved under a null package
        // URI, and true tells internalUpdateAllSchemas that the database was empty.
        Table packageMapTable = jazzSchema.getTable(PACKAGE_MAP);
        IDbProvider dbProvider = getProvider();
        if (!dbProvider.doesTableExist(packageMapTable, txConnection)) {
            internalCreateAndSaveSchema(null, jazzSchema, txConnection, true);
            return true;
        }
        return false;
    }

    /**
     * The mapping schema is ensured first because every later step records its schema through the
     * mapping service. Package schemas follow in dependency order, and contributed schemas come
     * last.
     */
    protected void internalCreateAllSchemas(final Connection txConnection, boolean includeIndices) throws TeamRepositoryException {
        ensureJazzSchemaExists(txConnection);
        
        // Create schemas for each package
        EPackage[] allPackages = getAllPackagesSorted(true);
        internalCreatePackageSchemas(txConnection, allPackages, includeIndices);
        
        internalCreateContributedSchemas(txConnection, includeIndices);
    }
    
    /**
     * Processes the array in the given order, so callers must pass it already dependency-sorted;
     * the first failure stops the loop and leaves the remaining packages uncreated.
     */
    protected void internalCreatePackageSchemas(final Connection txConnection, EPackage[] allPackages, boolean includeIndicies) throws TeamRepositoryException {
        for (int i = 0; i < allPackages.length; i++) {
            internalCreateSchemaForPackage(allPackages[i].getNsURI(), txConnection, includeIndicies);
        }
    }

    /**
     * Fails before touching the database when the metadata manager has no schema for the URI.
     */
    protected void internalCreateSchemaForPackage(String packageNsUri, final Connection txConnection, boolean includeIndicies) throws TeamRepositoryException {
        Schema schema = getSchema(packageNsUri);
        if (schema == null) {
            throw new TeamRepositoryException(NLS.bind(UNABLE_TO_CREATE_SCHEMA_NO_METADATA_MSG, packageNsUri));
        }
        internalCreateAndSaveSchema(packageNsUri, schema, txConnection, includeIndicies); 
    }
    
    /**
     * When the mapping schema was only just created, the database is treated as fresh: every
     * package and contributed schema is created and the method returns without touching the types
     * table. Otherwise only URIs that have no row in PACKAGE_MAP are created. For example, if the
     * table holds A and B and the components are A, B and C, only C is built.
     */
    protected void internalUpdateAllSchemas(final Connection txConnection, boolean includeIndices) throws TeamRepositoryException {
        boolean jazzSchemaCreated = ensureJazzSchemaExists(txConnection);

        // Get the installed packages in sorted order
        EPackage[] allPackages = getAllPackagesSorted(true);
        if (jazzSchemaCreated) {
            for (int i = 0; i < allPackages.length; i++) {
                internalCreateSchemaForPackage(allPackages[i].getNsURI(), txConnection, includeIndices);
            }
            internalCreateContributedSchemas(txConnection, includeIndices);
            return;
        }
        
        // getInstalledPackages fills this list with the schema names of rows that have a null
        // PACKAGE_URI.
        List<String> contributedSchemas = new ArrayList<String>(3);
        Map<String, String> packageURIToSchemaName = getInstalledPackages(txConnection, contributedSchemas);

        // See if any new packages need to be installed
        for (int i = 0; i < allPackages.length; i++) {
            String packageURI = allPackages[i].getNsURI();
            // Check to see if the package if newly contributed
            if (!packageURIToSchemaName.containsKey(packageURI)) {
                internalCreateSchemaForPackage(allPackages[i].getNsURI(), txConnection, includeIndices);
            }
        }
        // Creates only those contributed schemas whose names are not already present in the list
        // read from PACKAGE_MAP.
        internalUpdateContributedSchemas(txConnection, contributedSchemas, includeIndices);
        
        // Runs through the transaction service rather than on txConnection, so it works with
        // whatever connection that transaction's mediator provides.
        updateAllTypesTable();
    }

    /**
     * Updates the all types table in the database to hold all entries currently in the IItemType
     * extension point.
     * @throws TeamRepositoryException
     */
    private void updateAllTypesTable() throws TeamRepositoryException {
        // The mediator is cast to IRdbRepositoryDataMediator to reach its JDBC connection, and the
        // cached query rewriter translates logical names in the types-table statements.
        getTransactionService().runInTransaction(false, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                IRdbRepositoryDataMediator rdbMediator = (IRdbRepositoryDataMediator) txMediator;
                Connection conn = rdbMediator.getTxConnection();
                ItemTypesToDBIDs.INSTANCE.updateAllTypesTable(conn, getQueryRewriter());
                return null;
            }});
    }

    /**
     * @param txConnection
     * @param contributedSchemas - list filled in with existing contributions
     * @return map of package URI to schema name
     * @throws TeamRepositoryException
     */
    private Map<String, String> getInstalledPackages(final Connection txConnection, List<String> contributedSchemas) throws TeamRepositoryException {
        // Get the installed packages from the mapping table
        IPersistentMappingService mappingService = getPersistentMappingService();
        // The master schema's own row is filtered out by the WHERE clause, which compares against
        // that schema's database name.
        Schema masterSchema = mappingService.getSchema();
        Map<String, String> packageURIToSchema = new HashMap<String, String>(20);
        try {
            // Braced tokens are logical names that the rewriter maps to database identifiers.
            // Locale.ENGLISH keeps the formatting independent of the server's default locale. Rows
            // arrive in descending ORDER, so if one URI appears twice, the later put wins, and
            // that is the row with the lower ORDER value.
            String query = String.format(Locale.ENGLISH,
                "SELECT {SCHEMA_NAME}, {PACKAGE_URI} "
                + "FROM {%s} "
                + "WHERE NOT {SCHEMA_NAME} = ? "
                + "ORDER BY {ORDER} DESC",
                getQualifiedLogicalPackageMap(masterSchema));

            // A rewriter built over the master schema alone is used here, not the cached one,
            // because only PACKAGE_MAP columns appear in this query.
            RepositoryQueryRewriter queryRewriter = new RepositoryQueryRewriter(masterSchema);
            PreparedStatement statement = txConnection.prepareStatement(queryRewriter.rewriteQuery(query));
            try {
                statement.setString(1, masterSchema.getDbName());
                ResultSet set = statement.executeQuery();
                try {
                    // A null PACKAGE_URI marks a contributed schema, so its name goes into the
                    // caller's list; every other row maps the package URI to its schema name.
                    while (set.next()) {
                        String schema = set.getString(1);
                        String packageURI = set.getString(2);
                        // Track all new contributed packages
                        if (packageURI == null) {
                            contributedSchemas.add(schema);
                            continue;
                        }
                        packageURIToSchema.put(packageURI, schema);
                    }
                    // Returning inside the try still runs both finally blocks, so the result set
                    // and the statement are closed before the map reaches the caller.
                    return packageURIToSchema;
                } finally {
                    set.close();
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            // Any SQL failure, whether in prepare, bind, execute or close, surfaces as a
            // TeamRepositoryException.
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Produces schemaLogicalName.tableLogicalName for use inside braces; String.valueOf prints
     * "null" when the schema has no logical name.
     */
    private String getQualifiedLogicalPackageMap(Schema schema) {
		Table packageMapTable = schema.getTable(PACKAGE_MAP);
        String packageMapTableLogicalName = packageMapTable.getLogicalName();
        return new StringBuilder(String.valueOf(schema.getLogicalName())).append(".").append(packageMapTableLogicalName).toString(); //$NON-NLS-1$
    }

    /**
     * getContributedSchemas first rejects any name already owned by a package or contributed
     * twice. A schema counts as new when its exact name is not in the list read from PACKAGE_MAP.
     * A failure while creating a schema is logged and rethrown with the schema name and the
     * contributing plugin id.
     */
    private void internalUpdateContributedSchemas(final Connection txConnection, List<String> availableContributedSchemas, boolean included) throws TeamRepositoryException {
        // Get schemas from contributors
        Map<ISchema, AbstractSchemaProvider> schemas = getContributedSchemas(txConnection);
        
        // The key set follows the LinkedHashMap's insertion order, so schemas are created in the
        // order their providers were registered.
        Set<ISchema> schemaSet = schemas.keySet();
        for (ISchema schema : schemaSet) {
            String schemaName = schema.getName();
            // Check to see if the package if newly contributed
            if (!availableContributedSchemas.contains(schemaName)) {
                try {
                    // Create and save the new schema
                    internalCreateAndSaveSchema(schema, txConnection, included);
                } catch (TeamRepositoryException e) {
                    AbstractSchemaProvider provider = schemas.get(schema);
                    String msg = NLS.bind(FAILED_TO_BUILD_SCHEMA_MSG, schema.getName(), provider.getContributingPluginId());
                    logger.error(msg, e);
                    throw new TeamRepositoryException(msg, e);
                }
            }
        }
    }

    /**
     * Returns quietly when neither the current PACKAGE_MAP table nor the older REPOSITORY one
     * exists, because there is then nothing to drop.
     */
    protected void internalDropAllSchemas(final Connection txConnection) throws TeamRepositoryException {
        // Make sure the repository database exists 
        SchemaDeletionStrategy strategy = detectPackageDeletionStrategy(txConnection);
        if (strategy == null) {
            return;
        }
        strategy.dropAllSchemaLeft(txConnection);
    }

    /**
     * In single-schema mode, non-virtual contributed schemas are skipped with a warning and only
     * virtual ones are built. Each one that is built is saved with a null package URI, which
     * matches the null-PACKAGE_URI rows that getInstalledPackages treats as contributed.
     */
    protected void internalCreateAndSaveSchema(ISchema schema, Connection txConnection,
        boolean included) throws TeamRepositoryException {
        // In a single schema environment, non-virtual contributed schemas are
        // not created; only a warning is logged.
        if (getProvider().useSingleSchema() && !schema.isVirtual()) {
            String message = NLS.bind(SINGLE_SCHEMA_ENV_MSG, schema.getName());
            logger.warn(message);
            return;
        }
        // Delegates to the private overload with a null URI, so the failure message for a
        // contributed schema carries null in place of a package URI.
        internalCreateAndSaveSchema(null, schema, txConnection, included);    
    }

    /**
     * The database artifacts are built first, and the schema is recorded only if that succeeds. An
     * SQLException raised in the try is logged and wrapped with the package URI, which is null for
     * the mapping schema and for contributed schemas.
     */
    private void internalCreateAndSaveSchema(String packageNsUri, ISchema schema, Connection txConnection, boolean includeIndicies) throws TeamRepositoryException {
        try {
            internalCreateSchema(schema, txConnection, includeIndicies);            
            IPersistentMappingService mappingService = getPersistentMappingService();
            Schema baseScheama = buildSchema(schema);
            mappingService.savePackageSchema(txConnection, packageNsUri, baseScheama);
        } catch (SQLException e) {
            logger.error(e);
            throw new TeamRepositoryException(NLS.bind(UNABLE_TO_CREATE_SCHEMA_MSG, packageNsUri),e);
        }
    }

    /**
     * Creates every contributed schema without consulting PACKAGE_MAP; it is reached from
     * internalCreateAllSchemas and from an update whose mapping schema was just created. Failures
     * carry the schema name and the contributing plugin id.
     */
    private void internalCreateContributedSchemas(final Connection txConnection, boolean included) throws TeamRepositoryException {
        // Get schemas from contributors
        Map<ISchema, AbstractSchemaProvider> schemas = getContributedSchemas(txConnection);
        
        // Create a schema module for each contributor
        for (ISchema schema : schemas.keySet()) {
            try {                
                internalCreateAndSaveSchema(schema, txConnection, included);
            } catch (TeamRepositoryException e) {
                AbstractSchemaProvider provider = schemas.get(schema);
                String msg = NLS.bind(FAILED_TO_BUILD_SCHEMA_MSG, schema.getName(), provider.getContributingPluginId());
                logger.error(msg, e);
                throw new TeamRepositoryException(msg, e);
            }            
        }
    }

    /**
     * Rdb-model schemas are returned as they are. Any other ISchema is copied into a new Schema
     * that carries the current provider and one name-only Table or View for each contributed
     * entry.
     */
    private Schema buildSchema(ISchema schema) {
        if (schema instanceof Schema) {
            return (Schema) schema;
        }
        // A fresh model object is needed because the mapping service saves rdbmodel Schema
        // instances, while contributions arrive as plain ISchema.
        Schema newSchema = RdbFactory.eINSTANCE.createSchema();
        // Assume logical and db names are the same for contributed data
        newSchema.setDbName(schema.getName());
        newSchema.setLogicalName(schema.getName());
        newSchema.setDbProvider(getProvider());
        // Establish the view and table relationships
        for (ITable table : schema.getTables()) {
            newSchema.getTables().add(buildTable(table));
        }
        for (IView view : schema.getViews()) {
            newSchema.getViews().add(buildView(view));
        }
        return newSchema;
    }

    /**
     * Copies only the name into both the db and logical fields; columns are not carried over.
     */
    private Table buildTable(ITable table) {
        Table newTable = RdbFactory.eINSTANCE.createTable();
        // Assume logical and db names are the same for contributed data
        newTable.setDbName(table.getName());
        newTable.setLogicalName(table.getName());
        return newTable;
    }

    private View buildView(IView view) {
        View newView = RdbFactory.eINSTANCE.createView();
        newView.setDbName(view.getName());
        newView.setLogicalName(view.getName());
        return newView;
    }

    /**
     * The builder runs the schema's create statements against this connection; when
     * includeIndicies is false, index creation is switched off first.
     */
    private void internalCreateSchema(ISchema schema, Connection connection, boolean includeIndicies) throws SQLException, TeamRepositoryException {
        String schemaName = schema.getName();
    	JdbcDB db = new JdbcDB(connection);
        // Build the schema's DB artifacts
        JdbcDBBuilder aBuilder = newBuilder(db, schema);
        // Must be called before buildArtifactsFromCreateStatements for the suppression to take
        // effect.
        if (!includeIndicies) {
            aBuilder.ignoreIndexCreates();
        }
        aBuilder.buildArtifactsFromCreateStatements();

        // The dumps query database metadata for the schema, so they run only when debug logging is
        // enabled.
        if (logger.isDebugEnabled()) {
            db.showDbProductInfo();
            db.showURL();
            logger.debug(new ListWrapper(db.dbTables(schemaName)).toArray());
            logger.debug(new ListWrapper(db.dbViews(schemaName)).toArray());
            db.showDbStateFor(schemaName);
        }
    }

    protected IPersistentMappingService getPersistentMappingService() {
        return (IPersistentMappingService) getService(IPersistentMappingService.class);
    }

    /**
     * Gathers every provider's schemas in provider order and validates each name in its English
     * upper-case form, so case variants collide. For example, "Foo" from plugin A and "FOO" from
     * plugin B fail as a duplicate. A name that the mapping service already ties to a package URI
     * also fails. The entry is put into the map before these checks, but any failure throws, so
     * the map never reaches the caller.
     */
    protected Map<ISchema, AbstractSchemaProvider> getContributedSchemas(final Connection txConnection) throws TeamRepositoryException {
        // Get schemas from contributors
        IPersistentMappingService mappingService = getPersistentMappingService();
        List<AbstractSchemaProvider> providers = SchemaProviderRegistry.INSTANCE.getSchemaProviders();
        // Keyed by the upper-cased name and mapped to the first provider seen, so the duplicate
        // message can name both plugins.
        Map<String, AbstractSchemaProvider> usedNames = new HashMap<String, AbstractSchemaProvider>(providers.size());
        Map<ISchema, AbstractSchemaProvider> schemas = new LinkedHashMap<ISchema, AbstractSchemaProvider>(providers.size());
        for (AbstractSchemaProvider provider : providers) {
            for (ISchema schema : provider.getSchemas()) {
                schemas.put(schema, provider);
                // Locale.ENGLISH keeps upper-casing stable regardless of the server locale, which
                // affects letters such as i.
                String schemaName = schema.getName().toUpperCase(Locale.ENGLISH);
                // First check to see if schema is being used be another package
                String packageUri = mappingService.getPackageUriForSchema(txConnection, schemaName);
                if (packageUri != null) {
                    throw new TeamRepositoryException(NLS.bind(PLUGIN_NOT_CREATED_PKG_ALREADY_IN_USE_MSG, new Object[]{schemaName, provider.getContributingPluginId(), packageUri}));
                }
                
                // A non-null previous contributor means the same name came from an earlier schema,
                // whether from another provider or the same one.
                AbstractSchemaProvider previousContributor = usedNames.get(schemaName);
                if (previousContributor != null) {
                    String message = NLS.bind(CONTRIBUTED_BY_MORE_THAN_ONE_MSG, new Object[]{schemaName, previousContributor.getContributingPluginId(),
                    provider.getContributingPluginId()});
                  throw new TeamRepositoryException(message);
                }
                usedNames.put(schemaName, provider);
            }
        }
        return schemas;
    }

    /**
     * Rebuilds only the indices of an existing package schema. Missing metadata and SQL failures
     * both become a TeamRepositoryException that names the URI.
     */
    protected void internalRebuildIndicesForPackage(String packageNsUri, final Connection txConnection) throws TeamRepositoryException {
        ISchema schema = getSchema(packageNsUri);
        if (schema == null) {
            throw new TeamRepositoryException(NLS.bind(UNABLE_TO_REBUILD_INDICES_MSG, packageNsUri));
        }
        JdbcDBBuilder aBuilder = newBuilder(txConnection, schema);
        try {
            aBuilder.rebuildIndices();
        } catch (SQLException e) {
            logger.error(e);
            throw new TeamRepositoryException(NLS.bind(EXCEPTION_REBUIDING_INDICES_MSG, packageNsUri), e);
        }
    }

    /**
     * Walks the array from its end, so when it is sorted root first, dependents are dropped before
     * the packages they depend on.
     */
    protected void dropPackageSchemas(final SchemaDeletionStrategy strategy, final Connection connection, EPackage[] sorted) throws SQLException, TeamRepositoryException {
        // Drop packages in reverse order
        for (int i = sorted.length - 1; i >= 0; i--) {
            EPackage ePackage = sorted[i];
            String packageURI = ePackage.getNsURI();
            strategy.dropPackage(packageURI, connection);
        }
    }

    /**
     * Search for database schema's and return the appropriate deletion strategy. Null will be 
     * returned if no schemas are found
     * 
     * @param connection
     * @return deletion strategy, null means nothing to delete
     * @throws TeamRepositoryException 
     */
    protected SchemaDeletionStrategy detectPackageDeletionStrategy(final Connection connection) throws TeamRepositoryException {
        // See if master schema exists --if it's not there, then the meta-data in the database
        // is kept in the predetermined manner
        IPersistentMappingService mappingService = getPersistentMappingService();
        Schema schema = mappingService.getSchema();
        Table table = schema.getTable(PACKAGE_MAP);
        IDbProvider provider = getProvider();

        // Single-schema providers always use table deletion, as does any database where the
        // current mapping table exists.
        boolean useTableDeletion = provider.useSingleSchema() || provider.doesTableExist(table, connection);
        if (useTableDeletion) {
            return new TableDeletionStrategy(schema, connection, provider);
        }
        
        // Otherwise try the older repository schema
        EcoreUtil.Copier copier = new EcoreUtil.Copier();
        Schema oldSchema = (Schema) copier.copy(schema);
        oldSchema.setLogicalName(REPOSITORY);
        DataTypeMapper mapper = new DataTypeMapper(provider);
        oldSchema.setDbName(mapper.asValidSchemaName(REPOSITORY, Collections.EMPTY_SET));
        oldSchema.setDbProvider(provider);
        
        // Only the older layout's PACKAGE_MAP is checked; finding it selects the schema-based
        // strategy over the copied schema.
        if (provider.doesTableExist(oldSchema.getTable(PACKAGE_MAP), connection)) {
            return new SchemaDeletionStrategy(oldSchema, connection, provider);
        }
        
        // Reached when neither mapping table exists.
        return null;
    }

    /**
     * The order matters: item types are stored first, and the root records the admin as its
     * modifier, so the admin must be created before it. Each step goes through its own
     * runInTransaction call, so a failure in a later step does not undo the steps already made.
     */
    protected void createCoreBootstrapItems() throws TeamRepositoryException {
        //Store item types
        storeAllTypes();
        
        //Create Admin User
        Contributor admin = createAdminUser();

        //Create RepositoryRoot
        createRepoRoot(admin);

        //Create Guest User
        createGuestUser();
    }

    /**
     * Initializes the item-types table over the mediator's connection, using the cached query
     * rewriter.
     */
    private void storeAllTypes() throws TeamRepositoryException {
        getTransactionService().runInTransaction(false, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                IRdbRepositoryDataMediator rdbMediator = (IRdbRepositoryDataMediator) txMediator;
                Connection conn = rdbMediator.getTxConnection();
                ItemTypesToDBIDs.initDatabase(conn, getQueryRewriter());
                return null;
            }});
    }

    /**
     * The root is built outside the transaction and captured by the runnable; new random item and
     * state ids are generated on each call.
     */
    private RepositoryRoot createRepoRoot(final Contributor admin) throws TeamRepositoryException {
        final RepositoryRoot repoRoot = primCreateRepositoryRoot(admin);
        getTransactionService().runInTransaction(false, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                txMediator.createAuditable(repoRoot);
                return null;
            }});
        return repoRoot;
    }

    /**
     * Wall-clock time, used as the modified time of every bootstrap item.
     */
    protected Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }

    /**
     * The fixed item and state ids from the Contributor constants give the admin a known identity.
     * A handle carrying the same ids makes the admin its own modifier.
     */
    private Contributor primCreateAdmin() {
        Contributor admin = (Contributor) IContributor.ITEM_TYPE.createItem();
        admin.setName("ADMIN");
        admin.setUserId("ADMIN");
        admin.setEmailAddress("ADMIN");
        admin.setItemId(Contributor.ADMIN_UUID);
        admin.setStateId(Contributor.ADMIN_CURRENT_STATE_UUID);

        ContributorHandle adminHandle = REPOSITORY_FACTORY.createContributorHandle();
        adminHandle.setItemId(admin.getItemId());
        adminHandle.setStateId(admin.getStateId());
        
        admin.setModifiedBy(adminHandle);
        admin.setModified(now());
        return admin;
    }

    /**
     * Mirrors primCreateAdmin with the guest constants, except that the self-referencing handle
     * comes from getItemHandle rather than from the factory.
     */
    private Contributor primCreateGuest() {
        Contributor guest = (Contributor) IContributor.ITEM_TYPE.createItem();
        guest.setName("GUEST");
        guest.setUserId("GUEST");
        guest.setEmailAddress("GUEST");
        guest.setItemId(Contributor.GUEST_UUID);
        guest.setStateId(Contributor.GUEST_CURRENT_STATE_UUID);
        // The cast relies on a contributor's item handle being a ContributorHandle, since
        // setModifiedBy receives it below.
        ContributorHandle guestHandle = (ContributorHandle) guest.getItemHandle();

        guest.setModifiedBy(guestHandle);
        guest.setModified(now());
        return guest;
    }

    /**
     * The root is named "Repo", is not a working copy, is flagged resetRequired, and takes the
     * admin item itself as its modifier.
     */
    private RepositoryRoot primCreateRepositoryRoot(final Contributor admin) {
        RepositoryRoot root = (RepositoryRoot) IRepositoryRoot.ITEM_TYPE.createItem();
        root.setName(REPO);
        root.setItemId(UUID.generate());
        root.setStateId(UUID.generate());
        root.setWorkingCopy(false);
        root.setModifiedBy(admin);
        root.setModified(now());
        root.setResetRequired(true);
        return root;
    }

    /**
     * Returns the same in-memory object that was stored, so createRepoRoot can reference it as
     * modifier.
     */
    private Contributor createAdminUser() throws TeamRepositoryException {
        final Contributor admin = primCreateAdmin();
        getTransactionService().runInTransaction(false, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                txMediator.createAuditable(admin);
                return null;
            }});
        return admin;
    }

    /**
     * Stored in a separate transaction after the root; the returned value is not used by
     * createCoreBootstrapItems.
     */
    private Contributor createGuestUser() throws TeamRepositoryException {
        final Contributor guest = primCreateGuest();
        getTransactionService().runInTransaction(false, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                txMediator.createAuditable(guest);
                return null;
            }});
        return guest;
    }

    /**
     * Starts refreshState on a new named thread and returns at once. The latch opens when
     * refreshState returns, so callers can await it to block until the refresh completes.
     */
    protected CountDownLatch refreshDatabaseState() {
        final CountDownLatch latch = new CountDownLatch(1);
        final IDatabaseStateService databaseStateService = getDatabaseStateService();
        Thread t = new Thread(new Runnable() {
            public void run() {
                databaseStateService.refreshState();
                latch.countDown();
            }
        }, DB_STATE_REFRESH);
        t.start();
        return latch;
    }

    /**
     * Looked up on each call, like the other service accessors in this class.
     */
    protected IDatabaseStateService getDatabaseStateService() {
        return (IDatabaseStateService) getService(IDatabaseStateService.class);
    }

    /**
     * Every transactional step in this class obtains the service through this method.
     */
    protected IInternalTransactionService getTransactionService() throws TeamRepositoryException {
        return (IInternalTransactionService) getService(IInternalTransactionService.class);
    }
    
}
