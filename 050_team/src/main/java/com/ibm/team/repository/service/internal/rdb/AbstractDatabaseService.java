/*
 * Creates, drops and seeds the relational schemas of a repository, and bootstraps the core items a
 * new repository needs. A full schema build runs on one transaction connection in a fixed order.
 * It prepares the database, makes sure the persistent mapping schema and its PACKAGE_MAP table
 * exist, and marks creation as in progress. It then builds the schemas contributed by registered
 * schema providers, and then one schema per component EPackage in dependency order, recording
 * provisional-model versions as it goes. Each schema is turned into DDL by a pluggable JDBC
 * builder and then saved through the persistent mapping service. Once the schemas exist,
 * createCoreBootstrapItems writes the type ids, the admin and guest contributors, the repository
 * root and the context data, each in its own transaction.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorUserId;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.ActivationUtil;
import com.ibm.team.repository.common.internal.util.ItemUtil;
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
import com.ibm.team.repository.service.internal.IComponentMetadataProvider;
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
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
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

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Subclasses drive the protected internal* methods. Everything that reads the schema provider
 * registry needs the service to be between activate and deactivate.
 */
public abstract class AbstractDatabaseService extends AbstractService {

    /**
     * Localized message templates are resolved once, when the class is initialized; NLS.bind fills
     * their placeholders where they are thrown or logged.
     */
    static final String UNKNOWN_PKG_MSG =
        Messages.getServerString("AbstractDatabaseService.unknownPackage");
    static final String UNABLE_TO_CREATE_SCHEMA_NO_METADATA_MSG =
        Messages.getServerString("AbstractDatabaseService.unableToCreateDbSchema");
    static final String SINGLE_SCHEMA_ENV_MSG =
        Messages.getServerString("AbstractDatabaseService.contributedSchema");
    static final String UNABLE_TO_CREATE_SCHEMA_MSG =
        Messages.getServerString("AbstractDatabaseService.exceptionCreatingDb");
    static final String FAILED_TO_BUILD_SCHEMA_MSG =
        Messages.getServerString("AbstractDatabaseService.failedToBuildSchema");
    static final String PLUGIN_NOT_CREATED_PKG_ALREADY_IN_USE_MSG =
        Messages.getServerString("AbstractDatabaseService.schemCreationFailed");
    static final String CONTRIBUTED_BY_MORE_THAN_ONE_MSG =
        Messages.getServerString("AbstractDatabaseService.schemaContributedByMoreThanOne");
    static final String UNABLE_TO_REBUILD_INDICES_MSG =
        Messages.getServerString("AbstractDatabaseService.unableToRebuildIndices");
    static final String EXCEPTION_REBUIDING_INDICES_MSG =
        Messages.getServerString("AbstractDatabaseService.exceptionOccurred");
    static final String NOT_AUTHORIZED_TO_REBUILD_INDICES_MSG =
        Messages.getServerString("AbstractDatabaseService.notAuthorized");
    static final String EXCEPTION_REBUILDING_INDICES_FOR_SCHEMA_MSG =
        Messages.getServerString("AbstractDatabaseService.exceptionOccurredRebuildingIndicesForSchema");

	/**
	 * Table name looked up in the mapping schema. Whether this table exists decides both whether
	 * the mapping schema must be created and which deletion strategy applies.
	 */
	static final String PACKAGE_MAP = "PACKAGE_MAP";
	static final String REPOSITORY = "REPOSITORY";
	/**
	 * Name given to the repository root item by primCreateRepositoryRoot.
	 */
	static final String REPO = "Repo";
	/**
	 * Name of the background thread started by refreshDatabaseState.
	 */
	static final String DB_STATE_REFRESH = "Database state refresh";

	static final String FAILED_TO_FIND_TABLES_MSG =
        Messages.getServerString("DatabaseMaintenanceService.failedToFindTables");

	protected static final RepositoryPackage REPOSITORY_PKG = RepositoryPackage.eINSTANCE;
	/**
	 * Shared factory, used here to build the contributor handles set as modifiedBy on the
	 * bootstrap contributors.
	 */
	protected final static RepositoryFactory REPOSITORY_FACTORY = (RepositoryFactory) RepositoryPackage.eINSTANCE.getEFactoryInstance();

	private final static JazzLog logger = JazzLog.getLog(AbstractDatabaseService.class);

	/**
	 * Created and started in activate, then stopped and set to null in deactivate. While it is
	 * null, getContributedSchemas cannot get at any providers.
	 */
	private SchemaProviderRegistry schemaProviderRegistry;

	/**
	 * Prepended to a provisional property name to form its repository property key, so property
	 * "p" is stored under this prefix followed by "p".
	 */
	private static final String PROVISIONAL_PROPERTY_FEATURE_PREFIX = "com.ibm.team.repository.internal.provisionalModel."; //$NON-NLS-1$

	/**
	 * Written as "true" by updateConfigAwareMarker and read back by isConfigAwareMarkerPresent; it
	 * is never written with any other value here.
	 */
	public static final String REPO_PROPERTY_CONFIG_AWARE_DATABASE = "com.ibm.team.repository.databaseIsConfigAware"; //$NON-NLS-1$

	@Override
	protected void activate() {
		// A new registry is built on every activation, so a deactivate followed by activate starts
		// from an empty, freshly started registry.
		schemaProviderRegistry = new SchemaProviderRegistry();
		schemaProviderRegistry.start();
	}

	@Override
	protected void deactivate() {
		// The null check lets deactivate run even if activate never ran or deactivate already ran.
		// The registry is stopped before super.deactivate.
		if (schemaProviderRegistry != null) {
			schemaProviderRegistry.stop();
			schemaProviderRegistry = null;
		}
		super.deactivate();
	}

	protected IDbProvider getProvider() {
		// Not cached: the provider is fetched from the manager service on every call, so it
		// follows whatever that service currently holds.
		IComponentMetadataProviderManagerService cmpms = getService(IComponentMetadataProviderManagerService.class);
		return cmpms.getDbProvider();
	}

	protected Schema getSchema(String packageNsUri) throws TeamRepositoryException {
		IComponentMetadataProviderManagerService cmpms = getService(IComponentMetadataProviderManagerService.class);
		// May return null for a package that has no schema metadata;
		// internalCreateSchemaForPackage turns that case into an exception.
		return cmpms.getSchema(packageNsUri);
	}

	protected Schema getSchemaForCustomTables(String packageNsUri) throws TeamRepositoryException {
		IComponentMetadataProviderManagerService cmpms = getService(IComponentMetadataProviderManagerService.class);
		return cmpms.getSchemaForCustomTables(packageNsUri);
	}

	protected RepositoryQueryRewriter getQueryRewriter() throws TeamRepositoryException {
		// The rewriter comes from the manager's mediator dependencies. Callers that read
		// repository properties add the mapping schema to it before use.
		return getService(IComponentMetadataProviderManagerService.class).getMediatorDependencies().getQueryRewriter();
	}

	protected JdbcDBBuilder newBuilder(Connection connection, ISchema schema) throws TeamRepositoryException {
		// Wraps the raw connection so that the builder and its debug helpers share one JdbcDB view
		// of it.
		JdbcDB db = new JdbcDB(connection);
		return newBuilder(db, schema);
	}

	private JdbcDBBuilder newBuilder(JdbcDB db, ISchema schema) {
		// Every builder carries the provider current at the time of the call, which supplies the
		// database-specific DDL behaviour.
		return new PluggableJdbcDbBuilder(db, schema, getProvider());
	}

	protected EPackage[] getAllPackagesSorted(boolean rootFirst) {
		IComponentService componentService = getService(IComponentService.class);
		// Sorts only the packages known to the component service. The rootFirst flag picks the
		// direction, and internalCreateAllSchemas asks for true.
		Collection<EPackage> verticalPackages = componentService.getComponentPackages();
	    EPackage[] sorted = EMFPackageUtil.INSTANCE.asDependencySortedArray(verticalPackages.toArray(new EPackage[verticalPackages.size()]),rootFirst);
		return sorted;
	}

	protected EPackage [] getPackageWithAllDependentsSorted(String packageNsUri) throws TeamRepositoryException {
	    IComponentService componentService = getService(IComponentService.class);
        Collection<EPackage> registeredPackages = componentService.getComponentPackages();
        // The nsURI must be in EMF's global package registry; an unknown URI fails with
        // UNKNOWN_PKG_MSG before any sorting is done.
        EPackage ePackage = EPackage.Registry.INSTANCE.getEPackage(packageNsUri);
        if ( null == ePackage ) {
            throw new TeamRepositoryException(NLS.bind(UNKNOWN_PKG_MSG,packageNsUri));
        }
        // Collects the given package plus the registered packages that depend on it, sorted with
        // the flag false.
        EPackage[] sortedPackages = EMFPackageUtil.INSTANCE.collectDependentsSorted(ePackage, registeredPackages.toArray(new EPackage[registeredPackages.size()]),false);
        return sortedPackages;
	}

    /**
     * Returns true only when it had to create the mapping schema. A false result means PACKAGE_MAP
     * was already there and nothing was touched.
     */
    protected boolean ensureJazzSchemaExists(Connection txConnection)
            throws TeamRepositoryException {
        // the PACKAGE_MAP table (part of the special "REPOSITORY" schema) is checked explicitly;
        // if it is missing, the jazz schema is created

        Schema jazzSchema = getPersistentMappingService().getSchema();
        Table packageMapTable = jazzSchema.getTable(PACKAGE_MAP);
        // Only PACKAGE_MAP is checked. If that one table exists, the rest of the mapping schema is
        // assumed present, even if other tables are missing.
        if ( !getProvider().doesTableExist(packageMapTable, txConnection)) {
            // A null package URI saves the mapping schema without tying it to any EPackage, and
            // its indices are always built.
            internalCreateAndSaveSchema(null, jazzSchema, txConnection, true);
            return true;
        }
        return false;
    }

	protected void internalCreateAllSchemas(Connection txConnection, boolean includeIndices)
		throws TeamRepositoryException {
		// The provider gets the first chance to prepare the empty database before any DDL runs on
		// this connection.
		getProvider().prepareDbForInitialization(txConnection);

		// ensure the jazz schema exists first prior to running ddl for other schemas
		ensureJazzSchemaExists(txConnection);

		// The in-progress marker is set on the same connection before any contributed or package
		// schema is built. markSchemaCreationComplete later sets the same operation with its flag
		// true, in a separate transaction.
		markSchemaCreationStarted(txConnection);

		// Contributed schemas are built before package schemas. getContributedSchemas rejects any
		// name clash before the first of them is created.
		internalCreateContributedSchemas(txConnection,includeIndices);

		// Packages are created in the order returned for rootFirst true; dropPackageSchemas walks
		// such an array from its end.
		EPackage[] allPackages = getAllPackagesSorted(true);
		internalCreatePackageSchemas(txConnection, allPackages, includeIndices);
	}

	protected void internalCreatePackageSchemas(Connection txConnection, EPackage[] allPackages, boolean includeIndices) throws TeamRepositoryException {
        // Creates schemas strictly in array order, and stops at the first package that fails.
        for ( int i = 0; i < allPackages.length; ++i ) {
			internalCreateSchemaForPackage(allPackages[i].getNsURI(), txConnection, includeIndices);
		}
	}

	protected void internalCreateSchemaForPackage(String packageNsUri, Connection txConnection, boolean includeIndices)
		throws TeamRepositoryException {
		// A package without schema metadata is an error here rather than being skipped, so every
		// registered package must have a schema.
		Schema schema = getSchema(packageNsUri);
		if ( null == schema ) {
			throw new TeamRepositoryException(NLS.bind(UNABLE_TO_CREATE_SCHEMA_NO_METADATA_MSG,packageNsUri));
		}
		internalCreateAndSaveSchema(packageNsUri, schema, txConnection, includeIndices);
		// Provisional markers are recorded only after the package schema has been built and saved.
		setProvisionalMarkersForPackage(packageNsUri, txConnection);
	}

	/**
	 * Updates the state of markers used by the server to enable or reject starts
	 * of the server based on whether each of the features added (EClasses, EFeatures)
	 * to the passed package (by id) have been enabled or not.
	 *
	 * @param packageNsUri
	 * @param txConnection
	 * @throws TeamRepositoryException
	 */
	private void setProvisionalMarkersForPackage(String packageNsUri,
			Connection txConnection) throws TeamRepositoryException {
		// A package with no metadata provider records no markers and returns quietly.
		IComponentMetadataProvider provider = getService(IComponentMetadataProviderManagerService.class).getProviderForPackage(packageNsUri);
		if (provider != null) {
    		// Only root item table maps are checked. For each one, the class and its own declared
    		// features (not inherited ones) are tested for the provisional annotation.
    		List<ItemTableMap> tableMaps = provider.getSchemaMap().getRoots();
    		for (ItemTableMap tableMap : tableMaps) {
	    		EClass itemClass = tableMap.getItemClass();
				if (ItemUtil.hasProvisionalAnnotation(itemClass)) {
					// This label is used only in exception messages, for example "class Foo", or
					// "feature bar of class Foo" below.
					String annotatedElementName = "class " + itemClass.getName();  //$NON-NLS-1$
					setProvisionalMarkerForModelElement(itemClass, annotatedElementName, txConnection);
				}
	    		for (EStructuralFeature feature : itemClass.getEStructuralFeatures()) {
	    			if (ItemUtil.hasProvisionalAnnotation(feature)) {
						String annotatedElementName = "feature " + //$NON-NLS-1$
								feature.getName() + " of class " +   //$NON-NLS-1$
								itemClass.getName(); 
						setProvisionalMarkerForModelElement(feature, annotatedElementName, txConnection);
	    			}
	    		}
    		}
		}
	}

	/**
	 * Updates any markers based on the passed EModelElement which should have, if
	 * it has the provisional extensions associated with it, either a property name
	 * or an activation key name and also a version.
	 *
	 * @param eClassOrFeature
	 * @param annotatedElementName If an exception is thrown, this string is added to it to identify the annotated item
	 * @param txConnection
	 * @throws TeamRepositoryException
	 */
	private void setProvisionalMarkerForModelElement(
			EModelElement eClassOrFeature, String annotatedElementName,
			Connection txConnection) throws TeamRepositoryException {
		// At least one of the property name and the activation key must be present; either one
		// alone is enough.
		String propertyName = ItemUtil.getProvisionalPropertyName(eClassOrFeature);
		String activationKey = ItemUtil.getProvisionalActivationKey(eClassOrFeature);
		if (propertyName == null && activationKey == null) {
			String message = NLS.bind("The {0} has the provisional model annotation but is missing the property name and/or activation key detail.", annotatedElementName);   //$NON-NLS-1$
			throw new TeamRepositoryException(message);
		} else {
			// Boolean.getBoolean reads a JVM system property, so this is true only when the system
			// property named propertyName is "true", ignoring case.
			boolean propertyIsSet = propertyName != null && Boolean.getBoolean(propertyName);
			// The activation key is consulted only when the system property did not already enable
			// the element. Either source is enough to enable it.
			if (activationKey != null && !propertyIsSet) {
				propertyIsSet = ActivationUtil.isFeatureEnabled(activationKey);
			}
			// A disabled element records nothing. Its version is checked and stored only when it
			// is enabled.
			if (propertyIsSet) {
				String versionInAnnotation = ItemUtil.getProvisionalVersion(eClassOrFeature);
				if (versionInAnnotation == null) {
					String message = NLS.bind("The {0} has the provisional model annotation but is missing the version detail.", annotatedElementName);   //$NON-NLS-1$
					throw new TeamRepositoryException(message);
				} else {
					// The mapping schema is added to the rewriter so that RepoProperties can
					// resolve the repository property storage on this connection.
					RepositoryQueryRewriter rewriter = getService(IComponentMetadataProviderManagerService.class)
							.getMediatorDependencies().getQueryRewriter();
					rewriter.addSchema(getService(IPersistentMappingService.class).getSchema());
					RepoProperties props = new RepoProperties(rewriter, txConnection);
					String currentValue = getProvisionalModelVersion(propertyName, props);
					// The first enabled element with a given property records its version. A later
					// element with the same version is a no-op, while a different version throws.
					// For example, "1" then "1" passes, but "1" then "2" fails naming the second
					// element.
					if (currentValue == null) {
						putProvisionalModelVersion(propertyName, versionInAnnotation, props);
					} else if (!currentValue.equals(versionInAnnotation)) {
						String message = NLS.bind("There are multiple declarations of a provisional model annotation with property name {0} that do not have consistent versions, including one in the {1}.", propertyName, annotatedElementName);     //$NON-NLS-1$
						throw new TeamRepositoryException(message);
					}
				}
			}
		}
	}

	private String getProvisionalModelVersion(String propertyName, RepoProperties props)
			throws TeamRepositoryException {
		// The empty default makes an absent property and an empty stored value both come back as
		// null, which the caller treats as not yet recorded.
		String result = props.get(PROVISIONAL_PROPERTY_FEATURE_PREFIX + propertyName, "");
		return result.length() == 0 ? null : result;
	}

	private void putProvisionalModelVersion(String propertyName, String version, RepoProperties props)
			throws TeamRepositoryException {
		props.put(PROVISIONAL_PROPERTY_FEATURE_PREFIX + propertyName, version);
	}

	protected void internalDropAllSchemas(Connection txConnection)
		throws TeamRepositoryException
	{
		// A null strategy means no PACKAGE_MAP table was found in either location, so there is
		// nothing to drop and the call returns quietly.
		SchemaDeletionStrategy strategy = detectPackageDeletionStrategy(txConnection);
		if (strategy != null) {
			strategy.dropAllSchemaLeft(txConnection);
		}
	}

	/**
	 * Creates and saves the schema, with no package URI, unless the provider uses a single schema
	 * and the schema is not virtual. In that case it only logs a warning and creates nothing.
	 */
	protected void internalCreateAndSaveSchema(ISchema schema, Connection txConnection, boolean includeIndices)
		throws TeamRepositoryException {
		if ( !(getProvider().useSingleSchema()) || schema.isVirtual() ) {
			internalCreateAndSaveSchema(null, schema, txConnection, includeIndices);
		} else {
			String message = NLS.bind(SINGLE_SCHEMA_ENV_MSG,schema.getName());
            logger.warn(message);
		}
	}

	/**
	 * Runs the DDL first, then saves the schema model. If the DDL throws an SQLException, nothing
	 * is saved, and the error is wrapped with the package URI, which may be null.
	 */
	private void internalCreateAndSaveSchema(String packageNsUri, ISchema schema, Connection txConnection, boolean includeIndices)
		throws TeamRepositoryException {
		try {
			internalCreateSchema(schema, txConnection, includeIndices);
			IPersistentMappingService mappingService = getPersistentMappingService();
			// The mapping service stores a Schema model, so a provider-supplied ISchema is
			// converted first.
			Schema baseSchema = buildSchema(schema);
			mappingService.savePackageSchema(txConnection,packageNsUri, baseSchema);
		} catch (SQLException e) {
            logger.error(e);
			throw TeamRepositoryExceptionHelper.wrapException(NLS.bind(UNABLE_TO_CREATE_SCHEMA_MSG,packageNsUri),e);
		}
	}

	protected void internalCreateContributedSchemas(Connection txConnection, boolean includeIndices) throws TeamRepositoryException {
		// Iteration follows the LinkedHashMap, which is in provider order and then in the order
		// each provider lists its schemas.
		Map<ISchema, AbstractSchemaProvider> schemas = getContributedSchemas(txConnection);
		for (Map.Entry<ISchema,AbstractSchemaProvider> schemaEntry : schemas.entrySet()) {
			ISchema schema = schemaEntry.getKey();
			try {
				internalCreateAndSaveSchema(schema, txConnection, includeIndices);
				// Post-create setup runs only after the schema has been built and saved. Any
				// failure in either step stops the loop and is rethrown with the schema name and
				// contributing plugin id.
				schemaEntry.getValue().runPostCreateSetup(schema, txConnection);
			} catch (TeamRepositoryException e) {
				String msg = NLS.bind(FAILED_TO_BUILD_SCHEMA_MSG,schema.getName(),schemaEntry.getValue().getContributingPluginId());
				logger.error(msg,e);
				throw new TeamRepositoryException(msg,e);
			}
		}
	}

	protected Schema buildSchema(ISchema schema) {
		// A Schema model is returned as-is. Any other ISchema is copied into a new model whose db
		// and logical names are both the schema's name.
		if ( schema instanceof Schema ) {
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

	private void internalCreateSchema(ISchema schema, Connection connection, boolean includeIndicies) throws SQLException, TeamRepositoryException {
		String schemaName = schema.getName();
		JdbcDB db = new JdbcDB(connection);
		JdbcDBBuilder builder = newBuilder(db, schema);
		// Index creation is switched off on the builder before it builds anything, so
		// includeIndicies false leaves out every index statement of this schema.
		if (!includeIndicies) {
			builder.ignoreIndexCreates();
		}
		builder.buildArtifactsFromCreateStatements();

		// Diagnostic dump of the database, URL, tables, views and state, produced only when debug
		// logging is on, although it is logged at warn level.
		if (logger.isDebugEnabled()) {
			db.showDbProductInfo();
			db.showURL();
			logger.warn("schema {0} tables = {1}",new Object[]{schemaName,db.dbTables(schemaName).toArray()});
			logger.warn("schema {0} views = {1}",new Object[]{schemaName,db.dbViews(schemaName).toArray()});
			db.showDbStateFor(schemaName);
		}
	}

	protected void internalCreateTable(ITable table, Connection connection) throws SQLException, TeamRepositoryException {
		JdbcDB db = new JdbcDB(connection);
		// The builder is built from the table's own schema, and only this one table is created,
		// with no save to the mapping service.
		JdbcDBBuilder builder = newBuilder(db, table.getSchema());
		builder.createTable(table);
	}

	protected IPersistentMappingService getPersistentMappingService() {
		return getService(IPersistentMappingService.class);
	}

	/**
	 * Returns every contributed schema mapped to its provider. It throws if an uppercase schema
	 * name is already mapped to a package, or if the same uppercase name is contributed twice.
	 */
	protected Map<ISchema, AbstractSchemaProvider> getContributedSchemas(Connection txConnection)
			throws TeamRepositoryException {
		IPersistentMappingService mappingService = getPersistentMappingService();
		List<AbstractSchemaProvider> providers = getSchemaProviderRegistry().getSchemaProviders();
		Map<String,AbstractSchemaProvider> usedNames = new HashMap<>(providers.size());
		Map<ISchema, AbstractSchemaProvider> schemas = new LinkedHashMap<>(providers.size());
		for (AbstractSchemaProvider provider : providers) {
			for (ISchema schema : provider.getSchemas()) {
				schemas.put(schema, provider);
				// Names are compared in uppercase with the English locale, so "foo" and "FOO"
				// clash regardless of the server's default locale.
				String schemaName = schema.getName().toUpperCase(Locale.ENGLISH);
				String packageUri = mappingService.getPackageUriForSchema(txConnection,schemaName);
				if (packageUri != null) {
					throw new TeamRepositoryException(
							NLS.bind(PLUGIN_NOT_CREATED_PKG_ALREADY_IN_USE_MSG,schemaName,provider.getContributingPluginId(),packageUri));
				}
				// A repeat name is caught even within one provider; the message then names the
				// same plugin twice.
				AbstractSchemaProvider previousContributor = usedNames.get(schemaName);
				if (previousContributor != null) {
					String message = NLS.bind(CONTRIBUTED_BY_MORE_THAN_ONE_MSG,schemaName,
							previousContributor.getContributingPluginId(),
							provider.getContributingPluginId());
					throw new TeamRepositoryException(message);
				}
				usedNames.put(schemaName,provider);
			}
		}
		return schemas;
	}

	protected SchemaProviderRegistry getSchemaProviderRegistry() {
		return schemaProviderRegistry;
	}

	/**
	 * Rebuilds all of the indices for a schema implemented by the passed connection.
	 * If the rebuild fails due to an authority error, then a warning is logged but
	 * the exception caught is not rethrown. If any other exception is thrown, then
	 * that exception is logged and then rethrown.
	 *
	 * @param txConnection
	 * @param schema
	 * @throws TeamRepositoryException only if the exception should be surfaced to the caller
	 */
	protected void internalRebuildAllIndicesForSchema(Connection txConnection, ISchema schema)
			throws TeamRepositoryException {
		// Any failure while building the builder is thrown directly. Only SQLExceptions from the
		// rebuild itself are sorted below.
		JdbcDBBuilder builder = newBuilder(txConnection, schema);
		try {
			builder.rebuildIndices();
		} catch (SQLException e) {
			// An authority failure is downgraded to a warning and the method returns normally, so
			// the caller carries on with the old indices.
			if (getProvider().isInsufficientAuthorityException(e)) {
				logger.warn(
						NLS.bind(NOT_AUTHORIZED_TO_REBUILD_INDICES_MSG, schema.getName()),
						e);
			} else {
                logger.error(e);
				throw TeamRepositoryExceptionHelper.wrapException(NLS.bind(EXCEPTION_REBUILDING_INDICES_FOR_SCHEMA_MSG,schema.getName()),e);
			}
		}
	}

	protected void dropPackageSchemas(SchemaDeletionStrategy strategy, Connection connection, EPackage[] sorted) throws SQLException, TeamRepositoryException {
		// Walks the array from its last element to its first. For a length of 3, packages 2, 1 and
		// 0 are dropped in that order, the reverse of the order a creation pass would use.
		for (int i = sorted.length -1; i >=0; i--) {
			EPackage ePackage = sorted[i];
			String packageURI = ePackage.getNsURI();
			strategy.dropPackage(packageURI, connection);
		}
	}

	/**
	 * Chooses how the repository is dropped: table by table when a single schema is used or
	 * the PACKAGE_MAP table exists in the current schema, schema by schema when it only exists
	 * in the "REPOSITORY" schema, and not at all (null) otherwise.
	 * @param connection
	 */
	protected SchemaDeletionStrategy detectPackageDeletionStrategy(Connection connection) throws TeamRepositoryException {
		IPersistentMappingService mappingService = getPersistentMappingService();
		Schema schema = mappingService.getSchema();
		// This lookup uses the schema as currently configured by the mapping service, which is
		// checked first.
		Table table = schema.getTable(PACKAGE_MAP);
		IDbProvider provider = getProvider();

		if (provider.useSingleSchema()|| provider.doesTableExist(table, connection)) {
			return new TableDeletionStrategy(schema, connection, this);
		} else {
			// The mapping schema is copied before it is renamed, so the mapping service's own
			// model keeps its names.
			EcoreUtil.Copier copier = new EcoreUtil.Copier();
			Schema oldSchema = (Schema)copier.copy(schema);
			oldSchema.setLogicalName("REPOSITORY");
			DataTypeMapper mapper = new DataTypeMapper(provider);
			// The database name is derived through the provider's type mapper, with an empty set
			// of names already in use.
			oldSchema.setDbName(mapper.asValidSchemaName("REPOSITORY", Collections.EMPTY_SET));
			oldSchema.setDbProvider(provider);
			if (provider.doesTableExist(oldSchema.getTable("PACKAGE_MAP"), connection)) {
				return new SchemaDeletionStrategy(oldSchema, connection, this);
			}
			return null;
		}
	}


	/**
	 * Order matters here: the admin is created before the root, because the root's modifiedBy is
	 * the admin handle. Each step runs its own transaction.
	 */
	protected void createCoreBootstrapItems() throws TeamRepositoryException {
		storeAllTypes();
		ContributorHandle admin = createAdminUser();
		createRepoRoot(admin);
		createGuestUser();
		initializePublicContext();
		createRootContext();
	}
	/**
	 * Creates the lock for the root context through the item context mediator.
	 */
	private void createRootContext() throws TeamRepositoryException {
		getTransactionService().runInTransaction(false, new IRepositoryRunnable(){
			@Override
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				// The transaction's mediator is cast to IItemContextMediator, so the runnable only
				// works with mediators that implement it.
				IItemContextMediator itemContextMediator = (IItemContextMediator)txMediator;
				itemContextMediator.initializeLock();
				return null;
			}});
	}

	private void storeAllTypes() throws TeamRepositoryException {
		getTransactionService().runInTransaction(false, new ConnectionRunnable(){
				@Override
				protected void run(Connection connection) throws TeamRepositoryException {
					// Records the item type ids in the database on the transaction's connection,
					// using the current query rewriter.
					ItemTypesToDBIDs.initDatabase(connection, getQueryRewriter());
				}
			}
		);
	}

	private RepositoryRoot createRepoRoot(ContributorHandle admin) throws TeamRepositoryException {
		// The root item is built outside the transaction; only the createAuditable write runs
		// inside it.
		final RepositoryRoot repoRoot = primCreateRepositoryRoot(admin);
		getTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			@Override
			public Object run(IRepositoryDataMediator txMediator)
					throws TeamRepositoryException {
				txMediator.createAuditable(repoRoot);
				return null;
			}
		});
		return repoRoot;
	}

	private void initializePublicContext() throws TeamRepositoryException {
		getTransactionService().runInTransaction(false, new IRepositoryRunnable(){
				@Override
				public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
					IItemContextMediator itemContextMediator = (IItemContextMediator)txMediator;
					// Adds PUBLIC as a user of the PUBLIC context and maps the "_PUBLIC_CONTEXT"
					// name to that context.
					itemContextMediator.addUserToContext(IContext.PUBLIC, IContext.PUBLIC);
					itemContextMediator.addContextURLMapping("_PUBLIC_CONTEXT", IContext.PUBLIC);
					return null;
				}
			}
		);
	}

	protected Timestamp now() throws TeamRepositoryException {
		// All bootstrap items take their modified time from the time service rather than from the
		// local clock.
		return getService(ITimeService.class).getCurrentTimestamp();
	}

    /**
     * Builds the admin record with fixed ids. The record uses ContributorRecord.ADMIN_UUID while
     * its identity uses Contributor.ADMIN_UUID, and the admin is recorded as its own modifier.
     */
    private ContributorRecord primCreateAdmin() throws TeamRepositoryException {
        ContributorRecord admin = (ContributorRecord) IContributorRecord.ITEM_TYPE.createItem();
        admin.setName("ADMIN");
        admin.getUserIds().add(IContributorUserId.FACTORY.create("ADMIN"));
        admin.setEmailAddress("ADMIN");
        admin.setItemId(ContributorRecord.ADMIN_UUID);
        admin.setStateId(ContributorRecord.ADMIN_CURRENT_STATE_UUID);
        admin.getIdentities().add(IContributorIdentity.FACTORY.create(Contributor.ADMIN_UUID));
        ContributorHandle adminHandle = REPOSITORY_FACTORY.createContributorHandle();
        adminHandle.setItemId(Contributor.ADMIN_UUID);
        admin.setModifiedBy(adminHandle);
        admin.setModified(now());
        admin.setContextId(IContext.PUBLIC);
        // The helper ids and derived properties are fixed before the identity's state id is set to
        // Contributor.ADMIN_CURRENT_STATE_UUID.
        ItemEmfUtils.setIdOfAllHelpers(admin, false);
        admin.fixDerivedProperties();
		((ContributorIdentity)admin.getIdentities().get(0)).setStateId(Contributor.ADMIN_CURRENT_STATE_UUID);
		return admin;
    }

    /**
     * Mirrors primCreateAdmin with the GUEST constants; the guest is recorded as its own modifier,
     * not the admin.
     */
    private ContributorRecord primCreateGuest() throws TeamRepositoryException {
    	ContributorRecord guest = (ContributorRecord) IContributorRecord.ITEM_TYPE.createItem();
        guest.setName("GUEST");
        guest.getUserIds().add(IContributorUserId.FACTORY.create("GUEST"));
        guest.setEmailAddress("GUEST");
        guest.setItemId(ContributorRecord.GUEST_UUID);
        guest.setStateId(ContributorRecord.GUEST_CURRENT_STATE_UUID);
        guest.getIdentities().add(IContributorIdentity.FACTORY.create(Contributor.GUEST_UUID));
        ContributorHandle guestHandle =  REPOSITORY_FACTORY.createContributorHandle();
        guestHandle.setItemId(Contributor.GUEST_UUID);
        guest.setModifiedBy(guestHandle);
        guest.setModified(now());
        guest.setContextId(IContext.PUBLIC);
        ItemEmfUtils.setIdOfAllHelpers(guest,false);
        guest.fixDerivedProperties();
		((ContributorIdentity)guest.getIdentities().get(0)).setStateId(Contributor.GUEST_CURRENT_STATE_UUID);
		return guest;
    }

    /**
     * Unlike the contributors, the root gets fresh random item and state ids, and it is flagged as
     * requiring a reset.
     */
    private RepositoryRoot primCreateRepositoryRoot(ContributorHandle admin) throws TeamRepositoryException {
        RepositoryRoot root = (RepositoryRoot) IRepositoryRoot.ITEM_TYPE.createItem();
        root.setName(REPO);
        root.setItemId(UUID.generate());
        root.setStateId(UUID.generate());
        root.setWorkingCopy(false);
        root.setModifiedBy(admin);
        root.setModified(now());
        root.setResetRequired(true);
        root.setContextId(IContext.PUBLIC);
        return root;
    }

    private ContributorHandle createAdminUser() throws TeamRepositoryException {
    	final ContributorRecord admin = primCreateAdmin();
    	getTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			@Override
			public Object run(IRepositoryDataMediator txMediator)
					throws TeamRepositoryException {
				txMediator.createAuditable(admin);
				return null;
			}
		});
    	// The handle is built from the identity's id, so it carries Contributor.ADMIN_UUID and a
    	// null state id.
    	return  (ContributorHandle) Contributor.ITEM_TYPE.createItemHandle(((IContributorIdentity)admin.getIdentities().get(0)).getId(),null);
    }

    private ContributorHandle createGuestUser() throws TeamRepositoryException {
    	final ContributorRecord guest = primCreateGuest();
    	getTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			@Override
			public Object run(IRepositoryDataMediator txMediator)
					throws TeamRepositoryException {
				txMediator.createAuditable(guest);
				return null;
			}
		});
        // As with the admin, the handle uses the identity's id, Contributor.GUEST_UUID, and no
        // state id.
        return (ContributorHandle) Contributor.ITEM_TYPE.createItemHandle(((IContributorIdentity)guest.getIdentities().get(0)).getId(),null);
    }

    /**
     * Returns at once, while the refresh runs on its own thread. The latch reaches zero after the
     * refresh either succeeds or throws a TeamRepositoryException, and in the second case the
     * exception is stored on the latch for the waiter.
     */
    protected CountDownLatch refreshDatabaseState() {
		final CountDownLatchWithThrowable latch = new CountDownLatchWithThrowable(1);
		// The service is looked up on the calling thread, before the worker thread starts.
		final IDatabaseStateService databaseStateService = getDatabaseStateService();
		Thread thread = ThreadHelper.createThread(new Runnable() {
			@Override
			public void run() {
				try {
					databaseStateService.refreshState();
				} catch (TeamRepositoryException e) {
					latch.setException(e);
				}
				latch.countDown();
			}}, DB_STATE_REFRESH, null);
		thread.start();
		return latch;
	}

	protected IDatabaseStateService getDatabaseStateService() {
		return getService(IDatabaseStateService.class);
	}

	protected IInternalPrimitiveTransactionService getTransactionService() throws TeamRepositoryException {
		return getService(IInternalPrimitiveTransactionService.class);
	}

	/**
	 * Marks schema creation as started on the passed connection.
	 * @param txConnection
	 * @throws TeamRepositoryException
	 */
	protected void markSchemaCreationStarted(Connection txConnection)
			throws TeamRepositoryException {
		// The flag false marks the operation as started on the caller's connection, inside the
		// caller's transaction.
		getPersistentMappingService().setDatabaseOperationInProgress(txConnection, getProvider(),
				"Create Schema in Progress", false);
	}

	/**
	 * Marks schema creation as complete in a separate transaction.
	 * @throws TeamRepositoryException
	 */
	protected void markSchemaCreationComplete() throws TeamRepositoryException {
		// Runs in a new transaction, taking the connection and provider from that transaction's
		// mediator, and passes true for the same operation name used at start.
		getTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			@Override
			public Object run(IRepositoryDataMediator txMediator)
					throws TeamRepositoryException {
				RdbRepositoryDataMediator mediator = (RdbRepositoryDataMediator) txMediator;
				Connection connection = mediator.getTxConnection();
				IDbProvider provider = mediator.getProvider();
				getPersistentMappingService().setDatabaseOperationInProgress(connection, provider,
						"Create Schema in Progress", true);
				return null;
			}});
	}

	protected Collection<String> getTablesInSchema(ISchema schema,
			Connection connection) throws TeamRepositoryException {
		Collection<String> tableNames = null;
		String schemaName = schema.getName();
		try {
			// In single-schema mode, a logical schema other than the physical one has its table
			// names taken from the mapping service's table map. Otherwise the database is queried
			// directly.
			if (getProvider().useSingleSchema() &&
					!schemaName.equalsIgnoreCase(getProvider().getSingleSchemaName())) {
				tableNames = getPersistentMappingService().getTablesMapForSchema(schemaName).values();
			} else {
				tableNames = getProvider().tablesInSchema(connection, schemaName);
			}
		} catch (SQLException e) {
			String msg = NLS.bind(FAILED_TO_FIND_TABLES_MSG, schema.getName());
			// SQL failures surface as a MappingException that names the schema.
			throw new MappingException(msg, e);
		}
		return tableNames;
	}

	protected void updateConfigAwareMarker() throws TeamRepositoryException {
		// The marker is written only on a configuration-aware server; otherwise nothing is stored,
		// and an existing value is left as it is.
		if (SimpleServerDescription.INSTANCE.isConfigurationAware()) {
			getTransactionService().runExclusive(new ConnectionRunnable(){

				@Override
				protected void run(Connection txConnection)
						throws TeamRepositoryException {
					RepositoryQueryRewriter rewriter = getQueryRewriter();
					rewriter.addSchema(getPersistentMappingService().getSchema());
					RepoProperties props = new RepoProperties(rewriter, txConnection);
					props.put(REPO_PROPERTY_CONFIG_AWARE_DATABASE, "true");   //$NON-NLS-1$
				}});
		}
	}

	protected boolean isConfigAwareMarkerPresent() throws TeamRepositoryException {
		return getTransactionService().runExclusive(new ConnectionRunnable<Boolean>(){
			@Override
			protected Boolean runWithResult(Connection txConnection)
					throws TeamRepositoryException {
				RepositoryQueryRewriter rewriter = getQueryRewriter();
				rewriter.addSchema(getPersistentMappingService().getSchema());
				RepoProperties props = new RepoProperties(rewriter, txConnection);
				// An absent property defaults to "false". The comparison is case-sensitive, so
				// only the exact string "true" counts as present.
				String value = props.get(REPO_PROPERTY_CONFIG_AWARE_DATABASE, "false");   //$NON-NLS-1$
				return "true".equals(value);		//$NON-NLS-1$
			}}
		);
	}
}
