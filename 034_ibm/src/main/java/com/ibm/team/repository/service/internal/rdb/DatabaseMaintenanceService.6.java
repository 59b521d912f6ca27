package com.ibm.team.repository.service.internal.rdb;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.internal.util.VersionStringComparator;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.ServerVersionRecord;
import com.ibm.team.repository.common.model.query.BaseServerVersionRecordQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.events.MigrationEventDispatcher;
import com.ibm.team.repository.migration.internal.impl.IMigrationHandler;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IColumn;
import com.ibm.team.repository.service.db.provider.IIndex;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.db.provider.ITable;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.MapElement;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;

public class DatabaseMaintenanceService extends AbstractDatabaseService implements IDatabaseMaintenanceService {

    static final String ERROR_SOURCE_DATABASE_IS_TOO_OLD=
        Messages.getServerString("DatabaseMaintenanceService.errorSourceDatabseIsTooOld"); //$NON-NLS-1$

    static final String ILLEGAL_MODEL_EVOLUTION_ATTRIB_REMOVED_MSG =
        Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionAttribRemoved"); //$NON-NLS-1$

    static final String ILLEGAL_MODEL_EVOLUTION_DETECTED_MSG =
        Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionDetected"); //$NON-NLS-1$

    static final String ILLEGAL_MODEL_EVOLUTION_MAY_NOT_BECOME_CONFIGURATION_UNAWARE =
        Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionMayNotBecomeConfigurationUnaware"); //$NON-NLS-1$

    static final String ILLEGAL_MODEL_EVOLUTION_MAY_NOT_MAKE_ATTRIB_UNIQUE =
        Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionMayNotMakeAttribUnique"); //$NON-NLS-1$

    static final String ILLEGAL_MODEL_EVOLUTION_MODEL_WENT_BACKWARDS_MSG =
        Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionModelWentBackwards"); //$NON-NLS-1$

    static final String ILLEGAL_MODEL_EVOLUTION_TABLE_REMOVED_MSG =
        Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionTableRemoved"); //$NON-NLS-1$

    static final String VTABLE_ITEMS_SKIPPED =
        Messages.getServerString("DatabaseMaintenanceService.versionTableItemsSkipped"); //$NON-NLS-1$

    /**
     * Logs go under the AbstractDatabaseService name with a ".modelEvolution" suffix, so model
     * evolution errors form their own log category.
     */
    private static Log modelEvolutionLogger = LogFactory.getLog(AbstractDatabaseService.class.getName() + ".modelEvolution"); //$NON-NLS-1$

    /**
     * Tracks the progress of moving version table rows for a particular {@link ItemType}.
     */
    private static class ItemTypeProgress {

        private ItemType itemType;

        private long startTime;

        private final int totalRowsToMove;

        private int lastReportedProgress = 0;

        private int totalCompleted = 0;

        private int totalSkipped = 0;

        /**
         * startTime is taken at construction, so the logged throughput covers the whole move of
         * this type. The counters start at zero, and a positive totalSkipped adds a log line after
         * the move.
         */
        public ItemTypeProgress(ItemType itemType, int totalRowsToMove) {
            super();
            this.itemType = itemType;
            startTime = System.currentTimeMillis();
            this.totalRowsToMove = totalRowsToMove;
        }
    }

    private void moveVersionRows(final Connection txConnection,
                                 final Map<EClass, VersionTableMigrationData> migrationDataCache,
                                 final Map<IMigrationHandler, Map<Object, UUID>> premappedConfigurationCache,
                                 final List<EClass> eClasses,
                                 final ITable newVersionTable,
                                 final boolean isSimple,
                                 final List<IItemType> newConfigAwareTypes) throws TeamRepositoryException {

        // This is a HashMap, so packages are processed in no set order. Classes inside a package
        // keep the order of eClasses.
        Map<String, List<EClass>> sortedEClassesByPackageUri = new HashMap<String, List<EClass>>();

        // group eclasses by package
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
            String ePkg = packageEntry.getKey();
            // A SQLException is wrapped and rethrown, which ends the whole move. Later classes and
            // packages are then not processed, and the end event and cache cleanup for the current
            // class are not sent.
            try {
                for (EClass eClass : packageEntry.getValue()) {
                    VersionTableMigrationData data = getVersionTableMigrationData(eClass, migrationDataCache);

                    ItemType itemType = ItemUtil.itemTypeFor(eClass);
                    int totalRowsToMove = getRowDataCountForEClass(txConnection, eClass);
                    // Begin and end events are fired for every class, including those with zero
                    // rows, so listeners see each type once.
                    MigrationEventDispatcher.INSTANCE.fireBeginMoveVersionRowEvent(itemType.getName(), totalRowsToMove);
                    // Progress tracking, the row move, the skipped-row log and the handler's
                    // per-type cleanup happen only when there are rows to move.
                    if(totalRowsToMove > 0) {
                        ItemTypeProgress progressData = new ItemTypeProgress(itemType, totalRowsToMove);
                        doMoveVersionRows(txConnection, eClass, newVersionTable, data, premappedConfigurationCache, progressData, newConfigAwareTypes, isSimple);
                        logThroughput(progressData);
                        if(progressData.totalSkipped > 0) {
                            MigrationEventDispatcher.INSTANCE.logExtraInfo(NLS.bind(VTABLE_ITEMS_SKIPPED, Integer.valueOf(progressData.totalSkipped)));
                        }
                        if(data.migrationHandler != null) {
                            // done with the handler, clean up its data cache
                            data.migrationHandler.cleanupMigrationDataCacheForType(itemType);
                        }
                    }
                    MigrationEventDispatcher.INSTANCE.fireEndMoveVersionRowEvent();
                }
                // done with all the eClasses in this package, let the handler clean up the cache
                IMigrationHandler migrationHandler = getDispatcher().getMigrationHandler(ePkg);
                if(migrationHandler != null) {
                    // done with this package's handler, clean up its data cache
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
        // One migration data object exists per EClass. It is created on first use and reused by
        // later calls that share the same cache.
        if (!migrationDataCache.containsKey(eClass)) {
            migrationDataCache.put(eClass, new VersionTableMigrationData(eClass));
        }
        return migrationDataCache.get(eClass);
    }

    /**
     * Returns the default value literal string for the given structural
     * feature type.  Returns null if no default literal is provided.
     *
     * @param structuralFeature to consult for the default value literal
     * @return the default literal string.
     */
    private String getDefaultValueString(EStructuralFeature structuralFeature) {
        // A declared literal takes precedence over the default value object, which is rendered
        // with toString. The result is null when neither exists.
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

    protected ModelUpdateData analyzeModelEvolutions(Connection connection, EPackage[] allPackages) throws TeamRepositoryException {
        // This check throws at once instead of collecting an error. No other evolution is analysed
        // when a database marked config-aware meets a server that is not config-aware.
        checkForIllegalEvolutionAwayFromConfigAware();
        ModelUpdateData updates = new ModelUpdateData();

        Map<String, String> packageURIToSchemaName = getInstalledPackages(connection, updates);

        for (EPackage aPackage : allPackages) {
            String packageURI = aPackage.getNsURI();
            // Packages without a schema row skip evolution analysis, since the database has
            // nothing to compare them against. They get a new server version record with a null
            // old version instead.
            if (packageURIToSchemaName.containsKey(packageURI)) {
                findModelEvolutions(updates, aPackage, connection);
            } else {
                updates.addUninstalledPackageURI(packageURI);

                updates.addNewServerVersionRecord(packageURI);

                updates.addNullOldVersionRecord(packageURI);
            }
        }

        // Errors from all packages are gathered first, so every problem is logged before one
        // generic exception is thrown.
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
     * Returns a map of all package URIs to schema names for all
     * schemas that are in the database.
     *
     * @param txConnection database connection
     * @param updates to cache any schemas that have no package URI
     * @return map of package URI to schema name for all schemas installed.
     */
    private Map<String, String> getInstalledPackages(Connection txConnection, ModelUpdateData updates) throws TeamRepositoryException {
        IPersistentMappingService mappingService = getPersistentMappingService();
        Schema masterSchema = mappingService.getSchema();

        Map<String, String> packageURIToSchema = new HashMap<String, String>(20);

        try {
            // Names in braces are logical names that RepositoryQueryRewriter turns into physical
            // ones. Rows come in descending ORDER, so when two rows share a package URI the later
            // put wins. The map keeps the schema with the lowest ORDER: rows with ORDER 5 and 2
            // for one URI leave the schema from the row with 2.
            String query = String.format(Locale.ENGLISH,
                    "SELECT {SCHEMA_NAME}, {PACKAGE_URI} FROM {%s} WHERE NOT {SCHEMA_NAME} = ? ORDER BY {ORDER} DESC", //$NON-NLS-1$
                    getQualifiedLogicalPackageMap(masterSchema));

            RepositoryQueryRewriter queryRewriter = new RepositoryQueryRewriter(masterSchema);
            // The query is rewritten to physical names before it is prepared.
            final PreparedStatement statement = txConnection.prepareStatement(queryRewriter.rewriteQuery(query));
            try {
                // The master schema's own row is excluded, so it never appears as an installed
                // package.
                statement.setString(1, masterSchema.getDbName());
                ResultSet set = statement.executeQuery();
                try {
                    while (set.next()) {
                        String schema = set.getString(1);
                        String packageURI = set.getString(2);
                        // Rows without a package URI are contributed schemas. They are recorded in
                        // updates and kept out of the returned map, so they never count as
                        // installed packages.
                        if(packageURI == null) {
                            updates.addContributedSchema(schema);
                            continue;
                        }
                        // A later row with the same URI replaces an earlier one, which is why the
                        // ORDER BY above matters.
                        packageURIToSchema.put(packageURI, schema);
                    }
                }  finally {
                    set.close();
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(e);
        }

        return packageURIToSchema;
    }

    /**
     * The result is the logical schema name and logical table name joined by a dot. The package
     * map query places it inside braces for the rewriter to resolve.
     */
    protected String getQualifiedLogicalPackageMap(Schema schema) {
        Table packageMapTable = schema.getTable("PACKAGE_MAP"); //$NON-NLS-1$
        String packageMapTableLogicalName = packageMapTable.getLogicalName();
        return schema.getLogicalName() + "." + packageMapTableLogicalName; //$NON-NLS-1$
    }

    /**
     * Enumerate the model to find evolutions.
     *
     * @param updates data object
     * @param aPackage for which to find evolutions
     * @param connection to the database
     */
    private void findModelEvolutions(ModelUpdateData updates, EPackage aPackage, Connection connection)
            throws TeamRepositoryException {

        // The order is: table removal check, version increment, indexes, then each class's tables
        // and collections.
        ISchema schema = getSchema(aPackage.getNsURI());

        verifyNoTablesRemoved(updates, schema, connection, aPackage);

        detectModelIncrement(updates, aPackage, connection);
        findIndexEvolutionsForSchema(updates, aPackage, connection);

        for (EClassifier eClassifier : aPackage.getEClassifiers()) {
            if (eClassifier instanceof EClass) {
                EClass aClass = (EClass)eClassifier;
                findModelEvolutionsForEClass(updates, aClass, aPackage, connection);
            }
        }
    }

    private void verifyNoTablesRemoved(ModelUpdateData updates, ISchema schema, Connection connection, EPackage aPackage) {
        Collection<String> tableNames = null;
        try {
            tableNames = getTablesInSchema(schema, connection);
        } catch (TeamRepositoryException e) {
            // A failure to list tables is recorded as an error rather than thrown. Analysis of the
            // remaining packages goes on, and the final error check reports it.
            updates.addErrorMessage(e.getMessage());
            return;
        }
        for(String tableName : tableNames) {
            boolean found = false;
            for (ITable table : schema.getTables()) {
                // Database table names are matched to model table names ignoring case.
                if(tableName.equalsIgnoreCase(table.getName())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // The contributor table in the repository package is exempt from the removal
                // error.
                if (!(aPackage.getNsURI().equals("com.ibm.team.repository") && tableName.equals( //$NON-NLS-1$
                        getMappingService().getTableMapForEClass(RepositoryPackage.eINSTANCE.getContributor()).getDbName()))) {
                    String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_TABLE_REMOVED_MSG, tableName, new Object[] { schema.getName() });
                    updates.addErrorMessage(msg);
                }
            }
        }
    }

    /**
     * Detects if the model version string has incremented for the supplied
     * {@link EPackage} as compared to the server version record in the database.
     * An increment is recorded in the updates data object; a model version that
     * went backwards is reported as an error.
     *
     * @param updates data object
     * @param pkg package to check for a model version increment.
     * @param conn to the database
     */
    private void detectModelIncrement(ModelUpdateData updates, EPackage pkg,
            Connection conn) throws TeamRepositoryException {

        String modelVersionString = getComponentService().getModelVersion(pkg);
        String uri = pkg.getNsURI();
        ServerVersionRecord svr = getServerVersionRecord(uri, conn);
        if (svr != null) {
            String dbVersionString = svr.getVerticalVersion();
            int comparison = new VersionStringComparator().compare(modelVersionString, dbVersionString);
            // A positive result means the running model is newer: the stored version is checked
            // for age and an update is recorded. A negative result is an error, and equal versions
            // need nothing.
            if (comparison > 0) {
                // Model evolution detected!
                verifyDbVersionIsNotTooOld(uri, dbVersionString);

                updates.addServerVersionRecordUpdate(uri, modelVersionString, dbVersionString);
            } else if (comparison < 0) {
                String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_MODEL_WENT_BACKWARDS_MSG, uri, new Object [] {dbVersionString, modelVersionString});
                updates.addErrorMessage(msg);
            }
        } else {
            // Without a record the package is treated like an uninstalled one: a new record is
            // added with a null old version.
            updates.addNewServerVersionRecord(uri);

            updates.addNullOldVersionRecord(uri);
        }
    }

    /**
     * Returns the {@link ServerVersionRecord} from persistent storage
     * for the supplied model package URI.  Returns null if there is no
     * {@link ServerVersionRecord} for the supplied model package URI.
     *
     * @param packageId of the package for which we want the server version record
     * @param conn to the database
     * @return the svr or null if there isn't one
     * @throws TeamRepositoryException on error
     */
    private ServerVersionRecord getServerVersionRecord(String packageId, Connection conn) throws TeamRepositoryException {
        // Every record is fetched and scanned by vertical id, and the first match wins. An empty
        // list skips the fetch entirely.
        List<UUID> serverVersionRecordIDs = getServerVersionRecordIDs();

        if (serverVersionRecordIDs.size() > 0) {
            UUID[] itemHandles = serverVersionRecordIDs.toArray(new UUID[serverVersionRecordIDs.size()]);
            Item[] items = getSVRMediatorService().fetchMultipleCurrents(conn, itemHandles, null);
            for (Item item : items) {
                ServerVersionRecord svr = (ServerVersionRecord) item;
                if (packageId.equals(svr.getVerticalId())) {
                   return svr;
                }
            }
            return null; // didn't find it
        }
        else {
            return null;  // none found in database.
        }
    }

    /**
     * Returns the complete set of server version record itemIds from the database.
     * @return the complete set of server version record itemIds from the database
     * @throws TeamRepositoryException on error
     */
    private List<UUID> getServerVersionRecordIDs() throws TeamRepositoryException {
        IItemQuery allServerVersionRecordsQuery = createAllServerVersionRecordsQuery();
        IItemQueryResult aResult = getQueryService().queryItems(allServerVersionRecordsQuery, IServerQueryService.EMPTY_PARAMETERS);

        try {
            List<UUID> serverVersionRecordIDs = new ArrayList<UUID>(100);
            while (aResult.hasNext()) {
                serverVersionRecordIDs.add(aResult.nextHandle().getItemId());
            }
            return serverVersionRecordIDs;
        } finally {
            // The result is closed even if reading a handle fails.
            aResult.close();
        }
    }

    private IItemQuery createAllServerVersionRecordsQuery() {
        BaseServerVersionRecordQueryModel.ServerVersionRecordQueryModel serverVersionRecordQueryModel = BaseServerVersionRecordQueryModel.ServerVersionRecordQueryModel.ROOT;
        IItemQuery allServerVersionRecordsQuery = (IItemQuery)IItemQuery.FACTORY
                .newInstance(serverVersionRecordQueryModel);
        return allServerVersionRecordsQuery;
    }

    /**
     * Verifies that the supplied package URI's version string is not
     * too old to support.  If it is too old, throw a {@link TeamRepositoryException}.
     *
     * @param uri of the package
     * @param dbVersionString version of the package in the database
     * @throws TeamRepositoryException if the database version is too old
     */
    private void verifyDbVersionIsNotTooOld(String uri, String dbVersionString) throws TeamRepositoryException {

        // Only the repository package has a minimum version. Other packages are never rejected for
        // age.
        if (!"com.ibm.team.repository".equals(uri)) { //$NON-NLS-1$
            return;
        }

        // The stored version for this package must be a plain integer. Any other string raises
        // NumberFormatException, which is not wrapped in TeamRepositoryException.
        Integer dbVersion = Integer.valueOf(dbVersionString);

        // oldest supported db model version
        int MAGIC_NUMBER = 28;
        // Versions below 28 are rejected and 28 itself is accepted: "27" throws, "28" passes.
        if (dbVersion.intValue() < MAGIC_NUMBER) {
            String message = ERROR_SOURCE_DATABASE_IS_TOO_OLD;
            throw new TeamRepositoryException(message);
        }
    }
    /**
     * Report indexes that need to be created. The index information is added
     * to the updates data object.
     *
     * @param updates data object
     * @param aPackage to check for indexes
     * @param connection to database
     * @throws TeamRepositoryException on error
     */
    private void findIndexEvolutionsForSchema(ModelUpdateData updates, EPackage aPackage, Connection connection) throws TeamRepositoryException {
        for (EClassifier eClassifier : aPackage.getEClassifiers()) {
            if (eClassifier instanceof EClass) {
                EClass aClass = (EClass)eClassifier;
                findIndexEvolutionsForEClass(updates, aClass, connection);
            }
        }
    }

    /**
     * Report indexes that need to be created. The index information is added
     * to the updates data object.
     *
     * @param updates data object
     * @param aClass to check for indexes
     * @param connection to the database
     * @throws TeamRepositoryException on error
     */
    private void findIndexEvolutionsForEClass(ModelUpdateData updates, EClass aClass, Connection connection) throws TeamRepositoryException {

        // The contributor class is never examined for index changes.
        if (isContributorClass(aClass)) {
            return;
        }

        ItemTableMap classMap = getMappingService().getTableMapForEClass(aClass);
        // Classes with no table map have no table and no indexes to compare.
        if(classMap == null) {
            return;
        }

        Table table = classMap.getTable();

        for (Iterator iterator = table.getIndices().iterator(); iterator.hasNext();) {
            IIndex index = (IIndex) iterator.next();

            // A missing index is only queued for creation, and its uniqueness is not compared.
            if (!getProvider().doesIndexExist(index, connection)) {
                updates.addUpdatedIndex(index);
                continue;
            }

            boolean modelIndexIsUnique = index.isUnique();
            boolean dbIndexIsUnique = getProvider().isIndexUnique(index, connection);

            // An existing non-unique index is never made unique. This case becomes an error and
            // the index is left as it is.
            if (!dbIndexIsUnique && modelIndexIsUnique) {
                String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_MAY_NOT_MAKE_ATTRIB_UNIQUE, index.getName(), new Object[0]);
                updates.addErrorMessage(msg);
                continue;
            }

            // Turning a unique index into a non-unique one is applied right away during analysis,
            // not queued in updates. The drop comes first because the same IIndex, and so the same
            // name, is added back.
            if (dbIndexIsUnique && !modelIndexIsUnique) {
                dropIndex(index);
                addIndex(index);
            }
        }
    }

    private boolean isContributorClass(EClass aClass) {
        if (aClass == RepositoryPackage.eINSTANCE.getContributor()) {
            return true;
        }

        return false;
    }

    /**
     * Enumerate model to find data evolutions. Evolutions are added to the
     * provided updates data object.
     *
     * @param updates data object
     * @param aClass to search for evolutions
     * @param aPackage to search for evolutions
     * @param connection to the database
     * @throws TeamRepositoryException on error
     */
    private void findModelEvolutionsForEClass(ModelUpdateData updates, EClass aClass, EPackage aPackage, Connection connection)
            throws TeamRepositoryException
    {
        ItemTableMap classMap = getMappingService().getTableMapForEClass(aClass);
        if(classMap == null) {
            return;
        }

        Table table = classMap.getTable();

        findTableEvolutions(updates, aPackage, table, aClass, connection);

        for (ChildTableMap eachMap : getItemTableMapChildren(classMap, aClass)) {
            // Only reference and helper collections are checked for evolution. Other child tables
            // are not.
            if(eachMap.isReferenceCollection() || eachMap.isHelperCollection()) {
                findCollectionEvolutions(updates, aClass, aPackage, eachMap, table, connection);
            }
        }

        // Config-aware changes are checked after the table and collection checks for this class.
        findEClassesMadeConfigAware(updates, aClass, classMap, connection);
    }

    /**
     * Examine a table for evolutions. If the table is missing, it will be added to the updates
     * data object. All evolutions to the table will be added to the updates data object as well.
     *
     * @param updates data object
     * @param aPackage to search for evolutions
     * @param table to search for evolutions
     * @param eClass mapped to the table
     * @param connection to the database
     * @return true if the table is missing
     * @throws TeamRepositoryException on error
     */
    private boolean findTableEvolutions(ModelUpdateData updates, EPackage aPackage, Table table, EClass eClass, Connection connection) throws TeamRepositoryException {
        // does the table exist?
        if( getProvider().doesTableExist(table, connection) ) {
            // For an existing table, removed columns are checked and added features are examined;
            // false is returned. True is returned only when the table is absent and queued as new.
            List<String> namesInDb = getProvider().getColumnNames(table, connection);

            verifyNoAttributesRemoved(updates, namesInDb, table, eClass);

            AbstractORMap tableMap = getMappingService().getTableMapForEClass(eClass);

            // look for attributes that have been added and create those
            for (EStructuralFeature feature : eClass.getEAllStructuralFeatures()) {
                // getEAllStructuralFeatures includes inherited features. These are skipped, so
                // only the declaring class examines them.
                if(!feature.getEContainingClass().equals(  eClass )) {
                    // skip super types
                    continue;
                }

                List<MapElement> mapElements = getMapsForFeature(feature, tableMap, false);
                for (MapElement mapElement : mapElements) {
                    findMapElementEvolutions(updates, aPackage, eClass, feature, connection, namesInDb, mapElement);
                }
            }
            return false;
        } else {
            // A missing table is checked against a model version increment and its declaration
            // before it is queued for creation.
            verifyModelHasIncremented(updates, aPackage);
            verifyNewTableDeclaration(updates, eClass, aPackage.getNsURI());
            updates.addNewTableForNewType(table, eClass);
            return true;
        }
    }

    /**
     * Examine the attributes on the table to verify none have been removed. If any
     * have been removed, an error message will be added to the updates data object.
     *
     * @param updates data object to check
     * @param namesInDb existing column names in the database
     * @param table to check
     * @param eClass to check against
     */
    private void verifyNoAttributesRemoved(ModelUpdateData updates, List<String> namesInDb, Table table, EClass eClass) {
        // The contributor class is exempt from the removed-column check.
        if (isContributorClass(eClass)) {
            return;
        }

        List<String> namesInModel = getColumnNamesFromModel(table);

        for (String nameInDb : namesInDb) {
            // Column names must match exactly, and case counts here.
            if (!namesInModel.contains(nameInDb)) {
                String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_ATTRIB_REMOVED_MSG, nameInDb, new Object[] { eClass.getName() });
                updates.addErrorMessage(msg);
            }
        }
    }

    /**
     * Get all the names of the attributes (columns) in the table
     *
     * @param table to search
     * @return the column names
     */
    private List<String> getColumnNamesFromModel(ITable table) {
        // The list is presized to the column count, since exactly one name is added per column.
        List<String> columnNames = new ArrayList<String>(table.getColumns().size());

        for (IColumn col : table.getColumns()) {
            columnNames.add(col.getName());
        }

        return columnNames;
    }

    /**
     * Get the map elements for a structural feature, if there are any.
     *
     * @param feature from which to get the maps
     * @param tableMap to use for lookup
     * @param lookingForMv passed on to select the kind of maps returned
     * @return the list of maps or an empty list.
     * @throws TeamRepositoryException
     */
    private List<MapElement> getMapsForFeature(EStructuralFeature feature, AbstractORMap tableMap, boolean lookingForMv)
           throws TeamRepositoryException {
        FeatureMap featureMap = tableMap.getFeatureMap(feature);
        // With no feature map the result is an empty list, so callers loop zero times.
        if (featureMap == null)
            return Collections.emptyList();
        return getMapsForFeatureMap(featureMap, lookingForMv);
    }

}
