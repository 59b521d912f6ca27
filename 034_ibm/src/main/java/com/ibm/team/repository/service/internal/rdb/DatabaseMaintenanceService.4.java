package com.ibm.team.repository.service.internal.rdb;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.events.MigrationEventDispatcher;
import com.ibm.team.repository.migration.internal.impl.IMigrationHandler;
import com.ibm.team.repository.migration.internal.impl.NewConfigAwareVersionRow;
import com.ibm.team.repository.migration.internal.service.SimpleItemStatesKeyConversionUtil;
import com.ibm.team.repository.service.db.provider.IColumn;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.db.provider.ITable;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.db.util.IQueryIterator;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Index;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

public class DatabaseMaintenanceService extends AbstractDatabaseService implements IDatabaseMaintenanceService {

    static final String COLLECTIONS_UPDATE = Messages.getServerString("DatabaseMaintenanceService.CollectionsUpdate"); //$NON-NLS-1$
    static final String SINGLE_STATEMENT_MOVE_FAILED = Messages.getServerString("DatabaseMaintenanceService.singleStatementMoveFailed"); //$NON-NLS-1$
    private static JazzLog logger = JazzLog.getLog(DatabaseMaintenanceService.class);

    private static final UUID CONFIGURATION_FOR_HOMELESS_ITEMS = UUID.valueOf("_h7hVUJgUEeSwFtifJn_cwg");

    /**
     * Start time and last throughput log time begin equal, so the first throughput interval is
     * measured from construction.
     */
    private static class TotalProgress {
        private long startTime;
        private int totalCompleted = 0;
        private long throughputLastLogged = 0;

        public TotalProgress() {
            startTime = throughputLastLogged = System.currentTimeMillis();
        }

    }
    private TotalProgress totalProgressData;

    private static class ItemTypeProgress {
        private ItemType itemType;
        private long startTime;
        /**
         * Fixed at construction. It is the total the per-type progress is measured against.
         */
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

    /**
     * One join hop used to find an item's configuration in the single-statement move.
     */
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

    /**
     * Builds the insert-select statement that moves all version rows of the data's item type in one go.
     *
     * @return the rewritten SQL, or <code>null</code> if not all configurations could be mapped
     */
    private String generateSingleStatementMoveVersionRowsSql(Connection c, Table newVersionTable, VersionTableMigrationData data, List<SingleStatmentMoveJoinStep> joinSteps, Map<IMigrationHandler, Map<Object, UUID>> premappedConfigurationCache)
            throws SQLException, TeamRepositoryException {
        ItemTableMap queryableTableMap = getMappingService().getTableMapForEClass(data.eClass);
        Table queryableTable = queryableTableMap.getTable();

        StringBuilder sb = new StringBuilder();
        sb.append("insert into ").append(newVersionTable.getQualifiedName()).append(" (").//$NON-NLS-1$//$NON-NLS-2$
                append(newVersionTable.getColumnName("ITEM_ID")).append(", ").//$NON-NLS-1$//$NON-NLS-2$
                append(newVersionTable.getColumnName("STATE_ID")).append(", ").//$NON-NLS-1$//$NON-NLS-2$
                append(newVersionTable.getColumnName("CONFIG_ID")).append(", ").//$NON-NLS-1$//$NON-NLS-2$
                append(newVersionTable.getColumnName("IS_CURRENT")).append(", ").//$NON-NLS-1$//$NON-NLS-2$
                append(newVersionTable.getColumnName("CREATED")).append(") select q.").//$NON-NLS-1$//$NON-NLS-2$
                append(queryableTable.getColumnName("itemId")).append(", q.").//$NON-NLS-1$//$NON-NLS-2$
                append(queryableTable.getColumnName("stateId")).append(", coalesce({J.VAL_COL}, '").//$NON-NLS-1$//$NON-NLS-2$
                append(CONFIGURATION_FOR_HOMELESS_ITEMS.getUuidValue()).append("'), 1, q.").//$NON-NLS-1$
                append(queryableTable.getColumnName("modified")).append(" from ").//$NON-NLS-1$//$NON-NLS-2$
                append(queryableTable.getQualifiedName()).append(" q ");//$NON-NLS-1$

        if (data.pivotalFeature != null) {
            // Feature path segments are joined with dots, e.g. {"a", "b"} gives "a.b". If the
            // table has no such column, "a.b.itemId" is tried instead.
            StringBuilder pivotalFeatureNameBuilder = new StringBuilder(data.pivotalFeature[0]);
            for (int i = 1; i < data.pivotalFeature.length; i++) {
                pivotalFeatureNameBuilder.append('.').append(data.pivotalFeature[i]);
            }
            String pivotalFeatureName = pivotalFeatureNameBuilder.toString();
            String pivotColumnName;
            try {
                pivotColumnName = queryableTableMap.getTable().getColumnName(pivotalFeatureName);
            } catch (IllegalArgumentException e) {
                // fall back to the item id column of the pivotal feature
                pivotColumnName = queryableTableMap.getTable().getColumnName(pivotalFeatureName + ".itemId"); //$NON-NLS-1$
            }

            Map<Object, UUID> premappedConfigs = premappedConfigurationCache.get(data.migrationHandler);
            // Premapped configurations are loaded at most once per migration handler and shared
            // through the cache across item types. The begin and end events bracket only an actual
            // load.
            if (premappedConfigs == null) {
                MigrationEventDispatcher.INSTANCE.fireBeginLoadPremappedConfigurationsEvent(data.migrationHandler.getNamespaceURI());
                premappedConfigs = data.migrationHandler.getPremappedContextsForConfigurationAwareItems();
                MigrationEventDispatcher.INSTANCE.fireEndLoadPremappedConfigurationsEvent(data.migrationHandler.getNamespaceURI());
                premappedConfigurationCache.put(data.migrationHandler, premappedConfigs);
            }

            if (joinSteps != null && !joinSteps.isEmpty()) {
                addJoinStepsToQuery(sb, joinSteps, pivotColumnName);
            }
            else {
                // Without join steps, the join table is filled from the pivot values. If any pivot
                // value has no configuration, nothing is generated and the caller falls back to
                // moving row by row.
                boolean allConfigIdsAccountedFor = ensureConfigIdJoinTableIsPopulated(c, queryableTable.getQualifiedName(), pivotColumnName, premappedConfigs);
                if (!allConfigIdsAccountedFor) {
                    return null; // skipping this data because there are contexts which are not accounted for
                }
                sb.append("left outer join {JAZZ.CIJT J} on q.").append(pivotColumnName).append(" = {J.KEY_COL}"); //$NON-NLS-1$//$NON-NLS-2$
            }
        } else {
            addJoinStepsToQuery(sb, joinSteps, queryableTable.getColumnName("itemId")); //$NON-NLS-1$
        }
        ColumnMap discrimCol = queryableTableMap.getInheritanceDiscriminatorColumn();
        // Several item types can share one queryable table, so rows are limited to this class's
        // DBID when the table has a discriminator column.
        if (discrimCol != null) {
            int dbid = ItemTypesToDBIDs.INSTANCE.getDBID(data.eClass);
            sb.append(" where ").append(discrimCol.getDbName()).append("=").append(dbid);//$NON-NLS-1$//$NON-NLS-2$

        }
        // The braced names in the statement are left for the query rewriter to resolve.
        return this.getQueryRewriter().rewriteQuery(sb.toString());

    }

    /**
     * Returns false only when some configuration could not be mapped. SQL failures propagate to
     * the caller instead of returning false.
     */
    private boolean doSingleStatementMoveVersionRows(Connection c, Table newVersionTable, VersionTableMigrationData data, Map<IMigrationHandler, Map<Object, UUID>> premappedConfigurationCache)
            throws SQLException, TeamRepositoryException {

        // Check if there are data driven steps to populate an item state row via query joins
        List<SingleStatmentMoveJoinStep> joinSteps = getSingleStatementMoveJoinStep(data.eClass, data.migrationHandler);

        String sql = generateSingleStatementMoveVersionRowsSql(c, newVersionTable, data, joinSteps, premappedConfigurationCache);
        if (sql == null) {
            return false; // couldn't find a config to be associated to items
        }
        // Logging is off only for the bulk insert. It is turned back on in the finally block even
        // when the insert fails, and after the commit when it succeeds.
        getProvider().disableLoggingOnCurrentTransaction(newVersionTable.getQualifiedName(), c);
        try {
            PreparedStatement ps = c.prepareStatement(sql);
            try {
                ps.executeUpdate();
            } finally {
                ps.close();
            }
            c.commit();
        } finally {
            getProvider().reenableLogging(newVersionTable.getQualifiedName(), c);
        }
        return true;
    }

    private void doMoveVersionRows(Connection txConnection, EClass eClass, ITable newVersionTable, final VersionTableMigrationData data, Map<IMigrationHandler, Map<Object, UUID>> premappedConfigurationCache,
            ItemTypeProgress progressData, List<IItemType> newConfigAwareTypes, boolean isSimple) throws TeamRepositoryException, SQLException {
        // Probing with an empty type list only tells whether the handler supplies a version row
        // iterator. The real iterator is requested later with the new config-aware types.
        boolean includePivotColumnInResult = data.pivotalFeature != null && (data.migrationHandler == null || (data.migrationHandler.getVersionRowIterator(txConnection, Collections.EMPTY_LIST) == null)); // we
        // only
        // select
        // the
        // pivotal
        // column
        // if
        // we
        // do
        // not
        // use
        // the
        // version
        // row
        // iterator

        // Attempt a single statement move unless the migration handler indicates otherwise
        boolean attemptSingleStatementMove = includePivotColumnInResult;
        // The order of these three updates matters. The skip check can only turn the move off, the
        // join-step check turns it back on even with no pivot column or a handler veto, and the
        // merge check below overrides both.
        attemptSingleStatementMove &= !shouldSkipSingleStatementMoveAttempt(eClass, data.migrationHandler);
        // Check if there are data driven steps to populate an item state row via query joins
        attemptSingleStatementMove |= !getSingleStatementMoveJoinStep(eClass, data.migrationHandler).isEmpty();
        // Skip the single statement move for simple items when the database doesn't support merge
        attemptSingleStatementMove &= !(isSimple && !SimpleItemStatesKeyConversionUtil.INSTANCE.isMergeSupportedByDb(getProvider()));
        if (attemptSingleStatementMove) {
            // The single-statement move needs the Table form of the new version table.
            boolean successfulSingleStatementMove = doSingleStatementMoveVersionRows(txConnection, (Table) newVersionTable, data, premappedConfigurationCache);
            if (successfulSingleStatementMove) {
                if (isSimple) {
                    SimpleItemStatesKeyConversionUtil.INSTANCE.fixItemStatesTable(txConnection, getProvider(), getQueryRewriter(), eClass);
                }
                return;
            }
            // A failed single-statement attempt is not fatal; the rows are then moved one at a
            // time below.
            MigrationEventDispatcher.INSTANCE.logExtraInfo(NLS.bind(SINGLE_STATEMENT_MOVE_FAILED, eClass.getName(), new Object[0]));
        }

        ItemType itemType = ItemUtil.itemTypeFor(eClass);
        boolean sortByItemId = data.migrationHandler != null && data.migrationHandler.shouldSortItemsToVersionTable(itemType);
        String rowQuerySql = getRowQuerySql(data, includePivotColumnInResult, sortByItemId);
        String insertSql = getInsertSql(newVersionTable);
        // When deletes from ITEM_CURRENTS are off, deletePS stays null and moveRow gets null.
        String deleteSql = shouldPerformDeletesFromItemCurrents() ? getQueryRewriter().rewriteQuery("delete from {REPOSITORY.ITEM_CURRENTS} where ITEM_UUID=?") : null; //$NON-NLS-1$
        String fixItemStatesSql = isSimple && !SimpleItemStatesKeyConversionUtil.INSTANCE.isMergeSupportedByDb(getProvider()) ? getQueryRewriter().rewriteQuery(
                "update {REPOSITORY.ITEM_STATES} set {KEY_UUID} = ? where {ITEM_UUID} = ?") : null; //$NON-NLS-1$
        int batchSize = getBatchSize();
        logger.debug("Batch size: " + batchSize);//$NON-NLS-1$
        int originalHoldability = txConnection.getHoldability();
        // Cursors must stay open across commits, because the row query's result set is read while
        // each batch is committed. The original holdability is restored in the finally block after
        // the last commit.
        txConnection.setHoldability(ResultSet.HOLD_CURSORS_OVER_COMMIT);
        PreparedStatement queryPS = null;
        PreparedStatement insertPS = null;
        PreparedStatement deletePS = null;
        PreparedStatement fixPS = null;
        try {
            insertPS = txConnection.prepareStatement(insertSql);
            deletePS = deleteSql == null ? null : txConnection.prepareStatement(deleteSql);
            fixPS = fixItemStatesSql == null ? null : txConnection.prepareStatement(fixItemStatesSql);

            final IQueryIterator<NewConfigAwareVersionRow> vri = data.migrationHandler == null ? null :
                data.migrationHandler.getVersionRowIterator(txConnection, newConfigAwareTypes);

            IDbProvider provider = getProvider();

            if (vri != null) {
                try {
                    NewConfigAwareVersionRow vr = vri.next();
                    Integer index = 0;
                    while (vr != null) {
                        logger.trace("Insert row into {0}: itemId={1}, stateId={2}, configId={3}, created={4}", new Object[] {((Table) newVersionTable).getQualifiedName(), vr.getItemId(), vr.getStateId(), vr.getConfigId(), vr.getCreated()}); //$NON-NLS-1$

                        index++;
                        moveRow(insertPS, deletePS, fixPS, vr.getConfigId(), vr.getItemId().getUuidValue(), vr.getStateId().getUuidValue(), vr.getCreated(), provider);
                        progressData.totalCompleted++;
                        this.totalProgressData.totalCompleted++;
                        // Commits after every batchSize rows, e.g. with 500 after rows 500, 1000,
                        // and so on. The remainder is flushed after the loop.
                        if (index % batchSize == 0) {
                            finishBatch(insertPS, deletePS, fixPS);
                            txConnection.commit();
                        }
                        updateProgress(progressData);
                        vr = vri.next();
                    }
                    // Flushes the last partial batch; it is committed in the finally block.
                    finishBatch(insertPS, deletePS, fixPS);
                } finally {
                    vri.close();
                }
            } else {
                int dbid = ItemTypesToDBIDs.INSTANCE.getDBID(eClass);
                queryPS = txConnection.prepareStatement(rowQuerySql);
                // The only parameter is the DBID of the class. Columns 1 to 3 are item id, state
                // id and modified, and column 4 is the pivot only when includePivotColumnInResult
                // is set.
                queryPS.setInt(1, dbid);
                ResultSet rs = queryPS.executeQuery();
                try {
                    int txnCount = 0;
                    while (rs.next()) {
                        String itemId = rs.getString(1);
                        String stateId = rs.getString(2);
                        Timestamp modified = provider.getTimestamp(rs, 3);
                        Object pivotObject = null;
                        if (includePivotColumnInResult) {
                            String pivotString = rs.getString(4);
                            try {
                                // A pivot value not in UUID form is passed on as
                                // provider-converted string data.
                                pivotObject = UUID.valueOf(pivotString);
                            } catch (IllegalArgumentException e) {
                                pivotObject = provider.convertOutputStringData(pivotString);
                            }
                        }
                        UUID contextId = getContextId(itemId, data, premappedConfigurationCache, pivotObject);
                        // report items in no stream as skipped
                        if (contextId == null) {
                            progressData.totalSkipped++;
                        }

                        // get the root config
                        UUID configId = getConfigForContext(contextId);
                        if (logger.isTraceEnabled()) {
                            logger.trace("Moving itemId = {0}, stateId = {1} to stream {2}, config {3}", new Object[] {itemId, stateId, contextId == null ? "null" : contextId.getUuidValue(), configId.getUuidValue()}); //$NON-NLS-1$//$NON-NLS-2$
                        }
                        moveRow(insertPS, deletePS, fixPS, configId, itemId, stateId, modified, provider);
                        txnCount++;
                        progressData.totalCompleted++;
                        this.totalProgressData.totalCompleted++;
                        // Same batching as the iterator path: the count is reset after each
                        // commit, and the tail is flushed after the loop.
                        if (txnCount >= batchSize) {
                            finishBatch(insertPS, deletePS, fixPS);
                            txConnection.commit();
                            txnCount = 0;
                        }
                        updateProgress(progressData);
                    }

                    finishBatch(insertPS, deletePS, fixPS);
                } finally {
                    rs.close();
                }
            }
        } finally {
            if (insertPS != null) {
                insertPS.close();
            }
            if (deletePS != null) {
                deletePS.close();
            }
            if (fixPS != null) {
                fixPS.close();
            }
            if (queryPS != null) {
                queryPS.close();
            }
            // This commit also runs when an exception is propagating, so completed batches stay
            // committed.
            txConnection.commit();
            txConnection.setHoldability(originalHoldability);
        }

        // Fix the item states table now when the database supports merge
        if (isSimple && SimpleItemStatesKeyConversionUtil.INSTANCE.isMergeSupportedByDb(getProvider())) {
            SimpleItemStatesKeyConversionUtil.INSTANCE.fixItemStatesTable(txConnection, getProvider(), getQueryRewriter(), eClass);
        }

    }

    @Override
    public Set<Table> updateQueryableTableToConfigurationAware(final ItemTableMap queryableTableMap) throws TeamRepositoryException {
        return getTransactionService().runInTransaction(false, new IRepositoryRunnable<Set<Table>>() {
            @Override
            public Set<Table> run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                // Passes an empty new-column list, so every multivalued feature gets its
                // collection id column added.
                return doUpdateQueryableTable(queryableTableMap, false, Collections.<IColumn>emptyList(), ((IRdbRepositoryDataMediator) txMediator).getTxConnection());
            }
        });
    }

    private Set<Table> doUpdateQueryableTable(ItemTableMap queryableTableMap, boolean newTable, List<IColumn> newColumns, Connection txConnection) throws TeamRepositoryException {
        Table queryableTable = queryableTableMap.getTable();
        String schemaName = queryableTable.getSchema().getName();
        String tableName = queryableTable.getName();
        String indexName = queryableTable.getPrimaryKey().getName();

        // The primary key is dropped before it is set again from the current table model. A commit
        // after each step lets the next DDL see the change.
        getProvider().dropPrimaryKeyIndex(schemaName, tableName, indexName, txConnection);
        commitToClearDropIfNecessary(txConnection);
        getProvider().setPrimaryKey(queryableTable, txConnection);
        commitToClearDropIfNecessary(txConnection);

        List<ChildTableMap> childTableMaps = new LinkedList<ChildTableMap>();
        queryableTableMap.collectAllChildTables(childTableMaps);
        // We actually need to dig inside subclasses themselves and find child tables

        EList<SubclassContributionMap> subclassContributions = queryableTableMap.getSubclassContributions();
        for (SubclassContributionMap subclassContribution : subclassContributions) {
            EClass itemClass = subclassContribution.getSubClass();
            queryableTableMap.collectSubclassChildTables(childTableMaps, itemClass);
        }

        for (ChildTableMap childTableMap : childTableMaps) {
            Table childTable = childTableMap.getTable();
            String childTableName = childTable.getName();
            String childIndexName = childTable.getPrimaryKey().getName();
            getProvider().dropPrimaryKeyIndex(schemaName, childTableName, childIndexName, txConnection);
            commitToClearDropIfNecessary(txConnection);
            getProvider().setPrimaryKey(childTable, txConnection);
            commitToClearDropIfNecessary(txConnection);
        }

        MigrationEventDispatcher.INSTANCE.logExtraInfo(NLS.bind(COLLECTIONS_UPDATE, queryableTableMap.getTable().getLogicalName(), new Object[0]));
        // A new table gets no collection id columns added and reports no tables needing indexes.
        if (newTable) {
            return Collections.emptySet();
        }
        Set<Table> tablesRequiringIndexes = addCollectionIdColumnToChildren(queryableTableMap, newColumns, txConnection);
        return tablesRequiringIndexes;

    }

    private static class CollectionIdPopulationStruct {
        public final Column collectionColumn;
        public final Column idColumn;
        public final Column selectorColumn;

        public CollectionIdPopulationStruct(Column collectionColumn, Column idColumn, Column selectorColumn) {
            this.collectionColumn = collectionColumn;
            this.idColumn = idColumn;
            this.selectorColumn = selectorColumn;
        }
    }

    private Set<Table> addCollectionIdColumnToChildren(TableMap tableMap, List<IColumn> newColumns, Connection txConnection) throws TeamRepositoryException {
        Set<Table> tablesRequiringIndexes = new HashSet<>();

        Map<Table, List<CollectionIdPopulationStruct>> collectionIdPopulationData = new HashMap<>();

        List<ChildTableMap> allChildren = new LinkedList<ChildTableMap>();

        // We actually need to dig inside subclasses themselves and find child tables

        EList<SubclassContributionMap> subclassContributions = tableMap.getSubclassContributions();

        for (SubclassContributionMap subclassContributionMap : subclassContributions) {
            for (FeatureMap featureMap : subclassContributionMap.getFeatureMaps()) {
                if (featureMap instanceof MultivaluedFeatureMap) {
                    MultivaluedFeatureMap mvFeatureMap = (MultivaluedFeatureMap) featureMap;
                    ColumnMap columnMap = mvFeatureMap.getCollectionIdColumn();
                    // Columns listed in newColumns already exist and are not added again. Their
                    // table is still reported as needing indexes.
                    if (!newColumns.contains(columnMap.getColumn())) {
                        addCollectionIdColumn(mvFeatureMap, collectionIdPopulationData, txConnection);
                    }
                    tablesRequiringIndexes.add(mvFeatureMap.getCollectionIdColumn().getColumn().getTable());
                }
            }
        }

        tableMap.collectAllChildTables(allChildren);

        for (ChildTableMap child : allChildren) {
            MultivaluedFeatureMap mvFeatureMap = child.getFeatureMap();
            ColumnMap columnMap = mvFeatureMap.getCollectionIdColumn();
            if (!newColumns.contains(columnMap.getColumn())) {
                addCollectionIdColumn(mvFeatureMap, collectionIdPopulationData, txConnection);
            }
            tablesRequiringIndexes.add(mvFeatureMap.getCollectionIdColumn().getColumn().getTable());
            // Add the indices made up solely of the collection id column
            for (Index index : child.getTable().getIndices()) {
                List<Column> columns = index.getColumns();
                if (columns.size() == 1) {
                    Column column = columns.get(0);
                    if (column.getName().equals(columnMap.getColumn().getName())) {
                        addIndex(index);
                    }
                }
            }
        }

        // Population runs once, after every collection id column has been added.
        populateCollectionIdColumns(collectionIdPopulationData, txConnection);

        return tablesRequiringIndexes;
    }

    private void addCollectionIdColumn(MultivaluedFeatureMap mvFeatureMap, Map<Table, List<CollectionIdPopulationStruct>> collectionIdPopulationData, Connection txConnection) throws TeamRepositoryException {
        ColumnMap columnMap = mvFeatureMap.getCollectionIdColumn();
        // A commit follows the column add so that the population data is gathered against the
        // altered table.
        getProvider().addColumn(columnMap.getColumn(), null, null, true, txConnection);
        commitToClearDropIfNecessary(txConnection);
        gatherCollectionIdPopulationData(mvFeatureMap, columnMap.getColumn(), collectionIdPopulationData);
    }

}
