package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.events.MigrationEventDispatcher;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IColumn;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.db.util.DbUtil;
import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.SingleValuedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Index;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

@ServiceName("Database Maintenance Service")
@ServiceDescription("A service used for maintaining an existing Repository database. This is an internal service used for system administration; "
                    + "it is not intended to be consumed by applications (clients). "
                    + "Provides <link>repository:com.ibm.team.repository.service.internal.rdb.IDatabaseMaintenanceService</link>. "
                    + "See also the abstract class it is based on: "
                    + "<link>repository:com.ibm.team.repository.service.internal.rdb.AbstractDatabaseService</link>. "
                    + "See also <link>repository:com.ibm.team.repository.service.internal.rdb.DatabaseCreationService</link>.")
@Comment("A service used for maintaining an existing Repository database.")
@Visibility("internal")
public class DatabaseMaintenanceService extends AbstractDatabaseService implements IDatabaseMaintenanceService {

    static final String COLLECTIONS_UPDATE = Messages.getServerString("DatabaseMaintenanceService.CollectionsUpdate");
    static final String VTABLE_PROGRESS = Messages.getServerString("DatabaseMaintenanceService.versionTableProgress");   //$NON-NLS-1$

    /**
     * Configuration used for items that are not linked from a context.
     */
    private static final UUID CONFIGURATION_FOR_HOMELESS_ITEMS = UUID.valueOf("_h7hVUJgUEeSwFtifJn_cwg");  //$NON-NLS-1$

    /**
     * startTime is taken at construction, so elapsed time for an item type counts from when its
     * progress tracking begins.
     */
    private static class ItemTypeProgress {
        // item type being worked on
        private ItemType itemType;

        // start time for this item type
        private long startTime;

        // total rows to move for this item type
        private final int totalRowsToMove;

        // most recently reported progress
        private int lastReportedProgress = 0;

        // total number of rows moved for this item type
        private int totalCompleted = 0;

        // total number of rows skipped for this item type
        private int totalSkipped = 0;

        public ItemTypeProgress(ItemType itemType, int totalRowsToMove) {
            this.itemType = itemType;
            startTime = System.currentTimeMillis();
            this.totalRowsToMove = totalRowsToMove;
        }

    }

    private TotalProgress totalProgressData;

    private Set<Table> doUpdateQueryableTable(ItemTableMap queryableTableMap, boolean newTable, List<IColumn> newColumns, Connection txConnection) throws TeamRepositoryException {
        // do the item table
        Table queryableTable = queryableTableMap.getTable();
        String schemaName = queryableTable.getSchema().getName();

        String tableName = queryableTable.getName();
        String indexName = queryableTable.getPrimaryKey().getName();
        // drop the PK and any index that matches it
        getProvider().dropPrimaryKeyIndex(schemaName, tableName, indexName, txConnection);
        commitToClearDropIfNecessary(txConnection);
        doDropIndexSameAsPrimaryKey(queryableTable, schemaName, txConnection);
        commitToClearDropIfNecessary(txConnection);
        // create our primary key index
        getProvider().setPrimaryKey(queryableTable, txConnection);
        commitToClearDropIfNecessary(txConnection);
        List<ChildTableMap> childTableMaps = new LinkedList<ChildTableMap>();
        // Child tables of subclass contributions are collected too, so their primary keys are
        // rebuilt as well.
        queryableTableMap.collectAllChildTables(childTableMaps);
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

        // The message is bound with the queryable table's logical name.
        MigrationEventDispatcher.INSTANCE.logExtraInfo(NLS.bind(COLLECTIONS_UPDATE, queryableTableMap.getTable().getLogicalName()));

        // A table created new already has its collection id columns, so nothing is added and no
        // tables are reported for indexing.
        if (newTable) {
            return Collections.emptySet();
        }
        return addCollectionIdColumnToChildren(queryableTableMap, newColumns, txConnection);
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

    /**
     * Add collection id columns to all child tables of this table map.  Also set up the
     * "collection id" indexes on these tables.
     * @param tableMap
     * @return the tables that need indexes on the new columns
     * @throws TeamRepositoryException
     */
    private Set<Table> addCollectionIdColumnToChildren(TableMap tableMap, List<IColumn> newColumns, Connection txConnection) throws TeamRepositoryException {
        // keep track of all tables holding a collection id column
        Set<Table> tablesRequiringIndexes = new HashSet<Table>();

        Map<Table, List<CollectionIdPopulationStruct>> collectionIdPopulationData = new HashMap<Table, List<CollectionIdPopulationStruct>>();

        // add the column to the direct multivalue children, so we get them all
        List<ChildTableMap> allChildren = new LinkedList<ChildTableMap>();
        for (SubclassContributionMap subclassContributionMap : tableMap.getSubclassContributions()) {
            for (FeatureMap featureMap : subclassContributionMap.getFeatureMaps()) {
                if (featureMap instanceof MultivaluedFeatureMap) {
                    MultivaluedFeatureMap mvFeatureMap = (MultivaluedFeatureMap) featureMap;
                    ColumnMap columnMap = mvFeatureMap.getCollectionIdColumn();
                    // Columns listed in newColumns already exist and are not added or queued for
                    // population again. Their tables are still returned, because they still need
                    // the collection id index.
                    if (!newColumns.contains(columnMap.getColumn()) ) {
                        addCollectionIdColumn(mvFeatureMap, collectionIdPopulationData, txConnection);
                    }
                    tablesRequiringIndexes.add(mvFeatureMap.getCollectionIdColumn().getColumn().getTable());
                }
            }
        }

        // derive a list of all child tables
        tableMap.collectAllChildTables(allChildren);
        // now add the column to all child tables
        for (ChildTableMap child: allChildren) {
            MultivaluedFeatureMap mvFeatureMap = child.getFeatureMap();
            ColumnMap columnMap = mvFeatureMap.getCollectionIdColumn();
            if (!newColumns.contains(columnMap.getColumn())) {
                addCollectionIdColumn(mvFeatureMap, collectionIdPopulationData, txConnection);
            }
            tablesRequiringIndexes.add(mvFeatureMap.getCollectionIdColumn().getColumn().getTable());
            // add any single-column index of this table that is on the collection id column
            for (Index index: child.getTable().getIndices()) {
                List<Column> columns = index.getColumns();
                if (columns.size() == 1) {
                    Column column = columns.get(0);
                    if (column.getName().equals(columnMap.getColumn().getName())) {
                        addIndex(index);
                    }
                }
            }
        }

        // Population runs only after every collection id column has been added, so each table's
        // update can set all of its columns at once.
        populateCollectionIdColumns(collectionIdPopulationData, txConnection);

        return tablesRequiringIndexes;
    }

    /**
     * Adds the column, commits, then queues the column so its values are filled in later.
     */
    private void addCollectionIdColumn(MultivaluedFeatureMap mvFeatureMap, Map<Table, List<CollectionIdPopulationStruct>> collectionIdPopulationData, Connection txConnection)
            throws TeamRepositoryException {
        ColumnMap columnMap = mvFeatureMap.getCollectionIdColumn();
        getProvider().addColumn(columnMap.getColumn(), null, null, true, txConnection);
        commitToClearDropIfNecessary(txConnection);
        gatherCollectionIdPopulationData(mvFeatureMap, columnMap.getColumn(), collectionIdPopulationData);
    }

    private void gatherCollectionIdPopulationData(MultivaluedFeatureMap mvFeatureMap, Column collectionColumn, Map<Table, List<CollectionIdPopulationStruct>> collectionIdPopulationData)
            throws TeamRepositoryException {
        Column idColumn;
        Column selectorColumn;
        Table table;

        // The keyed table, id column and selector depend on what owns the multivalued feature.
        // Only a single-valued helper parent selects rows by the root item's state id instead of
        // the id column. A null parent reaches the final branch and fails with
        // NullPointerException on toString.
        AbstractORMap parent = mvFeatureMap.getParent();
        if (parent instanceof ItemTableMap) {
            ItemTableMap parentTableMap = (ItemTableMap) parent;
            table = parentTableMap.getTable();
            // If we're a direct child of the root item table, then we need to collect
            // the item structural feature from the handle
            EStructuralFeature childLinkFeature = RepositoryPackage.eINSTANCE.getItemHandle_ItemId();
            FeatureMap childLinkFeatureMap = parentTableMap.getFeatureMap(childLinkFeature);
            ColumnMap childLinkColumnMap = childLinkFeatureMap.getFirstAttributeColumn();
            idColumn = childLinkColumnMap.getColumn();
            selectorColumn = idColumn;
        } else if (parent instanceof MultivaluedFeatureMap) {
            MultivaluedFeatureMap mvParentMap = (MultivaluedFeatureMap) parent;
            table = mvParentMap.getTableMap().getTable();
            // If we're a direct child of another table, then we collect the internal id column...
            EStructuralFeature childLinkFeature = RepositoryPackage.eINSTANCE.getHelper_InternalId();
            FeatureMap childLinkFeatureMap = mvParentMap.getFeatureMap(childLinkFeature);
            ColumnMap childLinkColumnMap = childLinkFeatureMap.getFirstAttributeColumn();
            idColumn = childLinkColumnMap.getColumn();
            selectorColumn = idColumn;
        } else if (parent instanceof SingleValuedFeatureMap) {
            SingleValuedFeatureMap svParentMap = (SingleValuedFeatureMap) parent;
            // A single-valued helper's parent must be an ItemTableMap; any other owner throws
            // ClassCastException here.
            ItemTableMap rootItemTableMap = (ItemTableMap) svParentMap.getParent();
            table = rootItemTableMap.getTable();
            // If we're a child of a single-valued helper, then we collect the internal id column
            // and select rows by the state id of the root item table
            EStructuralFeature childLinkFeature = RepositoryPackage.eINSTANCE.getHelper_InternalId();
            FeatureMap childLinkFeatureMap = svParentMap.getFeatureMap(childLinkFeature);
            ColumnMap childLinkColumnMap = childLinkFeatureMap.getFirstAttributeColumn();
            idColumn = childLinkColumnMap.getColumn();
            EStructuralFeature selectorFeature = RepositoryPackage.eINSTANCE.getItemHandle_StateId();
            FeatureMap selectorFeatureMap = rootItemTableMap.getFeatureMap(selectorFeature);
            ColumnMap selectorColumnMap = selectorFeatureMap.getFirstAttributeColumn();
            selectorColumn = selectorColumnMap.getColumn();
        } else if (parent instanceof SubclassContributionMap) {
            SubclassContributionMap scParentMap = (SubclassContributionMap) parent;
            ItemTableMap rootItemTableMap = (ItemTableMap) scParentMap.getParent();
            table = rootItemTableMap.getTable();
            // If we're a child of a subclass contribution, then we collect the item id column of the root item table
            EStructuralFeature childLinkFeature = RepositoryPackage.eINSTANCE.getItemHandle_ItemId();
            FeatureMap childLinkFeatureMap = rootItemTableMap.getFeatureMap(childLinkFeature);
            ColumnMap childLinkColumnMap = childLinkFeatureMap.getFirstAttributeColumn();
            idColumn = childLinkColumnMap.getColumn();
            selectorColumn = idColumn;
        } else {
            throw new TeamRepositoryException("Unexpected parent: " + parent.toString());
        }

        // Entries are grouped per table so that each table is populated once, with all of its
        // collection columns in the same statement.
        List<CollectionIdPopulationStruct> structs = collectionIdPopulationData.get(table);
        if (structs == null) {
            structs = new LinkedList<CollectionIdPopulationStruct>();
            collectionIdPopulationData.put(table, structs);
        }
        structs.add(new CollectionIdPopulationStruct(collectionColumn, idColumn, selectorColumn));
    }

    private void populateCollectionIdColumns(Map<Table, List<CollectionIdPopulationStruct>> collectionIdPopulationData, Connection txConnection)
            throws TeamRepositoryException {
        for (Map.Entry<Table, List<CollectionIdPopulationStruct>> singleTableData : collectionIdPopulationData.entrySet()) {
            Table table = singleTableData.getKey();
            if (isTableSmallEnoughToPopulateCollectionIdInOneShot(table, txConnection)) {
                populateCollectionIdColumnsForTableSimple(table, singleTableData.getValue(), txConnection);
            } else {
                populateCollectionIdColumnsForTableBatched(table, singleTableData.getValue(), txConnection);
            }
        }
    }

    private boolean isTableSmallEnoughToPopulateCollectionIdInOneShot(Table table, Connection txConnection) throws TeamRepositoryException {
        int batchSize = getPopulateCollectionIdBatchSize();
        // A batch size of 0 always selects the single-statement path without counting rows.
        if (batchSize == 0) {
            return true;
        }

        // Figure out our table size
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("select count(*) from ").append(table.getQualifiedName());
        String sql = sqlBuilder.toString();
        PreparedStatement statement = null;
        ResultSet result = null;
        int tableSize;
        try {
            statement = txConnection.prepareStatement(sql);
            result = statement.executeQuery();
            // count(*) must return exactly one row; anything else is reported as an error rather
            // than guessed at.
            if (! result.next()) {
                throw new TeamRepositoryException("Unexpected empty result");
            }
            tableSize = result.getInt(1);
            if (result.next()) {
                throw new TeamRepositoryException("Unexpected number of results");
            }
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(e);
        } finally {
            DbUtil.close(result);
            DbUtil.close(statement);
        }

        // A table whose row count equals the batch size, such as 1000 rows with a batch of 1000,
        // is still updated in one statement.
        if (tableSize <= batchSize) {
            return true;
        }
        return false;
    }

    private int getPopulateCollectionIdBatchSize() {
        int batchSize = Integer.getInteger("com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.configAwarePopulateCollectionIdBatchSize", -1); //$NON-NLS-1$
        // -1 means the property was not set. Disabling transaction logging is on by default, so
        // when the provider supports it the result is 0, which forces a single unbatched update.
        // Otherwise batches of 1000 are used. An explicit property value, including 0, is used as
        // given.
        if (batchSize == -1) { // the normal case
            if (isDisablingTxnLoggingForCollectionIdPopulationEnabled() && getProvider().supportsDisablingLoggingOnCurrentTransaction()) {
                return 0;
            }
            return 1000;
        }
        return batchSize;
    }

    private boolean isDisablingTxnLoggingForCollectionIdPopulationEnabled() {
        return Boolean.valueOf(System.getProperty("com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.isDisablingTxnLoggingForCollectionIdPopulationEnabled", "true")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Builds one update with no where clause, so every row of the table gets each collection
     * column set from its id column. Columns are resolved by logical name against this table.
     */
    private void populateCollectionIdColumnsForTableSimple(Table table, List<CollectionIdPopulationStruct> columnsList, Connection txConnection) throws TeamRepositoryException {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("update ").append(table.getQualifiedName()).append(" set ");
        boolean first = true;
        for (CollectionIdPopulationStruct columns: columnsList) {
            if (first) {
                first = false;
            } else {
                sqlBuilder.append(", ");
            }
            sqlBuilder.append(table.getColumnName(columns.collectionColumn.getLogicalName())).append("=").append(table.getColumnName(columns.idColumn.getLogicalName()));
        }

        PreparedStatement statement = null;
        try {
            // Logging is turned off for this table only around the update, and the commit happens
            // before it is turned back on. The inner finally re-enables logging even if the update
            // or commit fails.
            getProvider().disableLoggingOnCurrentTransaction(table.getQualifiedName(), txConnection);
            try {
                statement = txConnection.prepareStatement(sqlBuilder.toString());
                statement.executeUpdate();
                statement.close();
                txConnection.commit();
            } finally {
                getProvider().reenableLogging(table.getQualifiedName(), txConnection);
            }
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(e);
        } finally {
            DbUtil.close(statement);
        }
    }


    private void populateCollectionIdColumnsForTableBatched(Table table, List<CollectionIdPopulationStruct> columnsList, Connection txConnection) throws TeamRepositoryException {
        String topNRows = getProvider().topNClause(getPopulateCollectionIdBatchSize());
        String maxRowNum = getProvider().maxRowNumClause(getPopulateCollectionIdBatchSize());
        String fetchFirstNRows = getProvider().fetchFirstNRowsClause(getPopulateCollectionIdBatchSize());
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("update ").append(table.getQualifiedName()).append(" set ");
        boolean first = true;
        for (CollectionIdPopulationStruct columns: columnsList) {
            if (first) {
                first = false;
            } else {
                sqlBuilder.append(", ");
            }
            sqlBuilder.append(table.getColumnName(columns.collectionColumn.getLogicalName())).append("=").append(table.getColumnName(columns.idColumn.getLogicalName()));
        }
        // Only the first entry's selector and collection columns decide which rows each pass
        // touches; every other entry is assigned on those same rows. The list is never empty,
        // because gathering creates a table's list only when it adds an entry.
        CollectionIdPopulationStruct selectionColumns = columnsList.get(0); // numerous columns, so just get the selection column from the first
        // Each pass updates up to batch-size rows whose collection column is still null. Only the
        // provider's row-limit clauses bound the inner select, and each is built with the same
        // batch size.
        sqlBuilder.append(" where ").append(table.getColumnName(selectionColumns.selectorColumn.getLogicalName()))
                  .append(" in (select ").append(topNRows).append(table.getColumnName(selectionColumns.selectorColumn.getLogicalName()))
                  .append(" from ").append(table.getQualifiedName()).append(" where ").append(table.getColumnName(selectionColumns.collectionColumn.getLogicalName()))
                  .append(" is null ").append(maxRowNum).append(fetchFirstNRows).append(")");
        PreparedStatement statement = null;
        try {
            int rowsUpdated;
            // Each batch is committed on its own, and the loop ends only when a pass updates no
            // rows, meaning no selected row still has a null collection column.
            do {
                statement = txConnection.prepareStatement(sqlBuilder.toString());
                rowsUpdated = statement.executeUpdate();
                txConnection.commit();
                statement.close();
            } while (rowsUpdated > 0);
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(e);
        } finally {
            DbUtil.close(statement);
        }
    }

    /**
     * Only queues batch entries; nothing reaches the database until finishBatch. Insert parameters
     * are item id, state id, root stream id and modified time. Delete is keyed by item id, and fix
     * sets the state id for an item id. Null delete or fix statements are skipped.
     */
    private void moveRow(PreparedStatement insertPS, PreparedStatement deletePS, PreparedStatement fixPS,
            UUID rootStreamId, String itemId, String stateId, java.sql.Timestamp modified, IDbProvider provider) throws SQLException {
        insertPS.setString(1, itemId);
        insertPS.setString(2, stateId);
        insertPS.setString(3, rootStreamId.getUuidValue());
        provider.setTimestampArg(insertPS, 4, modified);
        insertPS.addBatch();
        if (deletePS != null) {
            deletePS.setString(1, itemId);
            deletePS.addBatch();
        }
        if (fixPS != null) {
            fixPS.setString(1, stateId);
            fixPS.setString(2, itemId);
            fixPS.addBatch();
        }
    }

    /**
     * Batches run in a fixed order: inserts, then deletes, then fixes.
     */
    private void finishBatch(PreparedStatement insertPS, PreparedStatement deletePS, PreparedStatement fixPS) throws SQLException {
        insertPS.executeBatch();
        if (deletePS != null) {
            deletePS.executeBatch();
        }
        if (fixPS != null) {
            fixPS.executeBatch();
        }
    }


    /**
     * Progress is rounded to the nearest ten percent before comparing: index 47 of totalSize 200
     * gives 23, then (23 + 5) / 10 * 10 = 20. A message is logged only when this rounded value
     * exceeds lastProgress, so each ten-percent step is reported at most once. totalSize must be
     * positive; zero throws ArithmeticException.
     */
    private int updateProgress(int totalSize, Integer index, int lastProgress) {
        int progress = 100 * index / totalSize;
        progress = ((progress + 5) / 10) * 10;
        if (progress > lastProgress) {
            MigrationEventDispatcher.INSTANCE.logExtraInfo(NLS.bind(VTABLE_PROGRESS, Integer.valueOf(progress), index, Integer.valueOf(totalSize)));
            lastProgress = progress;
        }
        return lastProgress;
    }

    private void updateProgress(ItemTypeProgress progressData) {
        int lastReportedProgress =updateProgress(progressData.totalRowsToMove, Integer.valueOf(progressData.totalCompleted), progressData.lastReportedProgress);
        boolean progressUpdated = lastReportedProgress > progressData.lastReportedProgress;
        if (progressUpdated) {
            progressData.lastReportedProgress = lastReportedProgress;
        }

        long timeElapsedSinceLastThroughputReported = System.currentTimeMillis() -  totalProgressData.throughputLastLogged;
        // Throughput is logged on every new ten-percent step, or when more than 15 * 60 * 1000 =
        // 900000 ms (15 minutes) have passed since totalProgressData last logged it, so slow item
        // types still report.
        if (progressUpdated || timeElapsedSinceLastThroughputReported > 15 * 60 * 1000) {
            logThroughput(progressData);
        }
    }

    private Map<UUID, IManagedItem> contextToConfigCache = new HashMap<UUID, IManagedItem>(25);

    /**
     * Items with no context map to the fixed homeless-items configuration. Otherwise one
     * configuration is created per context id and reused for later lookups from the cache.
     */
    private UUID getConfigForContext(UUID contextId) {
        if (contextId == null) {
            return CONFIGURATION_FOR_HOMELESS_ITEMS;
        }
        IConfiguration cachedConfig = (IConfiguration) contextToConfigCache.get(contextId);
        if (cachedConfig != null) {
            return cachedConfig.getItemId();
        }
        IConfiguration config = createConfig(contextId);
        contextToConfigCache.put(contextId, config);
        return config.getItemId();
    }

    private List<IManagedItem> components = new ArrayList<IManagedItem>(25);

    private static final String REPOSITORY_URI = "com.ibm.team.repository"; //$NON-NLS-1$
    private static final int OLDEST_ALLOWABLE_REPOSITORY_MODEL_VERSION = 28;

}
