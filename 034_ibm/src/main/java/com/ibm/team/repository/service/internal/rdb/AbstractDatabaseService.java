package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorUserId;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.ContributorIdentity;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.RepositoryRoot;
import com.ibm.team.repository.common.util.CountDownLatchWithThrowable;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.ITimeService;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.db.provider.ITable;
import com.ibm.team.repository.service.db.provider.IView;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.RdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.db.util.JdbcDB;
import com.ibm.team.repository.service.internal.db.util.JdbcDBBuilder;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.IItemContextMediator;
import com.ibm.team.repository.service.internal.rdbmodel.RdbFactory;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.rdbmodel.View;
import com.ibm.team.repository.service.internal.schemagen.AbstractSchemaProvider;
import com.ibm.team.repository.service.internal.schemagen.DataTypeMapper;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;
import com.ibm.team.repository.service.internal.schemagen.SchemaProviderRegistry;
import com.ibm.team.repository.service.internal.util.EMFPackageUtil;
import com.ibm.team.repository.service.internal.util.ItemEmfUtils;
import com.ibm.team.repository.service.internal.util.ThreadHelper;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * This is a base class for database services.
 * This service sets up a <code>SchemaProviderRegistry</code> which scans initializes the schema contributions from other registered plugins.
 */
public abstract class AbstractDatabaseService extends AbstractService {    
   
    /** The repository property that records whether or not we are running in a config aware mode */
    public static final String REPO_PROPERTY_CONFIG_AWARE_DATABASE = "com.ibm.team.repository.databaseIsConfigAware";
    
    /**
     * The messages are resolved once, when the class loads.
     */
    static final String UNKNOWN_PKG_MSG = Messages.getServerString("AbstractDatabaseService.unknownPackage"); //$NON-NLS-1$
	static final String UNABLE_TO_CREATE_SCHEMA_NO_METADATA_MSG = Messages.getServerString("AbstractDatabaseService.unableToCreateDbSchema");  //$NON-NLS-1$
	static final String SINGLE_SCHEMA_ENV_MSG = Messages.getServerString("AbstractDatabaseService.contributedSchema"); //$NON-NLS-1$
    static final String UNABLE_TO_CREATE_SCHEMA_MSG = Messages.getServerString("AbstractDatabaseService.exceptionCreatingDb"); //$NON-NLS-1$
    static final String FAILED_TO_BUILD_SCHEMA_MSG = Messages.getServerString("AbstractDatabaseService.failedToBuildSchema"); //$NON-NLS-1$
    static final String PLUGIN_NOT_CREATED_PKG_ALREADY_IN_USE_MSG = Messages.getServerString("AbstractDatabaseService.schemCreationFailed"); //$NON-NLS-1$
    static final String CONTRIBUTED_BY_MORE_THAN_ONE_MSG = Messages.getServerString("AbstractDatabaseService.schemaContributedByMoreThanOne"); //$NON-NLS-1$
	static final String UNABLE_TO_REBUILD_INDICES_MSG = Messages.getServerString("AbstractDatabaseService.unableToRebuildIndices"); //$NON-NLS-1$
    static final String EXCEPTION_REBUIDING_INDICES_MSG = Messages.getServerString("AbstractDatabaseService.exceptionOccurred"); //$NON-NLS-1$
	static final String NOT_AUTHORIZED_TO_REBUILD_INDICES_MSG = Messages.getServerString("AbstractDatabaseService.notAuthorized"); //$NON-NLS-1$
	static final String EXCEPTION_REBUILDING_INDICES_FOR_SCHEMA_MSG = Messages.getServerString("AbstractDatabaseService.exceptionOccurredRebuildingIndicesForSchema"); //$NON-NLS-1$
	static final String PACKAGE_MAP = "PACKAGE_MAP"; //$NON-NLS-1$
    static final String REPOSITORY = "REPOSITORY"; //$NON-NLS-1$

    /**
     * This is the name given to the repository root created at bootstrap.
     */
    static final String REPO = "Repo";
    /**
     * This is the name of the background thread started by refreshDatabaseState.
     */
    static final String DB_STATE_REFRESH = "Database state refresh";

	
    static final String FAILED_TO_FIND_TABLES_MSG = Messages.getServerString("DatabaseMaintenanceService.failedToFindTables"); //$NON-NLS-1$
    
	protected static final RepositoryPackage REPOSITORY_PKG = RepositoryPackage.eINSTANCE;
	/**
	 * The package's factory instance is cast to RepositoryFactory, which is used to create
	 * contributor handles.
	 */
	protected static final RepositoryFactory REPOSITORY_FACTORY = (RepositoryFactory) REPOSITORY_PKG.getEFactoryInstance();      

	private static JazzLog logger = JazzLog.getLog(AbstractDatabaseService.class);

    
    private SchemaProviderRegistry schemaProviderRegistry;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void activate() {
        // look for and save any schema contributions made by other plugins
        schemaProviderRegistry = new SchemaProviderRegistry();
        // The registry is started on activation, so contributed schemas are known before any
        // creation method runs.
        schemaProviderRegistry.start();
    }
    
	/**
     * {@inheritDoc}
     */
    @Override
    protected void deactivate() {
        // The null check lets deactivate run safely when activation never happened or when it is
        // called a second time.
        if (schemaProviderRegistry != null) {
            schemaProviderRegistry.stop();
            schemaProviderRegistry = null;
        }
        super.deactivate();
    }

    /**
     * Returns the database provider capable of servicing the current JDBC connection.
     * @return the current JDBC database provider.
     */
	protected IDbProvider getProvider() {
		IComponentMetadataProviderManagerService cmpms = getService(IComponentMetadataProviderManagerService.class);
		return cmpms.getDbProvider();
	}
    
    /**
     * Returns the schema for the package with the specified namespace uri.
     * 
     * @param packageNsUri the package uri.
     * @return the schema for the specified package.
     */
    protected Schema getSchema(String packageNsUri) throws TeamRepositoryException {
        IComponentMetadataProviderManagerService cmpms = getService(IComponentMetadataProviderManagerService.class);
        return cmpms.getSchema(packageNsUri);
    }
    
    /**
     * Returns the schema for custom tables for a specified package.
     * @param packageNsUri
     * @return a schema containing table describing custom table, or null if there are no
     * custom tables for a specified package.
     * @throws TeamRepositoryException
     */
    protected Schema getSchemaForCustomTables(String packageNsUri) throws TeamRepositoryException {
    	IComponentMetadataProviderManagerService cmpms = 
    		getService(IComponentMetadataProviderManagerService.class);
    	return cmpms.getSchemaForCustomTables(packageNsUri);
    }
    

	/**
	 * Returns an instance of the core repository query rewriter.
	 * @return an instance of the {@link RepositoryQueryRewriter}.
	 * @throws TeamRepositoryException
	 */
	protected RepositoryQueryRewriter getQueryRewriter() throws TeamRepositoryException {
		return getService(IComponentMetadataProviderManagerService.class).
			getMediatorDependencies().getQueryRewriter();
	}

    
	/**
	 * Returns a new {@link JdbcDBBuilder} for the given jdbcConnection
	 * This builder uses Jazz provided database compatibility SPI for
	 * accessing vendor specific APIs such as case sensitivity.
	 * 
	 * @param connection the JDBC connection to use
	 * @param schema the actual schema that is being worked with
	 */
    protected JdbcDBBuilder newBuilder(Connection connection, final ISchema schema) throws TeamRepositoryException { 
		JdbcDB db = new JdbcDB(connection);
    	return newBuilder(db, schema);
    }
    
    private JdbcDBBuilder newBuilder(JdbcDB db, final ISchema schema){ 
    	// A new builder is made on each call, and the provider is looked up again every time.
    	return new PluggableJdbcDbBuilder(db, schema, getProvider());
    }
    
    /**
     * Get all deployed packages, sorted in dependency order.
     * @param rootFirst If true, the returned packages will have dependent packages come first.
     * @return a list of all deployed packages soryed in dependency order.
     */
    protected EPackage[] getAllPackagesSorted(boolean rootFirst) {
        IComponentService componentService = getService(IComponentService.class);
        Collection<EPackage> verticalPackages = componentService.getComponentPackages();
        // Only the packages reported by the component service are sorted. Passing true puts the
        // root first, which is the order used for creation.
        EPackage[] sorted = EMFPackageUtil.INSTANCE.asDependencySortedArray(verticalPackages.toArray(new EPackage[verticalPackages.size()]), 
        		rootFirst);
        return sorted;
    }
    
    /**
     * Get all specified packages, sorted in dependency order, along with their dependents in dependency order.
     * @param packageUri the URI of the package of interest
     * @return a list of the specified packages and dependents soryed in dependency order.
     * @throws TeamRepositoryException if anything goes wrong.
     */
    protected EPackage[] getPackageWithAllDependentsSorted(String packageUri) throws TeamRepositoryException {
        IComponentService componentService = getService(IComponentService.class);
        Collection<EPackage> verticalPackages = componentService.getComponentPackages();
        
        EPackage ePackage = EPackage.Registry.INSTANCE.getEPackage(packageUri);   
        // A URI that is not in the global EMF registry is rejected before any sorting is done.
        if (ePackage == null)
            throw new TeamRepositoryException(NLS.bind(UNKNOWN_PKG_MSG, packageUri));
        
        EPackage[] sortedPackages = EMFPackageUtil.INSTANCE.collectDependentsSorted(ePackage, 
        		verticalPackages.toArray(new EPackage[verticalPackages.size()]), false);
        
        return sortedPackages;
    }
    
    /**
     * Ensure that the PACKAGE_MAP table in which the root and leaf schema
     * version UUIDs are stored is present. This method should be run at the start
     * of any method that might attempt to run against a new database - run this
     * method to guarantee that the structures necessary to record the structures are
     * ready. Any new schemas will be added to this table if necessary.
     * 
     * @return true if the schema operation was carried out, false otherwise.
     */
    protected boolean ensureJazzSchemaExists(Connection txConnection) throws TeamRepositoryException {
        Schema jazzSchema = getPersistentMappingService().getSchema();
        final Table packageMapTable = jazzSchema.getTable(PACKAGE_MAP);

        // Create the schema tables, but only if they have not been created.
		if (!getProvider().doesTableExist(packageMapTable, txConnection)) {
			internalCreateAndSaveSchema(null, jazzSchema, txConnection, true);
			return true;
		} 
		return false;
    }
    
    
    /**
     * Create schemas for all deployed packages. The root package will be created first, then all packages
     * that depend on the root package, then packages that depend on those, etc. This
     * routine should not be called when packages are in use, it is likely to have
     * locking issues.
     * @throws TeamRepositoryException if anything goes wrong.
     */
    protected void internalCreateAllSchemas(Connection txConnection, boolean includeIndices) throws TeamRepositoryException {
    	// do any work necessary to prepare the db for initialization
    	getProvider().prepareDbForInitialization(txConnection);
    
    	// ensure that we have a table to record the root packages
    	ensureJazzSchemaExists(txConnection);

    	// The in-progress marker is written with the value false inside the caller's transaction.
    	// Nothing in this method clears it; markSchemaCreationComplete writes true later, in its
    	// own transaction.
    	markSchemaCreationStarted(txConnection);

    	// Contributed schemas are created before any package schema. The package schemas follow
    	// root first, so each package finds the packages it depends on already present.
    	internalCreateContributedSchemas(txConnection, includeIndices);
      
        EPackage[] allPackages = getAllPackagesSorted(true);
        internalCreatePackageSchemas(txConnection, allPackages, includeIndices);
    }
	
    /**
     * Create schemas for the list of packages.
     * NOTE: It is important that the list of packages is ordered
     * @throws TeamRepositoryException if anything goes wrong.
     */
    protected void internalCreatePackageSchemas(Connection txConnection, EPackage[] allPackages, boolean includeIndices) throws TeamRepositoryException {
        // The array order is the creation order. A package placed before one it depends on would
        // be created before its dependency exists.
        for (int i = 0; i < allPackages.length; i++)
            internalCreateSchemaForPackage(allPackages[i].getNsURI(), txConnection, includeIndices);
    }


    /**
     * Create the internalCreateSchemaForPackage tables for the specified package.
     * @param packageUri the package uri.
     * @throws TeamRepositoryException if anything goes tits up.
     */
	protected void internalCreateSchemaForPackage(String packageUri, Connection txConnection, boolean includeIndices) throws TeamRepositoryException {
        Schema schema = getSchema(packageUri);
        // A package with no schema metadata is an error rather than being skipped, so one such
        // package stops the whole creation loop.
        if (schema == null)
            throw new TeamRepositoryException(
                            NLS.bind(UNABLE_TO_CREATE_SCHEMA_NO_METADATA_MSG, packageUri));
        
        internalCreateAndSaveSchema(packageUri, schema, txConnection, includeIndices);
    }
    
    protected void internalDropAllSchemas(Connection txConnection) throws TeamRepositoryException {
    	// No detected layout means there is nothing to drop, and the call does nothing.
    	SchemaDeletionStrategy strategy = detectPackageDeletionStrategy(txConnection);
    	if (strategy != null) {
    		strategy.dropAllSchemaLeft(txConnection);
       	}
    }
    	    
    /**
     * Create the specified ISchema into the SchemaProvider. This
     * will occur if the corresponding plugin is present. This method
     * is used for schemas contributed via the SchemaProvider APIs.
     * 
     * @param schema the Schema to create.
     */
    protected void internalCreateAndSaveSchema(ISchema schema, Connection txConnection,
			boolean includeIndices) throws TeamRepositoryException {
		// In a single schema environment only virtual schemas are created;
		// any other contributed schema is skipped with a warning.
		if (getProvider().useSingleSchema() && // using single schema
				!schema.isVirtual()) { // virtual schemas do not participate				
			String msg = NLS.bind(SINGLE_SCHEMA_ENV_MSG, schema.getName());
			logger.warn(msg);
			return;
		}

		internalCreateAndSaveSchema(null, schema, txConnection, includeIndices);
	}
    
    private void internalCreateAndSaveSchema(String packageUri, ISchema schema, Connection txConnection,
            boolean includeIndices) throws TeamRepositoryException {
    	try {
	    	// Database artifacts are created before the schema is recorded in the mapping service.
	    	// If creation fails, nothing is saved.
	    	internalCreateSchema(schema, txConnection, includeIndices);
	    	
	    	IPersistentMappingService mappingService = getPersistentMappingService();
	    	Schema baseScheama = buildSchema(schema);
	    	mappingService.savePackageSchema(txConnection, packageUri, baseScheama);
		} catch (SQLException e) {
            logger.error(e);
			// packageUri is null for the Jazz schema and for contributed schemas, so the bound
			// message can show null. Only SQLException is wrapped here; a TeamRepositoryException
			// passes through unchanged.
			throw TeamRepositoryExceptionHelper.wrapException(NLS.bind(UNABLE_TO_CREATE_SCHEMA_MSG, packageUri), e);
		}
	}

	protected void internalCreateContributedSchemas(Connection txConnection,
			boolean includeIndices) throws TeamRepositoryException {
		Map <ISchema, AbstractSchemaProvider> schemas = getContributedSchemas(txConnection);
		for (Map.Entry <ISchema, AbstractSchemaProvider> schemaEntry : schemas.entrySet()) {
            ISchema schema = schemaEntry.getKey();
            try {
                internalCreateAndSaveSchema(schema, txConnection, includeIndices);
            	// Post-create setup runs only after the schema has been created and saved. A
            	// failure in either step is rethrown with the contributing plugin id attached.
            	schemaEntry.getValue().runPostCreateSetup(schema, txConnection);
            } catch (TeamRepositoryException e) {
                String msg = NLS.bind(FAILED_TO_BUILD_SCHEMA_MSG,
                        schema.getName(), schemaEntry.getValue().getContributingPluginId());
                logger.error(msg, e);
                throw new TeamRepositoryException(msg, e);
            }
		}
	}
	
	protected Schema buildSchema(ISchema schema) {
		// An existing Schema is returned as-is rather than copied, so later changes to the result
		// also change the caller's object.
		if (schema instanceof Schema) {
			return (Schema) schema;
		}
		Schema newSchema = RdbFactory.eINSTANCE.createSchema();
        newSchema.setDbName(schema.getName());
        newSchema.setLogicalName(schema.getName());
        newSchema.setDbProvider(getProvider());
        for (ITable table : schema.getTables()) {
        	newSchema.getTables().add(buildTable(table));
        }
        for (IView view : schema.getViews()) {
        	newSchema.getViews().add(buildView(view));
        }
        return newSchema;
	}
	
	protected Table buildTable(ITable table) {
		return SchemaProviderUtils.buildTable(table);
	}
	
	private View buildView(IView view) {
		return SchemaProviderUtils.buildView(view);
	}


    /**
     * Create the database artifacts of a schema.
     */
    private void internalCreateSchema(ISchema schema, Connection connection, boolean includeIndicies) throws SQLException, TeamRepositoryException {
         String schemaName = schema.getName();

         JdbcDB db = new JdbcDB(connection);
         
         JdbcDBBuilder aBuilder = newBuilder(db, schema);
         // When indices are skipped they are simply never created.
         // internalRebuildAllIndicesForSchema can build them afterwards.
         if (!includeIndicies) {
        	 aBuilder.ignoreIndexCreates();
         }
         aBuilder.buildArtifactsFromCreateStatements();
         // The diagnostic dump is produced only at debug level, but it is written at warn level.
         if(logger.isDebugEnabled()){
	         db.showDbProductInfo();
	         db.showURL();
	         logger.warn("schema {0} tables = {1}", new Object[] {schemaName, db.dbTables(schemaName).toArray()}); //$NON-NLS-1$
	         logger.warn("schema {0} views = {1}", new Object[] {schemaName, db.dbViews(schemaName).toArray()}); //$NON-NLS-1$
	         db.showDbStateFor(schemaName);
         }
    }

    /**
     * Create a table knowing its table.
     */
    protected void internalCreateTable(ITable table, Connection connection) throws SQLException, TeamRepositoryException {
        JdbcDB db = new JdbcDB(connection);
        JdbcDBBuilder aBuilder = newBuilder(db, table.getSchema());
        aBuilder.createTable(table);
    }

	protected IPersistentMappingService getPersistentMappingService() {
		return getService(IPersistentMappingService.class);
	}
    
    /**
     * Return a map of the contributed schemas.
     * @param txConnection a valid JDBC connection.
     * @return the map of contributed schemas to the providers that contributed them.
     * @throws TeamRepositoryException if anything goes south.
     */
    protected Map <ISchema, AbstractSchemaProvider> getContributedSchemas(Connection txConnection) throws TeamRepositoryException {
    	IPersistentMappingService mappingService = getPersistentMappingService();
    	
		List<AbstractSchemaProvider> providers = getSchemaProviderRegistry().getSchemaProviders();
    	
        Map<String, AbstractSchemaProvider> usedNames = new HashMap<String, AbstractSchemaProvider>(providers.size());
        Map <ISchema, AbstractSchemaProvider> schemas = new LinkedHashMap <ISchema, AbstractSchemaProvider>(providers.size());
        
        // go through process contributed schemas to determine if they are all in use,
        // if they connect to a virtual schema, or if they are to be created
		for (AbstractSchemaProvider provider : providers) {
			for (ISchema schema : provider.getSchemas()) {
                // The schema is recorded before the checks below, but any failed check throws out
                // of the whole method, so a partly filled map is never returned. The LinkedHashMap
                // keeps provider order, and internalCreateContributedSchemas creates schemas in
                // exactly that order.
                schemas.put(schema, provider);

                // Names are upper-cased with Locale.ENGLISH so that both the mapping lookup and
                // the duplicate check do not depend on the server's default locale. Under a
                // Turkish locale, for example, "i" would upper-case to a dotted capital I, and the
                // same schema would then fail to match.
                String schemaName = schema.getName().toUpperCase(Locale.ENGLISH);
            	// A non-null package URI means the name is already mapped to a package in the
            	// database, so the contribution cannot be created under that name.
            	String packageUri = mappingService.getPackageUriForSchema(txConnection, schemaName);
            	if (packageUri != null) {
                    throw new TeamRepositoryException(NLS.bind(PLUGIN_NOT_CREATED_PKG_ALREADY_IN_USE_MSG,
                    						schemaName, provider.getContributingPluginId(),
                    						packageUri));
            	}

                // This catches clashes between providers and also within one provider. Two schemas
                // from the same provider whose names differ only in case also collide here,
                // because usedNames is keyed by the upper-cased name.
                AbstractSchemaProvider previousContributor = usedNames.get(schemaName);
                if (previousContributor != null) {
                    String message = NLS.bind(CONTRIBUTED_BY_MORE_THAN_ONE_MSG,
                            schemaName, previousContributor.getContributingPluginId(),
                            provider.getContributingPluginId());
                    throw new TeamRepositoryException(message);
                }
                usedNames.put(schemaName, provider);
			}
        }
        return schemas;
    }  
    
	protected SchemaProviderRegistry getSchemaProviderRegistry() {
        return schemaProviderRegistry;
    }

	/**
     * Rebuild all indices for a given schema.
     * @param schema the schema to rebuild the indices for.
     * @throws TeamRepositoryException if anything goes wrong.
     */
    protected void internalRebuildAllIndicesForSchema(Connection txConnection, ISchema schema) throws TeamRepositoryException {
		JdbcDBBuilder aBuilder = newBuilder(txConnection, schema);
		try {
			aBuilder.rebuildIndices();
		} catch (SQLException e) {
			// Lacking database authority is not treated as a failure. The rebuild is skipped with
			// a warning and the method returns normally.
			if (getProvider().isInsufficientAuthorityException(e)) {
            	logger.warn(NLS.bind(NOT_AUTHORIZED_TO_REBUILD_INDICES_MSG, 
											schema.getName()), e);
            	return;
        	}
        	
			logger.error(e);
			throw TeamRepositoryExceptionHelper.wrapException(NLS.bind(EXCEPTION_REBUILDING_INDICES_FOR_SCHEMA_MSG, schema.getName()), e);
		}
	}  

	protected void dropPackageSchemas(SchemaDeletionStrategy strategy, Connection connection, EPackage[] sorted)
			throws SQLException, TeamRepositoryException {
		// drop packages leaf packages first, then dependent packages, then root
        for (int i = sorted.length - 1; i >= 0; i--) {
            EPackage ePackage = sorted[i];
            String packageURI = ePackage.getNsURI();
            strategy.dropPackage(packageURI, connection);
        }
	}
	
	protected SchemaDeletionStrategy detectPackageDeletionStrategy(Connection connection) throws TeamRepositoryException {
		// determine whether the database is using a single users schema layout
		// or to a layout where the database administrator has created a schema
		// for repository tables
		IPersistentMappingService mappingService = getPersistentMappingService();
		Schema schema = mappingService.getSchema();
    	final Table table = schema.getTable(PACKAGE_MAP);
    	IDbProvider provider = getProvider();
		// A single-schema provider, or a PACKAGE_MAP found through the current schema, means
		// tables are dropped one by one. Only otherwise is a separate repository schema tried.
		if (provider.useSingleSchema() || provider.doesTableExist(table, connection)) {
    		return new TableDeletionStrategy(schema, connection, this);
    	}
    	
    	// build a copy of the schema object so that we can change the dbName to the DBA schema name
		// We do this, because on some databases, table names are case sensitive when referencing from other
		// schemas - unless you use the lower case name, and that is what is in the schema object.
        EcoreUtil.Copier copier = new EcoreUtil.Copier();
        // The copy keeps the shared schema returned by the mapping service from being renamed. The
        // renaming below touches only oldSchema.
        Schema oldSchema = (Schema) copier.copy(schema);
        oldSchema.setLogicalName(REPOSITORY);
        
        // update the name to be the repository schema name
        DataTypeMapper mapper = new DataTypeMapper(provider);
        // An empty set of taken names means the generated name is checked against no existing
        // names.
        oldSchema.setDbName(mapper.asValidSchemaName(REPOSITORY, Collections.EMPTY_SET));
        oldSchema.setDbProvider(provider);

        // if the package map table exists in the schema, return the strategy to
        // drop from the schema
        if (provider.doesTableExist(oldSchema.getTable(PACKAGE_MAP), connection)) {
        	return new SchemaDeletionStrategy(oldSchema, connection, this);		                	
        }
        // A null result means no PACKAGE_MAP was found in either layout. internalDropAllSchemas
        // then drops nothing.
        return null;
	}

    /**
     * Creates the core items needed by a new repository: item types, the admin user,
     * the repository root, the guest user and the public and root contexts.
     */
    protected void createCoreBootstrapItems() throws TeamRepositoryException {
        // The order matters. Item types must exist before any item is stored, and the admin must
        // exist before the root, because the root records the admin as its modifier. Each step
        // runs in its own transaction, so a later failure leaves the earlier items committed.
        storeAllTypes();

        ContributorHandle admin = createAdminUser();

        createRepoRoot(admin);
        
        createGuestUser();

        initializePublicContext();
                
        createRootContext();
    }

	private void createRootContext() throws TeamRepositoryException {
		getTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				IItemContextMediator itemContextMediator = (IItemContextMediator) txMediator;
				// Initialising the lock is what creates the root context.
				itemContextMediator.initializeLock();
				return null;
			}					
		});
	}

	private void storeAllTypes() throws TeamRepositoryException {
		getTransactionService().runInTransaction(false, new ConnectionRunnable() {
				protected void run(Connection connection) throws TeamRepositoryException {
					ItemTypesToDBIDs.initDatabase(connection, getQueryRewriter());
				}					
			});
	}            

	private RepositoryRoot createRepoRoot(ContributorHandle admin) throws TeamRepositoryException {
		final RepositoryRoot repoRoot = primCreateRepositoryRoot(admin);
		getTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				txMediator.createAuditable(repoRoot);
				return null;
			}					
		});
		return repoRoot;
	}

	private void initializePublicContext() throws TeamRepositoryException {
		getTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				IItemContextMediator itemContextMediator = (IItemContextMediator) txMediator;
				itemContextMediator.addUserToContext(IContext.PUBLIC, IContext.PUBLIC); 
				// The public context is reachable under the URL key "_PUBLIC_CONTEXT".
				itemContextMediator.addContextURLMapping("_PUBLIC_CONTEXT", 
						IContext.PUBLIC);  
				return null;
			}					
		});
	}

    protected Timestamp now() throws TeamRepositoryException {
		return getService(ITimeService.class).getCurrentTimestamp();
	}

    private ContributorRecord primCreateAdmin() throws TeamRepositoryException {
        // Set up the record for the 'admin' user
		ContributorRecord admin = (ContributorRecord) IContributorRecord.ITEM_TYPE.createItem();
		String adminName = "ADMIN";
		admin.setName(adminName);
		admin.getUserIds().add(IContributorUserId.FACTORY.create(adminName));
		// The e-mail address is set to the user name, so the field is not empty.
		admin.setEmailAddress(adminName);
		admin.setItemId(ContributorRecord.ADMIN_UUID);
		admin.setStateId(ContributorRecord.ADMIN_CURRENT_STATE_UUID);
		// The record's item id is ContributorRecord.ADMIN_UUID, while the identity carries
		// Contributor.ADMIN_UUID. The handle returned by createAdminUser is built from that
		// identity id, not from the record id.
		admin.getIdentities().add(IContributorIdentity.FACTORY.create(Contributor.ADMIN_UUID));
		ContributorHandle adminHandle = REPOSITORY_FACTORY.createContributorHandle();
		adminHandle.setItemId(Contributor.ADMIN_UUID);
		admin.setModifiedBy(adminHandle);
		admin.setModified(now());
        admin.setContextId(IContext.PUBLIC);
        ItemEmfUtils.setIdOfAllHelpers(admin, false);
        // Derived properties are fixed before the identity's state id is set below. get(0) relies
        // on the identity added above being the first in the list.
        admin.fixDerivedProperties();
		// Remember to fix up the state id of the identity...
		ContributorIdentity admins = (ContributorIdentity) admin.getIdentities().get(0);
		admins.setStateId(Contributor.ADMIN_CURRENT_STATE_UUID);

		return admin;
    }
    
    private ContributorRecord primCreateGuest() throws TeamRepositoryException {
        // Set up the record for the 'guest' user
		ContributorRecord guest = (ContributorRecord) IContributorRecord.ITEM_TYPE.createItem();
        String guestName = "GUEST";
        guest.setName(guestName);
        guest.getUserIds().add(IContributorUserId.FACTORY.create(guestName));
        guest.setEmailAddress(guestName);
        guest.setItemId(ContributorRecord.GUEST_UUID);
        guest.setStateId(ContributorRecord.GUEST_CURRENT_STATE_UUID);
        guest.getIdentities().add(IContributorIdentity.FACTORY.create(Contributor.GUEST_UUID));
        ContributorHandle guestHandle = REPOSITORY_FACTORY.createContributorHandle();
        guestHandle.setItemId(Contributor.GUEST_UUID);
        guest.setModifiedBy(guestHandle);
        guest.setModified(now());
        guest.setContextId(IContext.PUBLIC);
        ItemEmfUtils.setIdOfAllHelpers(guest, false);
        guest.fixDerivedProperties();
        // Remember to fix up the state id of the identity...
        ContributorIdentity guests = (ContributorIdentity) guest.getIdentities().get(0);
        guests.setStateId(Contributor.GUEST_CURRENT_STATE_UUID);

        return guest;
    }

    private RepositoryRoot primCreateRepositoryRoot(ContributorHandle admin) throws TeamRepositoryException {
    	RepositoryRoot root = (RepositoryRoot) IRepositoryRoot.ITEM_TYPE.createItem();
		root.setName(REPO);
		// Item id and state id are freshly generated on every call, so each bootstrap produces a
		// distinct root.
		root.setItemId(UUID.generate());
		root.setStateId(UUID.generate());
		root.setWorkingCopy(false);
		root.setModifiedBy(admin);
		root.setModified(now());
        // The new root is flagged as requiring a reset.
        root.setResetRequired(true);
        root.setContextId(IContext.PUBLIC);
		return root;
    }
    
    /**
     * Refreshes the database state.
     */
    protected CountDownLatch refreshDatabaseState() {
        // The latch count of 1 is released by the background thread. Waiters return once the
        // refresh ends.
        final CountDownLatchWithThrowable latch = new CountDownLatchWithThrowable(1);
        final IDatabaseStateService databaseStateService = getDatabaseStateService();
        Thread t = ThreadHelper.createThread(new Runnable() {
            public void run() {
                try {
                    databaseStateService.refreshState();
                }
                catch (TeamRepositoryException e) {
                    // The exception is stored before countDown, so a caller that has awaited the
                    // latch can see the failure.
                    latch.setException(e);
                }
                latch.countDown();
            }
        }, DB_STATE_REFRESH, null);
        t.start();
        // This returns at once, without waiting for the refresh. Callers must await the latch
        // themselves.
        return latch;
    }

    protected IDatabaseStateService getDatabaseStateService() {
        return getService(IDatabaseStateService.class);
    }
    
    protected IInternalPrimitiveTransactionService getTransactionService() throws TeamRepositoryException {
        return getService(IInternalPrimitiveTransactionService.class);
    }

	/**
	 * Creates the admin user record and returns a handle to the admin contributor.
	 */
	private ContributorHandle createAdminUser() throws TeamRepositoryException {
		final ContributorRecord admin = primCreateAdmin();
		getTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				txMediator.createAuditable(admin);
				return null;
			}					
		});

		// The handle points at the contributor, whose id comes from the identity
		// (Contributor.ADMIN_UUID), not at the record's item id.
		return (ContributorHandle) Contributor.ITEM_TYPE.createItemHandle(((IContributorIdentity) admin.getIdentities().get(0)).getId(), null);
	}

	private ContributorHandle createGuestUser() throws TeamRepositoryException {
		final ContributorRecord admin = primCreateGuest();
		getTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				txMediator.createAuditable(admin);
				return null;
			}					
		});

		return (ContributorHandle) Contributor.ITEM_TYPE.createItemHandle(((IContributorIdentity) admin.getIdentities().get(0)).getId(), null);
	}

	/**
	 * Mark the database such that any process checking would know the schema was being created
	 * @throws TeamRepositoryException 
	 */
	protected void markSchemaCreationStarted(Connection txConnection) throws TeamRepositoryException {
    	// save operation state to indicate that the schema is being created
		getPersistentMappingService().setDatabaseOperationInProgress(txConnection, getProvider(), "Create Schema in Progress", false);
	}

	/**
	 * Mark the database such that any process checking would know whether the schema was being created or not
	 * 
	 * @throws TeamRepositoryException 
	 */
	protected void markSchemaCreationComplete() throws TeamRepositoryException {
		getTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				RdbRepositoryDataMediator mediator = (RdbRepositoryDataMediator) txMediator;
				Connection connection = mediator.getTxConnection();
				IDbProvider provider = mediator.getProvider();
				// The value true marks creation as finished. This runs in a fresh transaction,
				// separate from the one that set the marker to false.
				getPersistentMappingService().setDatabaseOperationInProgress(connection, provider, "Create Schema in Progress", true);
				return null;
			}					
		});
	}
	
	/**
	 * Return the names of the tables in a schema in the database.
	 * @param schema the schema.
	 * @param connection the JDBC connection.
	 * @return the table names.
	 * @throws TeamRepositoryException if anything goes wrong.
	 */
	protected Collection<String> getTablesInSchema(ISchema schema, Connection connection) 
                                                                throws TeamRepositoryException {
		Collection<String> tableNames = null;
        final String schemaName = schema.getName();
		try {
			// In single-schema mode, any schema other than the single physical one has no schema
			// of its own in the database. Its table names therefore come from the mapping
			// service's table map rather than from a database query.
			if (getProvider().useSingleSchema() && 
					!schemaName.equalsIgnoreCase(getProvider().getSingleSchemaName())) {
				tableNames = getPersistentMappingService().
					getTablesMapForSchema(schemaName).values();
				
			} else {
				tableNames = getProvider().tablesInSchema(connection, 
																								 schemaName);
			}
		} catch (SQLException e) {
			String msg = NLS.bind(FAILED_TO_FIND_TABLES_MSG, schema.getName());
			// A SQLException is rethrown as a MappingException carrying the schema name.
			throw new MappingException(msg, e);
		}
		return tableNames;
	}
	
	protected void updateConfigAwareMarker() throws TeamRepositoryException {
		// only do this if we are config aware
		if (SimpleServerDescription.INSTANCE.isConfigurationAware()) {
			getTransactionService().runExclusive(new ConnectionRunnable() {
				protected void run(Connection txConnection)   throws TeamRepositoryException {
					RepositoryQueryRewriter rewriter = getQueryRewriter();
					// The Jazz schema is added to the rewriter before the property store is opened
					// on it.
					rewriter.addSchema(getPersistentMappingService().getSchema());
					RepoProperties props = new RepoProperties(rewriter, txConnection);
					// store the fact that this database has been created or updated
					// by a version of the code with config awareness.
					props.put(REPO_PROPERTY_CONFIG_AWARE_DATABASE, "true");
				}
			});
		}
	}
    
	protected boolean isConfigAwareMarkerPresent() throws TeamRepositoryException {
		return getTransactionService().runExclusive(new ConnectionRunnable<Boolean>() {
				protected Boolean runWithResult(Connection txConnection) throws TeamRepositoryException {
					RepositoryQueryRewriter rewriter = getQueryRewriter();
					rewriter.addSchema(getPersistentMappingService().getSchema());
					RepoProperties props = new RepoProperties(rewriter, txConnection);
					// check whether this database has been created or updated
					// by a version of the code with config awareness.
					String value = props.get(REPO_PROPERTY_CONFIG_AWARE_DATABASE, "false");
					// A missing property reads as "false", and only the exact string "true" counts
					// as present.
					return "true".equals(value);
				}
			});
	}
    
}
