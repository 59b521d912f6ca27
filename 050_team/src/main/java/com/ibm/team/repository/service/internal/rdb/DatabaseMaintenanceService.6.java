package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.internal.util.VersionStringComparator;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.ServerVersionRecord;
import com.ibm.team.repository.common.model.query.BaseServerVersionRecordQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.events.MigrationEventDispatcher;
import com.ibm.team.repository.migration.internal.impl.IMigrationHandler;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.db.provider.ITable;
import com.ibm.team.repository.service.internal.UniqueTimestampProvider;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;
import com.ibm.team.repository.service.internal.vvc.PLEEnablementCache;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Component;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.vvc.IPLEEnablementCacheProvider;
import com.ibm.team.repository.service.vvc.model.IComponent;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;

@ServiceName("Database Maintenance Service")
@ServiceDescription("A service used for maintaining an existing Repository database. This is an internal service used for system administration; it is not intended to be consumed by applications (clients). Provides <link>repository:com.ibm.team.repository.service.internal.rdb.IDatabaseMaintenanceService</link>. See also the abstract class it is based on: <link>repository:com.ibm.team.repository.service.internal.rdb.AbstractDatabaseService</link>. See also <link>repository:com.ibm.team.repository.service.internal.rdb.DatabaseCreationService</link>.")
@Comment("A service used for maintaining an existing Repository database.")
@Visibility("internal")
public class DatabaseMaintenanceService extends AbstractDatabaseService implements IDatabaseMaintenanceService {
    static final String ERROR_SOURCE_DATABASE_IS_TOO_OLD = Messages.getServerString("DatabaseMaintenanceService.errorSourceDatabseIsTooOld");
    static final String ILLEGAL_MODEL_EVOLUTION_DETECTED_MSG = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionDetected");
    static final String ILLEGAL_MODEL_EVOLUTION_MAY_NOT_BECOME_CONFIGURATION_UNAWARE = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionMayNotBecomeConfigurationUnaware");
    static final String ILLEGAL_MODEL_EVOLUTION_MODEL_WENT_BACKWARDS_MSG = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionModelWentBackwards");
    static final String ILLEGAL_MODEL_EVOLUTION_TABLE_REMOVED_MSG = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionTableRemoved");
    static final String VTABLE_ITEMS_SKIPPED = Messages.getServerString("DatabaseMaintenanceService.versionTableItemsSkipped");

    private static JazzLog logger = JazzLog.getLog(DatabaseMaintenanceService.class);
    private static JazzLog skippedItemsLogger = JazzLog.getLog("VTableSkippedItemsLogger");
    private static Log modelEvolutionLogger = LogFactory.getLog(AbstractDatabaseService.class.getName() + ".modelEvolution"); //$NON-NLS-1$

    private static class ItemTypeProgress {
        private ItemType itemType;
        private long startTime;
        private final int totalRowsToMove;
        private int lastReportedProgress = 0;
        private int totalCompleted = 0;
        private int totalSkipped = 0;

        public ItemTypeProgress(ItemType itemType, int totalRowsToMove) {
            this.itemType = itemType;
            startTime = System.currentTimeMillis();
            this.totalRowsToMove = totalRowsToMove;
        }
    }


    private List<IManagedItem> components = new ArrayList<IManagedItem>(25);

    /**
     * The configuration itself lives in the public context, while its context field points at the
     * given project area. The new component is also kept in the components list.
     */
    private IConfiguration createConfig(UUID contextId) {
        // Create configuration
        IConfiguration config = (IConfiguration) IConfiguration.ITEM_TYPE.createItem();
        config.setName("Unnamed configuration created during migration - 1");
        config.setContextId(IContext.PUBLIC);
        UUID itemId = UUID.generate();
        ((ItemHandle) config).setItemId(itemId);

        ((Configuration) config).setContext(contextId);
        ((Configuration) config).setCreationTime(UniqueTimestampProvider.INSTANCE.getNextTimestampForKey(config.getItemId()));
        // Create component
        IComponent component = (IComponent) IComponent.ITEM_TYPE.createItem();
        component.setContextId(IContext.PUBLIC);
        component.setId(getLocation(component));
        ((Component) component).setProjectAreaId(contextId);
        components.add(component);

        // Add both to configuration
        ((Configuration) config).setId(getLocation(config));
        ((Configuration) config).setComponent(component);
        // Every configuration made here is registered as disabled in the PLE enablement cache.
        getPLEEnablementCache().addDisabledConfiguration(config);
        return config;
    }

    private PLEEnablementCache getPLEEnablementCache() {
    	return getService(IPLEEnablementCacheProvider.class).getPLEEnablementCache();
    }

    /**
     * Never returns null or empty. If the public URI root or the location can't be computed, a
     * fresh random UUID string is used instead. That keeps ids distinct, but they don't resolve to
     * anything.
     */
    private String getLocation(IItem item) {
        try {
            String repositoryURI = getBaseServerDescriptionService().getPublicUriRoot();
            String location = Location.itemLocation(item, repositoryURI).toString();
            if (location != null && location.length() != 0) {
                return location;
            } else {
                logger.debug("Empty location for component = " + item + ", repository URI = " + repositoryURI);
                // we won't have a meaningful location
                return UUID.generate().getUuidValue();
            }
        } catch (Exception e) {
            logger.debug("Error computing location of " + item, e);
            // we won't have a meaningful location
            return UUID.generate().getUuidValue();
        }
    }

    /**
     * Resolves the context for one configuration-aware item. A premapped id wins; otherwise the
     * handler computes it. A null return means the item is skipped and migration goes on with the
     * other rows.
     */
    private UUID getContextId(
            String itemId,
            VersionTableMigrationData data,
            Map<IMigrationHandler, Map<Object,UUID>> premappedConfigurationCache,
            Object pivotData)
    throws TeamRepositoryException {
        // check for premapped configuration id
        UUID itemUUID = UUID.valueOf(itemId);
        UUID premappedId;
        // Premapping is only consulted when there is pivot data and a handler. Without pivot data
        // the premapped map is never loaded, even if a handler exists.
        if (pivotData != null && data.migrationHandler != null) {
            Map<Object,UUID> premappedConfigs = premappedConfigurationCache.get(data.migrationHandler);
            // Each handler's premapped contexts are loaded only once, on first use, and kept in
            // the caller's cache for all later rows. The begin/end events bracket only that first
            // load.
            if (premappedConfigs == null) {
                MigrationEventDispatcher.INSTANCE.fireBeginLoadPremappedConfigurationsEvent(data.migrationHandler.getNamespaceURI());
                premappedConfigs = data.migrationHandler.getPremappedContextsForConfigurationAwareItems();
                MigrationEventDispatcher.INSTANCE.fireEndLoadPremappedConfigurationsEvent(data.migrationHandler.getNamespaceURI());
                premappedConfigurationCache.put(data.migrationHandler, premappedConfigs);
            }
            premappedId = premappedConfigs.get(pivotData);
        } else {
            premappedId = null;
        }

        if (premappedId != null) {
            return premappedId;
        }
        ItemType type = ItemUtil.itemTypeFor(data.eClass);

        // A missing handler is checked only after the premapped lookup, because items can still be
        // resolved through premapping without one.
        if (data.migrationHandler == null) {
            return noConfigurationFound("No migration handler found for item " + itemId
                                        + " of type " + type.getNamespaceURI() + "/" + type.getName());
        }

        ItemHandle itemHandle = ItemUtil.createItemHandle(type, itemUUID, null);
        UUID computedContextId = data.migrationHandler.getContextIdForConfigurationAwareItem(itemHandle, pivotData);

        if (computedContextId == null) {
            return noConfigurationFound("Migration handler did not return any context id for item " + itemId
                                        + " of type " + type.getNamespaceURI() + "/" + type.getName());
        }
        return computedContextId;
    }

    /**
     * Always returns null so callers can return its result directly. The message goes to the
     * separate skipped-items log, not the main logger.
     */
    private UUID noConfigurationFound(String message) throws TeamRepositoryException {
        skippedItemsLogger.info(message);
        // the item is skipped and the other rows are processed
        return null;
    }

    private void moveVersionRows(
            Connection txConnection,
            Map<EClass, VersionTableMigrationData> migrationDataCache,
            Map<IMigrationHandler, Map<Object, UUID>> premappedConfigurationCache,
            List<EClass> eClasses,
            final ITable newVersionTable,
            final boolean isSimple,
            final List<IItemType> newConfigAwareTypes
    ) throws TeamRepositoryException {
        // Classes are grouped by package URI so a package's migration cache is cleaned only after
        // all of its classes are moved. Packages are visited in HashMap order, which is
        // unspecified.
        Map<String, List<EClass>> sortedEClassesByPackageUri = new HashMap<String, List<EClass>>();
        for (EClass eClass : eClasses) {
            EPackage ePackage = eClass.getEPackage();
            String packageURI = ePackage.getNsURI();
            List<EClass> eClasses4pkg = sortedEClassesByPackageUri.get(packageURI);
            if (eClasses4pkg == null) {
                eClasses4pkg = new ArrayList<EClass>();
                sortedEClassesByPackageUri.put(packageURI, eClasses4pkg);
            }
            eClasses4pkg.add(eClass);
        }

        for (Map.Entry<String, List<EClass>> packageEntry : sortedEClassesByPackageUri.entrySet()) {
            String ePkg = (String) packageEntry.getKey();
            try {
                for (EClass eClass : packageEntry.getValue()) {
                    VersionTableMigrationData data = getVersionTableMigrationData(eClass, migrationDataCache);

                    // skip empty tables
                    ItemType itemType = ItemUtil.itemTypeFor(eClass);
                    // Begin and end events fire for every class, including ones with zero rows.
                    // Only the move itself, the throughput log and the per-type cleanup are
                    // skipped when the count is zero.
                    int totalRowsToMove = getRowDataCountForEClass(txConnection, eClass);

                    MigrationEventDispatcher.INSTANCE.fireBeginMoveVersionRowEvent(itemType.getName(), totalRowsToMove);

                    if (totalRowsToMove > 0) {
                        ItemTypeProgress progressData = new ItemTypeProgress(itemType, totalRowsToMove);
                        doMoveVersionRows(txConnection, eClass, newVersionTable, data, premappedConfigurationCache, progressData, newConfigAwareTypes, isSimple);

                        logThroughput(progressData);
                        // Rows whose context couldn't be resolved are counted as skipped. They are
                        // reported once per type here, after the move.
                        if (progressData.totalSkipped > 0) {
                            MigrationEventDispatcher.INSTANCE.logExtraInfo(NLS.bind(VTABLE_ITEMS_SKIPPED,
                                                                                    Integer.valueOf(progressData.totalSkipped), new Object[0]));
                        }

                        if (data.migrationHandler != null) {
                            data.migrationHandler.cleanupMigrationDataCacheForType(itemType);
                        }
                    }

                    MigrationEventDispatcher.INSTANCE.fireEndMoveVersionRowEvent();
                }

                // Clean up the migration data cache
                IMigrationHandler migrationHandler = getDispatcher().getMigrationHandler(ePkg);
                if (migrationHandler != null) {
                    migrationHandler.cleanupMigrationDataCacheForPackage(ePkg);
                }
            } catch (SQLException e) {
                throw TeamRepositoryExceptionHelper.wrapException(e);
            }
        }
    }

    private VersionTableMigrationData getVersionTableMigrationData(EClass eClass,
            Map<EClass, VersionTableMigrationData> migrationDataCache)
            throws TeamRepositoryException {
       // Builds migration data once per EClass and reuses it from the cache afterwards.
       if (!migrationDataCache.containsKey(eClass)) {
           migrationDataCache.put(eClass, new VersionTableMigrationData(eClass));
       }
       return migrationDataCache.get(eClass);
   }

    private String getDefaultValueString(EStructuralFeature structuralFeature) {
        // The declared literal is preferred over the computed default object. Null means the
        // feature has neither.
        String defaultLiteral = structuralFeature.getDefaultValueLiteral();
        if (defaultLiteral != null) {
            return defaultLiteral;
        }

        Object defaultObject = structuralFeature.getDefaultValue();
        if (defaultObject != null) {
            return defaultObject.toString();
        }
        return null;
    }

    /*
     * Analyses the evolutions needed by the system
     * @param allPackages All EPackages of the system. This may contain packages which will not produce any changes to the existing system.
     */
    protected ModelUpdateData analyzeModelEvolutions(Connection connection, EPackage[] allPackages, boolean findUpdatesOnly, boolean skipColumnNarrowing) throws TeamRepositoryException {
        // This runs before any package is inspected. Once the config-aware marker is present, a
        // server that is not configuration aware is rejected outright.
        checkForIllegalEvolutionAwayFromConfigAware();

        ModelUpdateData updates = new ModelUpdateData();
        Map<String, String> packageURIToSchemaName = getInstalledPackages(connection, updates);
        for (EPackage aPackage : allPackages) {
            String packageURI = aPackage.getNsURI();

            // Packages with no row in the package map are treated as new installs. They get a new
            // version record with a null old version instead of evolution analysis.
            if (packageURIToSchemaName.containsKey(packageURI)) {
                 //update the type definitions
                findModelEvolutions(updates, aPackage, connection, findUpdatesOnly, skipColumnNarrowing);
            } else {
                //insert new Server Version Record (it will have a null Old Version)
                updates.addUninstalledPackageURI(packageURI);
                updates.addNewServerVersionRecord(packageURI);
                updates.addNullOldVersionRecord(packageURI);
            }
        }
        // Errors from all packages are collected first, so every problem is logged before the
        // single exception is thrown.
        if (updates.didErrorOccur()) {
            for (String errorMessage : updates.getErrorMessages()) {
                modelEvolutionLogger.error(errorMessage);
            }

            throw new TeamRepositoryException(ILLEGAL_MODEL_EVOLUTION_DETECTED_MSG);
        }

        return updates;
    }

    private void checkForIllegalEvolutionAwayFromConfigAware() throws TeamRepositoryException {
        if (isConfigAwareMarkerPresent() && !SimpleServerDescription.INSTANCE.isConfigurationAware()) {
            modelEvolutionLogger.error(ILLEGAL_MODEL_EVOLUTION_MAY_NOT_BECOME_CONFIGURATION_UNAWARE);
            throw new TeamRepositoryException(ILLEGAL_MODEL_EVOLUTION_DETECTED_MSG);
        }
    }

    /**
     * Retrieves the package URIs of all installed Bundles. Schemas without a
     * package URI are recorded as contributed schemas in the update data.
     *
     * @param txConnection The connection to look for the data
     * @param updates the update data to be updated
     * @return A mapping between the PackageURI and the Schema name
     * @throws TeamRepositoryException
     */
    private Map<String, String> getInstalledPackages(Connection txConnection, ModelUpdateData updates) throws TeamRepositoryException {
        IPersistentMappingService mappingService = getPersistentMappingService();
        Schema masterSchema = mappingService.getSchema();
        Map<String, String> packageURIToSchema = new HashMap<String, String>(20);
        try {
            // The master schema's own row is excluded. Rows come back by ORDER descending, so if a
            // package URI appears twice, the row with the lower ORDER is put last and wins.
            String query =  String.format(Locale.ENGLISH, "SELECT {SCHEMA_NAME}, {PACKAGE_URI} FROM {%s} WHERE NOT {SCHEMA_NAME} = ? ORDER BY {ORDER} DESC", getQualifiedLogicalPackageMap(masterSchema));
            RepositoryQueryRewriter queryRewriter = new RepositoryQueryRewriter(masterSchema);
            PreparedStatement statement = txConnection.prepareStatement(queryRewriter.rewriteQuery(query));
            try {
                statement.setString(1, masterSchema.getDbName());
                ResultSet set = statement.executeQuery();
                try {
                    while (set.next()) {
                        String schema = set.getString(1);
                        String packageURI = set.getString(2);

                        // A row with no package URI is a contributed schema. It is recorded in the
                        // update data and left out of the returned map.
                        if (packageURI == null) {
                            updates.addContributedSchema(schema);
                        } else {
                            packageURIToSchema.put(packageURI, schema);
                        }
                    }
                    return packageURIToSchema;
                } finally {
                    set.close();
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(e);
        }
    }

    protected String getQualifiedLogicalPackageMap(Schema schema) {
        Table pacakgeMapTable = schema.getTable("PACKAGE_MAP");
        String packageMapTableLogicalName = pacakgeMapTable.getLogicalName();
        return schema.getLogicalName() + "." + packageMapTableLogicalName;
    }

    /**
     * The steps run in this order: drop the primary key, drop any index matching it, then recreate
     * the key. Between each step comes a commit through commitToClearDropIfNecessary. Nothing
     * happens when the table doesn't exist.
     */
    private void fixupPrimaryKeys(Table table, Connection connection) throws TeamRepositoryException {
        if (getProvider().doesTableExist(table, connection)) {
            getProvider().dropPrimaryKey(table, connection);
            commitToClearDropIfNecessary(connection);
            doDropIndexSameAsPrimaryKey(table, table.getSchema().getName(), connection);
            commitToClearDropIfNecessary(connection);
            getProvider().setPrimaryKey(table, connection);
            commitToClearDropIfNecessary(connection);
        }
    }

    private void findModelEvolutions(ModelUpdateData updates, EPackage aPackage, Connection connection, boolean findUpdatesOnly, boolean skipColumnNarrowing) throws TeamRepositoryException {
        ISchema schema = getSchema(aPackage.getNsURI());

        // Table removal and version checks add error messages rather than throwing. Later checks
        // still run, so all problems for the package are gathered.
        verifyNoTablesRemoved(updates, schema, connection, aPackage);
        detectModelIncrement(updates, aPackage, connection);
        findIndexEvolutionsForSchema(updates, aPackage, connection);

        for (EClassifier eClassifier : aPackage.getEClassifiers()) {
            if (eClassifier instanceof EClass) {
                EClass aClass = (EClass) eClassifier;
                findModelEvolutionsForEClass(updates, aClass, aPackage, connection, findUpdatesOnly, skipColumnNarrowing);
            }
        }
    }

    /**
     * Check that no tables have been removed from a model package.
     *
     * Every table present in the model's schema in the database that is no
     * longer part of the model adds an error message to the update data.
     *
     * @param updates the update data to be updated
     * @param schema the model's schema descriptor
     * @param connection
     * @param aPackage the model package
     */
    private void verifyNoTablesRemoved(ModelUpdateData updates, ISchema schema, Connection connection, EPackage aPackage) {
        Collection<String> tableNames = null;
        try {
            // If the database tables can't be listed, that is recorded as one error, and no
            // per-table check is done for this package.
            tableNames = getTablesInSchema(schema, connection);
        } catch (TeamRepositoryException e) {
            updates.addErrorMessage(e.getMessage());
            return;
        }
        for (String tableName : tableNames) {
            boolean found = false;
            for (ITable table : schema.getTables()) {
                // Database table names are matched to model tables ignoring case.
                if (tableName.equalsIgnoreCase(table.getName())) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                // The Contributor table of the repository package may be missing without an error
                if (!(aPackage.getNsURI().equals("com.ibm.team.repository") &&
                      tableName.equals(getMappingService().getTableMapForEClass(RepositoryPackage.eINSTANCE.getContributor()).getDbName()))) {
                    String msg = NLS
                            .bind(
                                    ILLEGAL_MODEL_EVOLUTION_TABLE_REMOVED_MSG,
                                    tableName, new Object[] { schema.getName() });
                    updates.addErrorMessage(msg);
                }
            }
        }
    }

    private void detectModelIncrement(ModelUpdateData updates, EPackage pkg,
            Connection conn) throws TeamRepositoryException {

        final String modelVersionString = getComponentService().getModelVersion(pkg);

        // sanity check the version number against the current record in the DB. When the model version is greater,
        // add a version record update to the updates collection. If the DB version is greater than the model
        // version, add a specific message saying we can't go backwards.
        final String uri = pkg.getNsURI();
        final ServerVersionRecord svr = getServerVersionRecord(uri, conn);

        if (svr != null) {
            final String dbVersionString = svr.getVerticalVersion();

            // Equal versions add nothing. A higher model version records an update from the db
            // version. A lower one is an error, because the model may not go backwards.
            final int comparison = new VersionStringComparator().compare(modelVersionString, dbVersionString);
            if (comparison > 0) {
                // The too-old check runs only on upgrades, before the update is recorded, so a
                // rejected database gets no version record update.
                verifyDbVersionIsNotTooOld(uri, dbVersionString); //Check that the db model is not to old. i.e. the Minimum supported
                updates.addServerVersionRecordUpdate(uri, modelVersionString, dbVersionString);
            } else if (comparison < 0) {
                String msg = NLS.bind(
                    ILLEGAL_MODEL_EVOLUTION_MODEL_WENT_BACKWARDS_MSG,
                    uri, new Object[] { dbVersionString, modelVersionString });
                updates.addErrorMessage(msg);
            }
        } else {
            // no server version record exists
            updates.addNewServerVersionRecord(uri);
            updates.addNullOldVersionRecord(uri);
        }
    }

    /**
     * Gets the current Server Version Record for a specific package (identified by its namespace)
     */
    private ServerVersionRecord getServerVersionRecord(String packageId, Connection conn) throws TeamRepositoryException {


        // Every server version record is fetched and searched on each call. Null is returned when
        // none match the package id or none exist.
        List<UUID> serverVersionRecordIDs = getServerVersionRecordIDs();

        if (serverVersionRecordIDs.size() > 0) {
            // fetch Server Version Records by their IDs
            UUID[] itemHandles = (UUID[]) serverVersionRecordIDs.toArray(new UUID[serverVersionRecordIDs.size()]);
            // Matching is on the vertical id, the package namespace URI.
            Item[] items = getSVRMediatorService().fetchMultipleCurrents(conn, itemHandles, null);

            for (Item item : items) {
                ServerVersionRecord svr = (ServerVersionRecord) item;
                if (packageId.equals(svr.getVerticalId())) {
                    return svr;
                }
            }
        }

        return null;
    }

    private List<UUID> getServerVersionRecordIDs() throws TeamRepositoryException {
        // Build a query to find all IDs for Server Version Records
        IItemQuery allServerVersionRecordsQuery = createAllServerVersionRecordsQuery();
        IItemQueryResult aResult = getQueryService().queryItems( allServerVersionRecordsQuery, IServerQueryService.EMPTY_PARAMETERS);
        try {
            List<UUID> serverVersionRecordIDs = new ArrayList<UUID>(100); //The list of IDs will have all server version records of all bundles when new bundles are installed
            while (aResult.hasNext()) {
                serverVersionRecordIDs.add(aResult.nextHandle().getItemId());
            }
            return serverVersionRecordIDs;
        } finally {
            aResult.close();
        }
    }

    /**
     * Builds a query to find all Server Version Records
     *
     * @return a query for this service
     */
    private IItemQuery createAllServerVersionRecordsQuery()
    {
        BaseServerVersionRecordQueryModel.ServerVersionRecordQueryModel serverVersionRecordQueryModel = BaseServerVersionRecordQueryModel.ServerVersionRecordQueryModel.ROOT;
        IItemQuery allServerVersionRecordsQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(serverVersionRecordQueryModel);
        return allServerVersionRecordsQuery;
    }

    private void verifyDbVersionIsNotTooOld(String uri, String dbVersionString)
            throws TeamRepositoryException {
        // Only the repository package has a minimum version. Other packages always pass.
        if (!"com.ibm.team.repository".equals(uri)) {
            return;
        }

        // The db version must be a plain integer; otherwise Integer.valueOf throws
        // NumberFormatException. For example, "27" is rejected and "28" passes.
        Integer dbVersion = Integer.valueOf(dbVersionString);
        //The minimum supported DB version is 28
        if (dbVersion < 28) {
            String message = ERROR_SOURCE_DATABASE_IS_TOO_OLD;
            throw new TeamRepositoryException(message);
        }
    }

}
