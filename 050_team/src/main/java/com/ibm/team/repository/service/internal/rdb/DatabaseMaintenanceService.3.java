package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.events.MigrationEventDispatcher;
import com.ibm.team.repository.migration.internal.impl.IMigrationHandler;
import com.ibm.team.repository.migration.internal.stats.AddTablesStats;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IIndex;
import com.ibm.team.repository.service.db.provider.ITable;
import com.ibm.team.repository.service.db.provider.internal.DbProviderInfo;
import com.ibm.team.repository.service.internal.IComponentMetadataProvider;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Index;
import com.ibm.team.repository.service.internal.rdbmodel.RdbFactory;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;

@ServiceDescription("A service used for maintaining an existing Repository database. This is an internal service used for system administration; it is not intended to be consumed by applications (clients). Provides <link>repository:com.ibm.team.repository.service.internal.rdb.IDatabaseMaintenanceService</link>. See also the abstract class it is based on: <link>repository:com.ibm.team.repository.service.internal.rdb.AbstractDatabaseService</link>. See also <link>repository:com.ibm.team.repository.service.internal.rdb.DatabaseCreationService</link>.")
@Comment("A service used for maintaining an existing Repository database.")
@ServiceName("Database Maintenance Service")
@Visibility("internal")
public class DatabaseMaintenanceService extends AbstractDatabaseService implements IDatabaseMaintenanceService {

    /**
     * The components.
     */
    private List<IManagedItem> components = new ArrayList<IManagedItem>(25);
    /**
     * The map that stores a mapping of context->configuration pairs for each
     * component configuration.
     */
    private Map<UUID, IManagedItem> contextToConfigCache = new HashMap<UUID, IManagedItem>(25);
    
    static final String ADJUSTING_INDEXES_BEFORE_VT_MOVE = Messages.getServerString("DatabaseMaintenanceService.adjustingIndexesBeforeVtMove"); //$NON-NLS-1$
    static final String FAILED_TO_CREATE_TABLE_MSG = Messages.getServerString("DatabaseMaintenanceService.failedToCreateTable"); //$NON-NLS-1$
    static final String RESTORING_INDEXES_AFTER_VT_MOVE= Messages.getServerString("DatabaseMaintenanceService.restoringIndexesAfterVtMove"); //$NON-NLS-1$

    private static JazzLog throughputLogger= JazzLog.getLog("VTableThroughputLogger"); //$NON-NLS-1$
    /**
     * State data representing totals across all VTables being manipulated.
     */
    private TotalProgress totalProgressData;

    private static class ItemTypeProgress {
        private ItemType itemType;
        private long startTime;
        private final int totalRowsToMove;
        /**
         * 0 means no progress has been reported yet for this item type.
         */
        private int lastReportedProgress= 0; // no progress reported yet
        private int totalCompleted= 0;
        private int totalSkipped=0;

        public ItemTypeProgress(ItemType itemType, int totalRowsToMove) {
            this.itemType=itemType;
            this.startTime= System.currentTimeMillis();
            this.totalRowsToMove= totalRowsToMove;
        }
    }
    private static class TotalProgress {
        private long startTime;
        // logger only supports integers.
        private int totalCompleted = 0;
        private long throughputLastLogged = 0;
        public TotalProgress(){
            // Start and last-logged times share one instant, so the first logging interval counts
            // from construction.
            this.startTime = this.throughputLastLogged = System.currentTimeMillis();
        }
    };

    /**
     * A carrier class for data related to queryable properties found
     * in an EClass and its super classes.
     */
    private class VersionTableMigrationData {
        public final EClass eClass;
        public final IMigrationHandler migrationHandler;
        public final String[] pivotalFeature;
        /**
         * Initialize the migration data for the given eClass.
         * @param eClass The given eClass.
         * @throws TeamRepositoryException
         */
        public VersionTableMigrationData(EClass eClass) throws TeamRepositoryException {
            this.eClass = eClass;
            // For the given eClass, look for a migration handler.
            EPackage ePackage = eClass.getEPackage();
            String packageURI = ePackage.getNsURI();
            // The handler is looked up by the namespace URI of the class's package.
            this.migrationHandler = getDispatcher().getMigrationHandler(packageURI);
            // for the given eClass, look for any queryableProperty properties.
            // we will collect the features on any EClass that are annotated with queryableProperty.
            List<String[]> pivotalFeatures = ItemUtil.collectAcrossAllAttributes(eClass, new ItemUtil.EStructuralFeatureVisitor<String[]>() {
    			@Override
				public String[] visit(EStructuralFeature feature, List<EStructuralFeature> steps) {
					EAnnotation queryablePropertyAnnotation = feature.getEAnnotation("queryableProperty"); //$NON-NLS-1$
					if (queryablePropertyAnnotation != null) {
					    String configMemberParamNum = (String) queryablePropertyAnnotation.getDetails().get("configMembershipParameter"); //$NON-NLS-1$
					    // Any non-null value other than "false" (compared ignoring case) marks the
					    // feature as the configuration membership pivot.
					    if (configMemberParamNum != null && ! configMemberParamNum.equalsIgnoreCase(Boolean.FALSE.toString())) {
					        // The path lists the names of the features traversed, followed by the
					        // feature itself. For example, steps [a, b] and feature c give {"a",
					        // "b", "c"}.
					        String[] featurePath = new String[steps.size() + 1];
					        for(int i=0; i<steps.size(); i++) {
					            featurePath[i] = steps.get(i).getName();
					        }
					        featurePath[steps.size()] = feature.getName();
					        return featurePath;
					    }
					}
    				return null;
    			}
            });
            // At most one pivot feature per class is accepted. When there is none, pivotalFeature
            // stays null, and callers must not then ask getRowQuerySql for the pivot column.
            if (pivotalFeatures.size() > 1) {
                throw new TeamRepositoryException("Error processing " + eClass.getName() +  //$NON-NLS-1$
                        ":  More than one " + "configMembershipParameter" + " not yet supported."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } else if (pivotalFeatures.size() == 0) {
                pivotalFeature = null;
            } else {
                pivotalFeature = pivotalFeatures.get(0);
            }
        }
    }

    @Override
    public Collection<IManagedItem> createAndPopulateVersionTables(UpdateResults updateResults) throws TeamRepositoryException {
        // With nothing to create, no migration handlers are initialized and no exclusive
        // transaction is started.
        if (updateResults.newVersionTables.isEmpty()) {
            return Collections.emptyList();
        }
        initializeMigrationHandlers(getAllPackagesSorted(true), updateResults.oldVersions);
        // Creation runs before population within a single exclusive transaction, because
        // population inserts into the tables and indexes created first.
        getTransactionService().runExclusive(new ConnectionRunnable() {
            @Override
            protected void run(Connection txConnection) throws TeamRepositoryException {
                doCreateVersionTables(txConnection, updateResults);
                doPopulateVersionTables(txConnection, updateResults);
            }
        });
        // the configurations and components created while populating must be saved by the caller
        Collection<IManagedItem> configurationItemsToSave = new ArrayList<IManagedItem>(contextToConfigCache.values());
        // Configurations come first in the result, followed by components. Both are built up while
        // the rows are populated.
        configurationItemsToSave.addAll(components);
        return configurationItemsToSave;
    }

    private void doCreateVersionTables(Connection txConnection, UpdateResults updates) throws TeamRepositoryException {
        // Table-creation statistics are gathered through this listener for the migration events
        // that follow.
        MigrationEventDispatcher.INSTANCE.addRepositoryImportExportListener(AddTablesStats.INSTANCE);
        Iterator<IDatabaseMaintenanceService.TablesAndEClasses> newVersionTableIterator = updates.newVersionTables.iterator();
        while (newVersionTableIterator.hasNext()) {
            IDatabaseMaintenanceService.TablesAndEClasses newVersionTableInfo = newVersionTableIterator.next();
            Table newVersionTable = newVersionTableInfo.classMap.getVersionTable();
            try {
                // Any SQLException from creating the table or its clustered indexes is wrapped
                // with the table name.
                internalCreateTable(newVersionTable, txConnection);
                // only clustered indexes are created before the rows are moved, unless all are delayed
                for (Iterator<?> iterator = newVersionTable.getIndices().iterator(); iterator.hasNext();) {
                    IIndex index = (IIndex) iterator.next();
                    // Clustered indexes are built while the table is still empty, because they
                    // order the rows that are inserted. With the delay property set, every index,
                    // clustered ones included, waits until population is finished.
                    if (indexIsClustered(index) && !shouldDelayAllVersionTableIndexes()
                            && !getProvider().doesIndexExist(index, txConnection)) {
                        addIndex(index);
                    }
                }
            } catch (SQLException e) {
                String msg = NLS.bind(FAILED_TO_CREATE_TABLE_MSG, newVersionTable.getName(), new Object[0]);
                throw TeamRepositoryExceptionHelper.wrapException(msg, e);
            }
            // The table is registered in the table map even when it already existed, because the
            // existence checks above cover only the indexes.
            addToTableMap(newVersionTable, txConnection);
            ItemTableMap queryableTableMap = newVersionTableInfo.classMap;
            Table queryableTable = queryableTableMap.getTable();
            boolean newTable = updates.newTables.contains(queryableTable);
            Set<Table> tablesRequiringIndexes = doUpdateQueryableTable(newVersionTableInfo.classMap, newTable,
                    updates.newColumns, txConnection);
            // Tables needing indexes are accumulated in the shared results, so the caller can
            // index them after this method returns.
            for (Table tableRequiringIndex : tablesRequiringIndexes) {
                updates.tablesRequiringIndexes.add(tableRequiringIndex);
            }
        }
    }

    private void doPopulateVersionTables(Connection txConnection, UpdateResults updates) throws TeamRepositoryException {
        Iterator<IDatabaseMaintenanceService.TablesAndEClasses> newVersionTableIterator = updates.newVersionTables.iterator();
        Map<EClass, VersionTableMigrationData> migrationDataCache = new HashMap<EClass, VersionTableMigrationData>();
        totalProgressData = new TotalProgress();
        // With this system property set, the ITEM_STATES primary key is dropped for the bulk move
        // and restored after it. The commit makes the drop take effect before rows are moved.
        if (shouldDropPrimaryKeyIndexDuringVersionTablePopulation()) {
            MigrationEventDispatcher.INSTANCE.logExtraInfo(ADJUSTING_INDEXES_BEFORE_VT_MOVE);
            Table itemStatesTable = getItemStatesTable();
            getProvider().dropPrimaryKeyIndex(itemStatesTable.getSchema().getName(), itemStatesTable.getName(),
                    itemStatesTable.getPrimaryKey().getName(), txConnection);
            commitToClearDropIfNecessary(txConnection);
        }
        Table configIdJoinTable = null;
        try {
            configIdJoinTable = createTemporaryConfigIdJoinTable(txConnection);
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(e);
        }
        Map<IMigrationHandler, Map<Object, UUID>> premappedConfigurationCache = new HashMap<IMigrationHandler, Map<Object, UUID>>();
        // All new config-aware item types are collected before any rows move, so that each move
        // sees the full set, including types whose tables come later in the iteration.
        List<IItemType> newConfigAwareTypes = new LinkedList<IItemType>();
        for (IDatabaseMaintenanceService.TablesAndEClasses c : updates.newVersionTables) {
            for (EClass ec : c.eClasses) {
                newConfigAwareTypes.add(ItemUtil.itemTypeFor(ec));
            }
        }
        while (newVersionTableIterator.hasNext()) {
            IDatabaseMaintenanceService.TablesAndEClasses newVersionTableInfo = newVersionTableIterator.next();
            ITable newVersionTable = newVersionTableInfo.classMap.getVersionTable();
            moveVersionRows(txConnection, migrationDataCache, premappedConfigurationCache, newVersionTableInfo.eClasses,
                    newVersionTable, newVersionTableInfo.isSimple, newConfigAwareTypes);
            // add the indexes that were not created with the table
            for (IIndex index : newVersionTable.getIndices()) {
                // Precedence is (clustered and not delayed) or already present. The first case was
                // created before the move in doCreateVersionTables, so only the remaining indexes
                // are added here, after the rows are in place.
                if (indexIsClustered(index) && !shouldDelayAllVersionTableIndexes()
                        || getProvider().doesIndexExist(index, txConnection)) {
                    continue;
                }
                addIndex(index);
            }
        }
        // The join table is needed only while the version tables are populated. It is dropped and
        // unregistered once all of them are done.
        if (configIdJoinTable != null) {
            getProvider().dropTable(configIdJoinTable, txConnection);
            removeFromTableMap(configIdJoinTable, txConnection);
        }
        // This mirrors the drop above. It rebuilds the ITEM_STATES primary key once every version
        // table is populated.
        if (shouldDropPrimaryKeyIndexDuringVersionTablePopulation()) {
            MigrationEventDispatcher.INSTANCE.logExtraInfo(RESTORING_INDEXES_AFTER_VT_MOVE);
            Table itemStatesTable = getItemStatesTable();
            getProvider().setPrimaryKey(itemStatesTable, txConnection);
            commitToClearDropIfNecessary(txConnection);
        }
    }

    /**
     * Create the temporary table that maps context ids (KEY_COL) to
     * configuration ids (VAL_COL).
     */
    private Table createTemporaryConfigIdJoinTable(Connection txConnection) throws SQLException, TeamRepositoryException {
        // This is the scratch table that maps context ids to configuration ids during version
        // table population. Its db name "CIJT" must match the {JAZZ.CIJT} name used by the insert
        // in ensureConfigIdJoinTableIsPopulated.
        Table table = RdbFactory.eINSTANCE.createTable();
        Column keyCol = RdbFactory.eINSTANCE.createColumn();
        keyCol.setDbName("KEY_COL"); //$NON-NLS-1$
        keyCol.setLogicalName("KEY_COL"); //$NON-NLS-1$
        keyCol.setDbType("VARCHAR(250)"); //$NON-NLS-1$
        // KEY_COL is declared nullable. A distinct pivot value may be null.
        keyCol.setNullable(true);
        keyCol.setTable(table);
        Column valCol = RdbFactory.eINSTANCE.createColumn();
        valCol.setDbName("VAL_COL"); //$NON-NLS-1$
        valCol.setLogicalName("VAL_COL"); //$NON-NLS-1$
        valCol.setDbType("VARCHAR(250)"); //$NON-NLS-1$
        valCol.setTable(table);
        table.setDbName("CIJT"); //$NON-NLS-1$
        table.setLogicalName("CIJT"); //$NON-NLS-1$
        table.setSchema(getPersistentMappingService().getSchema());
        table.getColumns().add(keyCol);
        table.getColumns().add(valCol);
        internalCreateTable(table, txConnection);
        addToTableMap(table, txConnection);
        // This non-unique index on KEY_COL serves the per-row existence subquery in the insert.
        Index index = RdbFactory.eINSTANCE.createIndex();
        index.setDbName("CIJTI"); //$NON-NLS-1$
        index.setTable(table);
        index.getColumns().add(keyCol);
        index.setUnique(false);
        addIndex(index);
        return table;
    }

    private boolean shouldDropPrimaryKeyIndexDuringVersionTablePopulation() {
        // Boolean.getBoolean reads a JVM system property. It is true only for the value "true",
        // compared ignoring case.
        return Boolean.getBoolean("com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.dropItemStatesIndexDuringVtPopulation"); //$NON-NLS-1$
    }

    private Table getItemStatesTable() throws MappingException {
        IComponentMetadataProvider repoMetadataProvider = getComponentMetadataProviderManagerService()
                .getProviderForPackage("com.ibm.team.repository"); //$NON-NLS-1$
        // ITEM_STATES is looked up through the metadata provider of the core repository package.
        return repoMetadataProvider.getSchemaMap().getSchema().getTable("ITEM_STATES"); //$NON-NLS-1$
    }

    private boolean indexIsClustered(IIndex index) {
        // Only rdbmodel indexes carry a clustered flag. Any other IIndex counts as not clustered.
        if (!(index instanceof Index)) {
            return false;
        }
        return ((Index) index).isClustered();
    }

    private boolean shouldDelayAllVersionTableIndexes() {
        return Boolean.getBoolean("com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.delayAllVersionTableIndexes"); //$NON-NLS-1$
    }

    private void logThroughput(ItemTypeProgress itemProgressData) {
        String itemType = itemProgressData.itemType.getName();
        long itemTypeThroughput = getThroughput(itemProgressData.startTime, itemProgressData.totalCompleted);
        long overallThroughput = getThroughput(totalProgressData.startTime, totalProgressData.totalCompleted);
        // The columns are item type, its own rate, the overall rate, and the total rows moved so
        // far.
        throughputLogger.info(String.format("%-32s | %-10s | %-10s | %-10d", itemType, //$NON-NLS-1$
                itemTypeThroughput + " K/h", //$NON-NLS-1$
                overallThroughput + " K/h", //$NON-NLS-1$
                Integer.valueOf(totalProgressData.totalCompleted)));
        // This timestamp records when throughput was last written, for callers that decide when to
        // log again.
        totalProgressData.throughputLastLogged = System.currentTimeMillis();
    }

    /**
     * Return the throughput in thousands of rows per hour.
     */
    private long getThroughput(long startTime, int moved) {
        long vTableElapsed = System.currentTimeMillis() - startTime;
        if (vTableElapsed <= 0L) {
            vTableElapsed = 1L;
        }
        // Rows per millisecond times 3600 is thousands of rows per hour. For example, 5000 rows in
        // 60000 ms gives 5000 * 3600 / 60000 = 300 K/h. The elapsed time is clamped to at least 1
        // ms so a very fast first call cannot divide by zero.
        return moved * 3600L / vTableElapsed;
    }

    private static boolean isEClassSimple(EClass eClass) {
		// A class is simple when its instance class is a SimpleItem or a subtype of it.
		return SimpleItem.class.isAssignableFrom(eClass.getInstanceClass());
    }

    /**
     * Return the count of items of the given eClass in the repository.
     * @param txConnection the connection to the repository db.
     * @param eClass the eClass.
     * @return the number of current items of the given eClass.
     * @throws TeamRepositoryException
     * @throws SQLException 
     */
    private int getRowDataCountForEClass(Connection txConnection, EClass eClass) throws TeamRepositoryException, SQLException {
        // Only current items are counted, through the join with ITEM_CURRENTS, not every stored
        // state.
        String stmt =
    		  "select count(*) " //$NON-NLS-1$ 
    		+ "from {REPOSITORY.ITEM_TYPES A} " //$NON-NLS-1$ 
    		+ "join {REPOSITORY.ITEM_CURRENTS B} " //$NON-NLS-1$ 
    		+ "on {A.ITEM_UUID} = {B.ITEM_UUID} " //$NON-NLS-1$ 
    		+ "where {A.ITEM_TYPE_DBID} = ?"; //$NON-NLS-1$ 
        stmt= getQueryRewriter().rewriteQuery(stmt);
        PreparedStatement ps = txConnection.prepareStatement(stmt);
        try {
            ps.setInt(1, ItemTypesToDBIDs.INSTANCE.getDBID(eClass));
            ResultSet result = ps.executeQuery();
            try {
                // Exactly one row is expected from count(*). Both no row and more than one row are
                // reported as errors.
                if (result.next()) {
                    int tableSize = result.getInt(1);
                    if (! result.next()) {
                        return tableSize;
                    } else {
                        throw new TeamRepositoryException("Unexpected number of results"); //$NON-NLS-1$
                    }
                } else {
                    throw new TeamRepositoryException("Unexpected empty result"); //$NON-NLS-1$
                }
            }
            finally {
                result.close();
            }
        }
        finally {
            ps.close();
        }
    }

    /**
     * Get the string used to query the source queryable table.
     * @param data
     * @param includePivotColumnInResult
     * @param sortByItemId
     * @return
     * @throws TeamRepositoryException
     */
    private String getRowQuerySql(VersionTableMigrationData data, boolean includePivotColumnInResult, boolean sortByItemId) throws TeamRepositoryException {
        String pivotSelection = ""; //$NON-NLS-1$
        // The pivot column and the item id and modified columns are all resolved on the queryable
        // table mapped for the class.
        ItemTableMap tableMap = getMappingService().getTableMapForEClass(data.eClass);
        String queryableTableColumnName = getProvider().getQualifiedName(tableMap.getTable());
        String itemIdColumnName = tableMap.getTable().getColumnName("itemId"); //$NON-NLS-1$
        String modifiedColumnName = tableMap.getTable().getColumnName("modified"); //$NON-NLS-1$
        if (includePivotColumnInResult) {
            // Nested features are joined with '.' to form the logical column name, for example
            // "a.b.c".
            StringBuilder pivotalFeatureNameBuilder = new StringBuilder(data.pivotalFeature[0]);
            for(int i=1; i<data.pivotalFeature.length; i++) {
                pivotalFeatureNameBuilder.append('.').append(data.pivotalFeature[i]);
            }
            String pivotalFeatureName = pivotalFeatureNameBuilder.toString();
            String pivotColumnName;
            try {
                pivotColumnName = tableMap.getTable().getColumnName(pivotalFeatureName);
            } catch (IllegalArgumentException e) {
                // possible the columnName ends in ".itemId"
                pivotColumnName = tableMap.getTable().getColumnName(pivotalFeatureName + ".itemId"); //$NON-NLS-1$
            }
            pivotSelection = ", C." + pivotColumnName; //$NON-NLS-1$
        }

        StringBuilder sql= new StringBuilder();
            // Result columns are, in order: item UUID, state UUID, modified, and then the pivot
            // column when it is requested. Only current items of the bound item type are returned,
            // joined to their queryable-table row.
            sql.append("select {A.ITEM_UUID}, {B.STATE_UUID}, C.").append(modifiedColumnName).append(pivotSelection) //$NON-NLS-1$
            .append(" from {REPOSITORY.ITEM_TYPES A} join {REPOSITORY.ITEM_CURRENTS B} on {A.ITEM_UUID} = {B.ITEM_UUID} join ") //$NON-NLS-1$
            .append(queryableTableColumnName).append(" C on {B.ITEM_UUID} = C.").append(itemIdColumnName) //$NON-NLS-1$
            .append(" where {A.ITEM_TYPE_DBID} = ?"); //$NON-NLS-1$
        // Sorting in descending item UUID order is optional. It is only added when the caller
        // requests it.
        if(sortByItemId) {
            sql.append(" order by {A.ITEM_UUID} desc"); //$NON-NLS-1$
        }
        String sqlString = sql.toString();
        return getQueryRewriter().rewriteQuery(sqlString);
    }

    private boolean shouldPerformDeletesFromItemCurrents() {
        return Boolean.getBoolean("com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.deleteRowsFromItemCurrents"); //$NON-NLS-1$
    }

    /**
     * Return a sql string to insert a row in the given new version
     * table.
     */
    private String getInsertSql(ITable newVersionTable) {
        // The cast assumes the table comes from the rdbmodel mapping. The version tables built in
        // this class are such tables.
        Table table= (Table) newVersionTable;
        StringBuilder sb = new StringBuilder();
        // IS_CURRENT is fixed to 1, so every migrated row is marked current. The bind order is
        // ITEM_ID, STATE_ID, CONFIG_ID, CREATED.
        sb.append("insert into ").append(table.getQualifiedName()).append(" (").append //$NON-NLS-1$ //$NON-NLS-2$
        (table.findColumn("ITEM_ID").getName()).append(", ").append //$NON-NLS-1$ //$NON-NLS-2$
        (table.findColumn("STATE_ID").getName()).append(", ").append //$NON-NLS-1$ //$NON-NLS-2$
        (table.findColumn("CONFIG_ID").getName()).append(", ").append //$NON-NLS-1$ //$NON-NLS-2$
        (table.findColumn("IS_CURRENT").getName()).append(", ").append //$NON-NLS-1$ //$NON-NLS-2$
        (table.findColumn("CREATED").getName()).append(") values (?, ?, ?, 1, ?)"); //$NON-NLS-1$ //$NON-NLS-2$
        return sb.toString();
    }

    private int getBatchSize() {
        int batchSize = RepositoryServiceProperties.INSTANCE.getIntegerProperty("com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.insertVersionRowBatchSize", -1); //$NON-NLS-1$
        // -1 means the property is unset, so an explicit -1 behaves the same as no setting. SQL
        // Server then gets 1000 rows per batch, and other databases get 10000.
        if (batchSize == -1) {
            // if there is no batch size set, take a suggestion for the best
            // size from the database flavor.
            if ("sqlserver".equalsIgnoreCase(getProvider().getName())) { //$NON-NLS-1$
                batchSize = 1000;
            } else {
                batchSize = 10000;
            }
        }
        return batchSize;
    }

    /**
     * Populate the config id join table with a context id -> configuration id
     * row for each distinct pivot value of the given queryable table that is
     * not yet present.
     * @return always true.
     */
    private boolean ensureConfigIdJoinTableIsPopulated(Connection c, String queryableTableName, String pivotColumnName, Map<Object, UUID> premappedConfigs) throws SQLException, TeamRepositoryException {
        PreparedStatement selectPs=null;
        PreparedStatement insertPs=null;
            String selectSql = new StringBuilder().append("select distinct ").append(pivotColumnName) //$NON-NLS-1$
                .append(" from ").append(queryableTableName).toString(); //$NON-NLS-1$

            selectPs= c.prepareStatement(selectSql);
            try {
                String dummyTable = DbProviderInfo.CURRENT.getDummyTable();
                // Some databases need a dummy table to select constants from. Without one, the
                // statement selects the constants with no from clause.
                dummyTable=(dummyTable == null) ? "" : "from "+dummyTable; //$NON-NLS-1$ //$NON-NLS-2$
                String argument = getProvider().getArgumentWithCastIfNecessary("char(23)"); //$NON-NLS-1$

                // Parameters 1 and 2 are the key and value of the new row, and parameter 3 is the
                // key checked by the subquery. The row is inserted only when no row with that
                // KEY_COL exists yet, so rerunning this, or meeting a context id already mapped by
                // an earlier table, adds no duplicate.
                String insertSql = new StringBuilder().append("insert into {JAZZ.CIJT} select distinct "). //$NON-NLS-1$
                append(argument).append(", ").append(argument).append(" ").append(dummyTable). //$NON-NLS-1$ //$NON-NLS-2$
                append(" where (select count(*) from {JAZZ.CIJT} where KEY_COL=?) = 0"). //$NON-NLS-1$
                toString();

                insertSql = getQueryRewriter().rewriteQuery(insertSql);
                insertPs= c.prepareStatement(insertSql);
                try {
                    ResultSet rs= selectPs.executeQuery();
                    try {
                        while (rs.next()) {
                            String id= rs.getString(1);
                            UUID contextId = null;
                            //  Premapped ids can either be stored as Strings or as a UUID in the cache. Check both
                            try {
                                UUID uuid = UUID.valueOf(id);
                                contextId = premappedConfigs.get(uuid);
                            } catch (Exception e) {
                            }
                            if (contextId == null) { contextId = premappedConfigs.get(id); }
                            UUID configId = getConfigForContext(contextId);
                            insertPs.setString(1, id);
                            insertPs.setString(2, configId.getUuidValue());
                            insertPs.setString(3, id);
                            insertPs.executeUpdate();
                        }

                    } finally {
                        rs.close();
                    }
                } finally {
                    insertPs.close();
                }
            } finally {
                selectPs.close();
            }
        // The result is always true, and every failure surfaces as an exception instead.
        return true;
    }

    private static class SingleStatmentMoveJoinStep {
        public final Table table;
        public final Column join1;
        public final Column join2;
        public SingleStatmentMoveJoinStep(Table t, Column j1, Column j2) {
            this.table = t;
            this.join1 = j1;
            this.join2 = j2;
        }
    }
}
