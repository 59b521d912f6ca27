package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.events.MigrationEventDispatcher;
import com.ibm.team.repository.migration.internal.impl.IMigrationHandler;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.UniqueTimestampProvider;
import com.ibm.team.repository.service.internal.db.util.DbUtil;
import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.SingleValuedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Component;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.vvc.model.IComponent;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * See {@link IDatabaseMaintenanceService}.
 */
public class DatabaseMaintenanceService extends AbstractDatabaseService implements IDatabaseMaintenanceService {

    /**
     * The progress message is bound to the rounded percentage, followed by the rows done and the
     * total rows.
     */
    static final String VTABLE_PROGRESS = Messages.getServerString("DatabaseMaintenanceService.versionTableProgress"); //$NON-NLS-1$
    private static JazzLog logger = JazzLog.getLog(DatabaseMaintenanceService.class);
    private static JazzLog skippedItemsLogger = JazzLog.getLog("VTableSkippedItemsLogger"); //$NON-NLS-1$
    
    /**
     * Fixed id of the configuration that receives items with no context.
     */
    private static final UUID CONFIGURATION_FOR_HOMELESS_ITEMS = UUID.valueOf("_h7hVUJgUEeSwFtifJn_cwg"); //$NON-NLS-1$

    private TotalProgress totalProgressData;

    /**
     * Holds progress tracking data for an item type.
     */
    private static class ItemTypeProgress {
        private ItemType itemType;
        private long startTime;
        /**
         * This is the denominator for the percentage in updateProgress.
         */
        private final int totalRowsToMove;

        // Transient fields for current progress tracking.
        private int lastReportedProgress = 0;
        private int totalCompleted = 0;
        private int totalSkipped = 0;

        public ItemTypeProgress(ItemType itemType, int totalRowsToMove) {
            this.itemType = itemType;
            this.startTime = System.currentTimeMillis();
            this.totalRowsToMove = totalRowsToMove;
        }
    }
    
    /**
     * Class to hold the columns needed to populate the collection id column.
     */
    private static class CollectionIdPopulationStruct {
        public final Column collectionColumn;
        public final Column idColumn;
        public final Column selectorColumn;
        public CollectionIdPopulationStruct(Column collectionColumn,
                Column idColumn, Column selectorColumn) {
            this.collectionColumn = collectionColumn;
            this.idColumn = idColumn;
            this.selectorColumn = selectorColumn;
        }
    }
    
    private void gatherCollectionIdPopulationData(MultivaluedFeatureMap mvFeatureMap,
            Column collectionColumn, Map<Table, List<CollectionIdPopulationStruct>> collectionIdPopulationData) throws TeamRepositoryException {
        Table table;
        Column idColumn;
        Column selectorColumn;
        
        AbstractORMap parent = mvFeatureMap.getParent();
        if (parent instanceof ItemTableMap) {
            ItemTableMap parentTableMap = (ItemTableMap) parent;
            table = parentTableMap.getTable();
            // The parent of an ItemTableMap should have a single value mapping for its item id
            EStructuralFeature childLinkFeature = RepositoryPackage.eINSTANCE.getItemHandle_ItemId();
            FeatureMap childLinkFeatureMap = parentTableMap.getFeatureMap(childLinkFeature);
            ColumnMap childLinkColumnMap = childLinkFeatureMap.getFirstAttributeColumn();
            idColumn = childLinkColumnMap.getColumn();
            selectorColumn = idColumn;
        } else if (parent instanceof MultivaluedFeatureMap) {
            MultivaluedFeatureMap mvParentMap = (MultivaluedFeatureMap) parent;
            table = mvParentMap.getTableMap().getTable();
            // The parent of a nested MultivaluedFeatureMap should have a single value mapping for its internal id
            EStructuralFeature childLinkFeature = RepositoryPackage.eINSTANCE.getHelper_InternalId();
            FeatureMap childLinkFeatureMap = mvParentMap.getFeatureMap(childLinkFeature);
            ColumnMap childLinkColumnMap = childLinkFeatureMap.getFirstAttributeColumn();
            idColumn = childLinkColumnMap.getColumn();
            selectorColumn = idColumn;
        } else if (parent instanceof SingleValuedFeatureMap) {
            SingleValuedFeatureMap svParentMap = (SingleValuedFeatureMap) parent;
            // This assumes a single-valued feature map sits directly under an ItemTableMap. Any
            // other parent fails the cast.
            ItemTableMap rootItemTableMap = (ItemTableMap) svParentMap.getParent();
            table = rootItemTableMap.getTable();
            // The parent of a nested SingleValueFeatureMap should have a single value mapping for its internal id
            EStructuralFeature childLinkFeature = RepositoryPackage.eINSTANCE.getHelper_InternalId();
            FeatureMap childLinkFeatureMap = svParentMap.getFeatureMap(childLinkFeature);
            ColumnMap childLinkColumnMap = childLinkFeatureMap.getFirstAttributeColumn();
            idColumn = childLinkColumnMap.getColumn();
            // For the SingleValueFeatureMap we need the state id for the root item to select the right row in the table.
            EStructuralFeature selectorFeature = RepositoryPackage.eINSTANCE.getItemHandle_StateId();
            FeatureMap selectorFeatureMap = rootItemTableMap.getFeatureMap(selectorFeature);
            ColumnMap selectorColumnMap = selectorFeatureMap.getFirstAttributeColumn();
            selectorColumn = selectorColumnMap.getColumn();
        } else if (parent instanceof SubclassContributionMap) {
            SubclassContributionMap scParentMap = (SubclassContributionMap) parent;
            // The same direct-parent assumption holds for subclass contribution maps.
            ItemTableMap rootItemTableMap = (ItemTableMap) scParentMap.getParent();
            table = rootItemTableMap.getTable();
            // The parents of a nested ContributionMap should have a single value mapping for the root item's item id
            EStructuralFeature childLinkFeature = RepositoryPackage.eINSTANCE.getItemHandle_ItemId();
            FeatureMap childLinkFeatureMap = rootItemTableMap.getFeatureMap(childLinkFeature);
            ColumnMap childLinkColumnMap = childLinkFeatureMap.getFirstAttributeColumn();
            idColumn = childLinkColumnMap.getColumn();
            selectorColumn = idColumn;
        } else {
            // Any other kind of parent map is rejected, so nothing is queued for it.
            throw new TeamRepositoryException("Unexpected parent: " + parent.toString()); //$NON-NLS-1$
        }
        
        // Entries are grouped by table so that each table gets one update statement covering all
        // its collection columns.
        List<CollectionIdPopulationStruct> structs = collectionIdPopulationData.get(table);
        if (structs == null) {
            structs = new LinkedList<CollectionIdPopulationStruct>();
            collectionIdPopulationData.put(table, structs);
        }
        structs.add(new CollectionIdPopulationStruct(collectionColumn, idColumn, selectorColumn));
    }
    
    private void populateCollectionIdColumns(
            Map<Table, List<CollectionIdPopulationStruct>> collectionIdPopulationData,
            Connection txConnection) throws TeamRepositoryException {
        for (Map.Entry<Table, List<CollectionIdPopulationStruct>> singleTableData : collectionIdPopulationData.entrySet()) {
            Table table = singleTableData.getKey();
            if (isTableSmallEnoughToPopulateCollectionIdInOneShot(table, txConnection)) {
                populateCollectionIdColumnsForTableSimple(table, singleTableData.getValue(), txConnection);
            } else {
                populateCollectionIdColumnsForTableBatched(table, singleTableData.getValue(), txConnection);
            }
        }
    }

    private boolean isTableSmallEnoughToPopulateCollectionIdInOneShot(
            Table table, Connection txConnection) throws TeamRepositoryException {
        int batchSize = getPopulateCollectionIdBatchSize();
        // A batch size of 0 means a single statement for the whole table, and the count query is
        // skipped.
        if (batchSize == 0)
            return true;
        
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("select count(*) from ").append(table.getQualifiedName()); //$NON-NLS-1$
        String sql = sqlBuilder.toString();
        
        PreparedStatement statement = null;
        ResultSet result = null;
        try {
            statement = txConnection.prepareStatement(sql);
            result = statement.executeQuery();
            if (result.next()) {
                int tableSize = result.getInt(1);
                // count(*) must return exactly one row. Zero rows or extra rows are both treated
                // as errors.
                if (result.next())
                    throw new TeamRepositoryException("Unexpected number of results"); //$NON-NLS-1$

                // A table with exactly batchSize rows still counts as small enough.
                return (tableSize <= batchSize);
            } else {
                throw new TeamRepositoryException("Unexpected empty result"); //$NON-NLS-1$
            }
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(e);
        } finally {
            DbUtil.close(result);
            DbUtil.close(statement);
        }
    }
    
    private int getPopulateCollectionIdBatchSize() {
        // -1 marks the property as unset. Any explicit value, including 0, is used as is.
        int batchSize = Integer.getInteger("com.ibm.team.repository.service.internal.rdb." + "DatabaseMaintenanceService.configAwarePopulateCollectionIdBatchSize", -1); //$NON-NLS-1$ //$NON-NLS-2$
        if (batchSize == -1) {
            // 0 means the whole table is updated in one statement with transaction logging disabled
            if (isDisablingTxnLoggingForCollectionIdPopulationEnabled()
                    && getProvider().supportsDisablingLoggingOnCurrentTransaction())
                return 0;
            // This default applies when the property is unset and logging cannot be disabled or
            // disabling is turned off.
            return 1000;
        }
        return batchSize;
    }

    private boolean isDisablingTxnLoggingForCollectionIdPopulationEnabled() {
        // Defaults to true. Any value other than "true" (ignoring case) reads as false.
        return Boolean.valueOf(System.getProperty("com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.isDisablingTxnLoggingForCollectionIdPopulationEnabled", "true")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private void populateCollectionIdColumnsForTableSimple(
            Table table, List<CollectionIdPopulationStruct> columnsList,
            Connection txConnection) throws TeamRepositoryException {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("update ").append(table.getQualifiedName()).append(" set "); //$NON-NLS-1$ //$NON-NLS-2$
        boolean first = true;
        for (CollectionIdPopulationStruct columns : columnsList) {
            if (first)
                first = false;
            else
                sqlBuilder.append(", "); //$NON-NLS-1$
            // Each collection column is copied from its id column, and all columns of the table
            // are set in one statement over every row.
            sqlBuilder.append(table.getColumnName(columns.collectionColumn.getLogicalName()))
                .append('=')
                .append(table.getColumnName(columns.idColumn.getLogicalName()));
        }
        
        PreparedStatement statement = null;
        try {
            // Logging is disabled before the update and re-enabled in the inner finally, so it
            // comes back on even if the update or commit throws. The commit happens while logging
            // is still off.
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

    private void populateCollectionIdColumnsForTableBatched(
            Table table, List<CollectionIdPopulationStruct> columnsList,
            Connection txConnection) throws TeamRepositoryException {
        // The select statement has to be one of the following (depending on what database is being used):
        //    where StateId in (select top 1000 StateId from T1 where CollectionId is null)
        //    where StateId in (select StateId from (Select ROW_NUMBER() over (StateId) as LineNum, StateId from t1 where CollectionId is null) where LineNum < 1000)
        //    where StateId in (select StateId from T1 where CollectionId is null fetch first 1000 rows only)
        String topNRows = getProvider().topNClause(getPopulateCollectionIdBatchSize());
        String maxRowNum = getProvider().maxRowNumClause(getPopulateCollectionIdBatchSize());
        String fetchFirstNRows = getProvider().fetchFirstNRowsClause(getPopulateCollectionIdBatchSize());
        
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("update ").append(table.getQualifiedName()).append(" set "); //$NON-NLS-1$ //$NON-NLS-2$
        boolean first = true;
        for (CollectionIdPopulationStruct columns : columnsList) {
            if (first)
                first = false;
            else
                sqlBuilder.append(", "); //$NON-NLS-1$
            sqlBuilder.append(table.getColumnName(columns.collectionColumn.getLogicalName()))
                .append('=')
                .append(table.getColumnName(columns.idColumn.getLogicalName()));
        }
        // Rows are chosen only by the first struct's selector and null collection column. All
        // columns in the list are set in the same statement, so the loop ends once that first
        // column has no nulls left. The list is never empty, because
        // gatherCollectionIdPopulationData adds one entry whenever it creates a list.
        CollectionIdPopulationStruct selectionColumns = columnsList.get(0); // we just use the first one for the selection criteria
        sqlBuilder.append(" where ").append(table.getColumnName(selectionColumns.selectorColumn.getLogicalName())).append(" in ") //$NON-NLS-1$ //$NON-NLS-2$
            .append("(select ").append(topNRows).append(table.getColumnName(selectionColumns.selectorColumn.getLogicalName())) //$NON-NLS-1$
            .append(" from ").append(table.getQualifiedName()) //$NON-NLS-1$
            .append(" where ").append(table.getColumnName(selectionColumns.collectionColumn.getLogicalName())).append(" is null ") //$NON-NLS-1$ //$NON-NLS-2$
            .append(maxRowNum).append(fetchFirstNRows).append(')');
        String sql = sqlBuilder.toString();
        
        PreparedStatement statement = null;
        try {
            int rowsUpdated;
            // Each batch is committed on its own, so a single transaction holds at most batchSize
            // rows. The loop ends on the first update that touches zero rows.
            do {
                // A fresh statement is prepared on each pass and closed after the commit. The
                // finally block covers a failure part way through a pass.
                statement = txConnection.prepareStatement(sql);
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
     * Only queues work. Nothing reaches the database until finishBatch. Insert parameters are item
     * id, state id, root stream id, then modified time. The delete matches on item id, and the fix
     * sets the state id for the item id. The delete and fix statements are optional.
     */
    private void moveRow(PreparedStatement insertPS, PreparedStatement deletePS, PreparedStatement fixPS,
            UUID rootStreamId, String itemId, String stateId, Timestamp modified, IDbProvider provider) throws SQLException {
        // add a row to the versions table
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

    private void finishBatch(PreparedStatement insertPS, PreparedStatement deletePS, PreparedStatement fixPS) throws SQLException {
        // Batches run in this order, inserts before deletes and fixes, because rows are copied
        // into the versions table before anything else touches them.
        insertPS.executeBatch();
        if (deletePS != null) {
            deletePS.executeBatch();
        }
        if (fixPS != null) {
            fixPS.executeBatch();
        }
    }

    private int updateProgress(int totalSize, Integer index, int lastProgress) {
        // Multiplying by 100 before dividing keeps integer division from truncating to 0. For
        // example, 37 of 100 rows gives 3700/100 = 37.
        int progress = 100 * index.intValue() / totalSize;
        // Rounds to the nearest multiple of 10, with halves going up: 37% gives (37+5)/10*10 = 40,
        // while 34% gives 39/10*10 = 30.
        progress = (progress + 5) / 10 * 10;
        // A message is logged only when the rounded bucket moves past the last one reported, so
        // each item type gets at most about eleven progress lines.
        if (progress > lastProgress) {
            MigrationEventDispatcher.INSTANCE.logExtraInfo(NLS.bind(VTABLE_PROGRESS, Integer.valueOf(progress), new Object[] { index, Integer.valueOf(totalSize) }));
            lastProgress = progress;
        }
        return lastProgress;
    }
    
    private void updateProgress(ItemTypeProgress progressData) {
        int lastReportedProgress = updateProgress(progressData.totalRowsToMove, progressData.totalCompleted, progressData.lastReportedProgress);
        // This must be compared before overwriting the stored value, because the result decides
        // whether throughput is also logged.
        boolean progressUpdated = (lastReportedProgress > progressData.lastReportedProgress);
        if (progressUpdated)
            progressData.lastReportedProgress = lastReportedProgress;
        
        long timeElapsedSinceLastThroughputReported = System.currentTimeMillis() - totalProgressData.throughputLastLogged;
        // Throughput is logged on every progress step and otherwise at most every 15 minutes
        // (15*60*1000 = 900000 ms), and only when this method is called.
        if (progressUpdated || timeElapsedSinceLastThroughputReported > 15L * 60L * 1000L)
            logThroughput(progressData);
    }

    /**
     * This cache grows with each distinct context and is not synchronized.
     */
    private Map<UUID, IManagedItem> contextToConfigCache = new HashMap<UUID, IManagedItem>(25);
    /**
     * A null context maps to the fixed homeless configuration and is never cached. Every other
     * context gets exactly one configuration, created on first use.
     */
    private UUID getConfigForContext(UUID contextId) {
        if (contextId == null)
            return CONFIGURATION_FOR_HOMELESS_ITEMS;
        IConfiguration cachedConfig = (IConfiguration) contextToConfigCache.get(contextId);
        if (cachedConfig != null)
            return cachedConfig.getItemId();
        
        IConfiguration config = createConfig(contextId);
        contextToConfigCache.put(contextId, config);
        return config.getItemId();
    }
    
    /**
     * This list collects one component for every configuration created through createConfig.
     */
    private List<IManagedItem> components = new ArrayList<IManagedItem>(25);
    
    private static final String REPOSITORY_URI = "com.ibm.team.repository"; //$NON-NLS-1$
    
    /**
     * The oldest repository model version of a migration that is accepted.
     */
    private static final int OLDEST_ALLOWABLE_REPOSITORY_MODEL_VERSION = 28;
    
    /**
     * The configuration and its component are built in memory only. Both carry the public context,
     * and the real context id is kept as the configuration's context and the component's project
     * area.
     */
    private IConfiguration createConfig(UUID contextId) {
        IConfiguration config = (IConfiguration) IConfiguration.ITEM_TYPE.createItem();
        config.setName("Unnamed configuration created during migration"); //$NON-NLS-1$
        config.setContextId(IContext.PUBLIC);
        
        // The item id must be set before getLocation(config) is called below, because the location
        // is computed from the item.
        UUID itemId = UUID.generate();
        ((ItemHandle) config).setItemId(itemId);
        
        ((Configuration)config).setContext(contextId);
        ((Configuration) config).setCreationTime(UniqueTimestampProvider.INSTANCE.getNextTimestampForKey(config.getItemId()));
        
        IComponent component = (IComponent) IComponent.ITEM_TYPE.createItem();
        component.setContextId(IContext.PUBLIC);
        component.setId(getLocation(component));
        ((Component)component).setProjectAreaId(contextId);
        components.add(component);
        
        ((Configuration)config).setId(getLocation(config));
        ((Configuration) config).setComponent(component);
        
        return config;
    }

    /**
     * This never returns an empty location. An empty result or any exception falls back to a
     * random UUID string, and the problem is logged only at debug level.
     */
    private String getLocation(IItem item) {
        try {
            String repositoryURI = getBaseServerDescriptionService().getPublicUriRoot(); 
            String location = Location.itemLocation(item, repositoryURI).toString();
            if (location == null || location.length() == 0) {
                logger.debug("Empty location for component = " + item + ", repository URI = " + repositoryURI); //$NON-NLS-1$ //$NON-NLS-2$
                location = UUID.generate().getUuidValue();
            }
            return location;
        } catch (Exception e) {
            logger.debug("Error computing location of " + item , e); //$NON-NLS-1$
            return UUID.generate().getUuidValue();
        }
    }

    /**
     * Resolution order is a premapped context for the pivot, then the handler's computed context,
     * then null. Null sends the item to the homeless configuration.
     */
    private UUID getContextId(String itemId, VersionTableMigrationData data, Map<IMigrationHandler, Map<Object, UUID>> premappedConfigurationCache,
            Object pivotData) throws TeamRepositoryException {
        UUID itemUUID = UUID.valueOf(itemId);

        UUID premappedId;

        // If we don't have a pivot object, don't care about the premapped contexts.
        // Also, we need a migration handler otherwise we do not have the necessary information to call the premapping methods below.
        if (pivotData != null && data.migrationHandler != null) {
            // Premapped contexts are loaded once per handler and then reused from the cache. The
            // begin and end events bracket only that load.
            Map<Object, UUID> premappedConfigs = premappedConfigurationCache.get(data.migrationHandler);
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

        if (premappedId != null)
            return premappedId;

        ItemType type = ItemUtil.itemTypeFor(data.eClass);
        if (data.migrationHandler == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("No migration handler found for item ").append(itemId); //$NON-NLS-1$
            sb.append(" of type ") //$NON-NLS-1$
            .append(type.getNamespaceURI())
            .append("/") //$NON-NLS-1$
            .append(type.getName());
            return noConfigurationFound(sb.toString());
        }
        ItemHandle itemHandle = ItemUtil.createItemHandle(type, itemUUID, null);

        UUID computedContextId = data.migrationHandler.getContextIdForConfigurationAwareItem(itemHandle, pivotData);
        if (computedContextId == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("Migration handler did not return any context id for item ").append(itemId); //$NON-NLS-1$
            sb.append(" of type ") //$NON-NLS-1$
            .append(type.getNamespaceURI())
            .append("/") //$NON-NLS-1$
            .append(type.getName());
            // Context null points to homeless items pile.
            return noConfigurationFound(sb.toString());
        }
        return computedContextId;
    }

    /**
     * Logs the skip to the separate skipped-items log and returns null, so the caller treats the
     * item as homeless.
     */
    private UUID noConfigurationFound(String message) throws TeamRepositoryException {
        skippedItemsLogger.info(message);
        return null;
    }
}
