package com.ibm.team.repository.service.internal.rdb;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.migration.internal.events.MigrationEventDispatcher;
import com.ibm.team.repository.migration.internal.impl.IMigrationHandler;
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
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.eclipse.emf.ecore.EClass;

@SuppressWarnings("restriction")
public class DatabaseMaintenanceService extends AbstractDatabaseService implements IDatabaseMaintenanceService {

    private static JazzLog throughputLogger = JazzLog.getLog("VTableThroughputLogger"); //$NON-NLS-1$

    static final String ADJUSTING_INDEXES_BEFORE_VT_MOVE = Messages.getServerString("DatabaseMaintenanceService.adjustingIndexesBeforeVtMove"); //$NON-NLS-1$

    static final String RESTORING_INDEXES_AFTER_VT_MOVE = Messages.getServerString("DatabaseMaintenanceService.restoringIndexesAfterVtMove"); //$NON-NLS-1$

    private static class TotalProgress {
        private long startTime;
        private int totalCompleted = 0;
        private long throughputLastLogged = 0;

        public TotalProgress() {
            this.startTime = this.throughputLastLogged = System.currentTimeMillis();
        }
    }

    private static class ItemTypeProgress {
        private ItemType itemType;
        private long startTime;
        private final int totalRowsToMove;
        private int lastReportedProgress = 0;
        private int totalCompleted = 0;
        private int totalSkipped = 0;

        public ItemTypeProgress(ItemType itemType, int totalRowsToMove) {
            this.itemType = itemType;
            this.startTime = System.currentTimeMillis();
            this.totalRowsToMove = totalRowsToMove;
        }
    }

    private TotalProgress totalProgressData;

    private void doPopulateVersionTables(Connection txConnection, UpdateResults updates) throws TeamRepositoryException {
        Iterator<IDatabaseMaintenanceService.TablesAndEClasses> newVersionTableIterator = updates.newVersionTables.iterator();
        // Both caches live for the whole run and are shared across all new version tables.
        Map<EClass, VersionTableMigrationData> migrationDataCache = new HashMap<EClass, VersionTableMigrationData>();
        // Reset on every run; logThroughput reads it for the overall figures.
        totalProgressData = new TotalProgress();

        // When the property is set, the ITEM_STATES primary key is dropped before any rows are
        // moved. It is restored only after every version table is populated and CIJT is dropped.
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

        // Collect the item types of every new version table before moving any rows
        List<IItemType> newConfigAwareTypes = new LinkedList<IItemType>();
        // All types are gathered first, so the move of each table sees every newly config-aware
        // type, including those of tables moved later.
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

            for (IIndex index : newVersionTable.getIndices()) {
                // && binds tighter than ||, so an index is skipped when it is clustered and not
                // every index is being delayed, or when it already exists. All other indexes are
                // added after each table's rows are moved, not before.
                if (indexIsClustered(index) && !shouldDelayAllVersionTableIndexes()
                        || getProvider().doesIndexExist(index, txConnection)) {
                    continue;
                }
                addIndex(index);
            }
        }

        // CIJT is used by the moves, so it is dropped and unmapped only after every table has been
        // populated.
        if (configIdJoinTable != null) {
            getProvider().dropTable(configIdJoinTable, txConnection);
            removeFromTableMap(configIdJoinTable, txConnection);
        }

        if (shouldDropPrimaryKeyIndexDuringVersionTablePopulation()) {
            MigrationEventDispatcher.INSTANCE.logExtraInfo(RESTORING_INDEXES_AFTER_VT_MOVE);
            Table itemStatesTable = getItemStatesTable();
            getProvider().setPrimaryKey(itemStatesTable, txConnection);
            commitToClearDropIfNecessary(txConnection);
        }
    }

    // Creates the temporary CIJT table mapping a context key to a configuration id
    private Table createTemporaryConfigIdJoinTable(Connection txConnection) throws SQLException, TeamRepositoryException {
        Table table = RdbFactory.eINSTANCE.createTable();

        Column keyCol = RdbFactory.eINSTANCE.createColumn();
        keyCol.setDbName("KEY_COL"); //$NON-NLS-1$
        keyCol.setLogicalName("KEY_COL"); //$NON-NLS-1$
        keyCol.setDbType("VARCHAR(250)"); //$NON-NLS-1$
        // KEY_COL allows nulls.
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
        // The table is created and mapped before its index is added.
        addToTableMap(table, txConnection);

        // Non-unique index on KEY_COL, which the insert guard and the CIJT join look up by.
        Index index = RdbFactory.eINSTANCE.createIndex();
        index.setDbName("CIJTI"); //$NON-NLS-1$
        index.setTable(table);
        index.getColumns().add(keyCol);
        index.setUnique(false);
        addIndex(index);

        return table;
    }

    private boolean shouldDropPrimaryKeyIndexDuringVersionTablePopulation() {
        return Boolean.getBoolean("com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.dropItemStatesIndexDuringVtPopulation"); //$NON-NLS-1$
    }

    private Table getItemStatesTable() throws MappingException {
        IComponentMetadataProvider repoMetadataProvider = getComponentMetadataProviderManagerService()
                .getProviderForPackage("com.ibm.team.repository"); //$NON-NLS-1$
        return repoMetadataProvider.getSchemaMap().getSchema().getTable("ITEM_STATES"); //$NON-NLS-1$
    }

    private boolean indexIsClustered(IIndex index) {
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
        // Columns are item type, its throughput, overall throughput and the overall completed
        // count.
        throughputLogger.info(String.format("%-32s | %-10s | %-10s | %-10d", itemType, //$NON-NLS-1$
                itemTypeThroughput + " K/h", //$NON-NLS-1$
                overallThroughput + " K/h", //$NON-NLS-1$
                Integer.valueOf(totalProgressData.totalCompleted)));
        // Records when throughput was last logged.
        totalProgressData.throughputLastLogged = System.currentTimeMillis();
    }

    // Rows per hour in thousands, given a start time in milliseconds
    private long getThroughput(long startTime, int moved) {
        long vTableElapsed = System.currentTimeMillis() - startTime;
        // A call within the same millisecond as the start, or a clock moving backwards, would give
        // zero or a negative divisor. It is clamped to 1 ms instead.
        if (vTableElapsed <= 0) {
            vTableElapsed = 1;
        }
        // Rows per millisecond times 3,600,000 ms per hour, divided by 1000, reduces to moved *
        // 3600 / ms. For example, 50,000 rows in 600,000 ms gives 50000 * 3600 / 600000 = 300 K/h.
        // The 3600L makes the product a long, so a large int count cannot overflow.
        return moved * 3600L / vTableElapsed;
    }

    private static boolean isEClassSimple(EClass eClass) {
        // Simple means the instance class is a SimpleItem or a subtype of it.
        return SimpleItem.class.isAssignableFrom(eClass.getInstanceClass());
    }

    private int getRowDataCountForEClass(Connection txConnection, EClass eClass) throws TeamRepositoryException, SQLException {
        // Counts items of this type that have a row in ITEM_CURRENTS.
        String query = "select count(*) from {REPOSITORY.ITEM_TYPES A} join {REPOSITORY.ITEM_CURRENTS B} on {A.ITEM_UUID} = {B.ITEM_UUID} where {A.ITEM_TYPE_DBID} = ?"; //$NON-NLS-1$

        query = getQueryRewriter().rewriteQuery(query);
        PreparedStatement ps = txConnection.prepareStatement(query);
        try {
            int i = 1;
            ps.setInt(i++, ItemTypesToDBIDs.INSTANCE.getDBID(eClass));
            ResultSet result = ps.executeQuery();
            try {
                // count(*) must yield exactly one row; none or more than one is reported as an
                // error.
                if (!result.next()) {
                    throw new TeamRepositoryException("Unexpected empty result"); //$NON-NLS-1$
                }
                int tableSize = result.getInt(1);
                if (result.next()) {
                    throw new TeamRepositoryException("Unexpected number of results"); //$NON-NLS-1$
                }
                return tableSize;
            } finally {
                result.close();
            }
        } finally {
            ps.close();
        }
    }

    private String getRowQuerySql(VersionTableMigrationData data, boolean includePivotColumnInResult, boolean sortByItemId)
            throws TeamRepositoryException {

        String pivotSelection = ""; //$NON-NLS-1$
        ItemTableMap tableMap = getMappingService().getTableMapForEClass(data.eClass);

        String queryableTableColumnName = getProvider().getQualifiedName(tableMap.getTable());
        String itemIdColumnName = tableMap.getTable().getColumnName("itemId"); //$NON-NLS-1$

        String modifiedColumnName = tableMap.getTable().getColumnName("modified"); //$NON-NLS-1$

        if (includePivotColumnInResult) {
            // Feature segments are joined with dots, e.g. {"a", "b"} becomes "a.b", so
            // pivotalFeature must hold at least one segment. When no column has that name, the
            // feature is taken as a reference and its ".itemId" column is used.
            StringBuilder pivotalFeatureNameBuilder = new StringBuilder(data.pivotalFeature[0]);
            for (int i = 1; i < data.pivotalFeature.length; i++)
                pivotalFeatureNameBuilder.append('.').append(data.pivotalFeature[i]);
            String pivotalFeatureName = pivotalFeatureNameBuilder.toString();

            String pivotColumnName;
            try {
                pivotColumnName = tableMap.getTable().getColumnName(pivotalFeatureName);
            } catch (IllegalArgumentException e) {
                pivotColumnName = tableMap.getTable().getColumnName(pivotalFeatureName + ".itemId"); //$NON-NLS-1$
            }
            pivotSelection = new StringBuilder(", C.").append(pivotColumnName).toString(); //$NON-NLS-1$
        }
        StringBuilder sql = new StringBuilder();
        // Result columns are item UUID, state UUID, modified, then the pivot column if requested.
        // Alias C is written without braces, so its columns are used as given rather than
        // rewritten.
        sql.append("select {A.ITEM_UUID}, {B.STATE_UUID}, C.") //$NON-NLS-1$
                .append(modifiedColumnName).append(pivotSelection).append(
                        " from {REPOSITORY.ITEM_TYPES A} join {REPOSITORY.ITEM_CURRENTS B} on {A.ITEM_UUID} = {B.ITEM_UUID} join ") //$NON-NLS-1$
                .append(queryableTableColumnName).append(" C on {B.ITEM_UUID} = C."). //$NON-NLS-1$
                append(itemIdColumnName).append(" where {A.ITEM_TYPE_DBID} = ?"); //$NON-NLS-1$

        if (sortByItemId) {
            sql.append(" order by {A.ITEM_UUID} desc"); //$NON-NLS-1$
        }
        return getQueryRewriter().rewriteQuery(sql.toString());
    }

    private boolean shouldPerformDeletesFromItemCurrents() {
        return Boolean.getBoolean("com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.deleteRowsFromItemCurrents"); //$NON-NLS-1$
    }

    private String getInsertSql(ITable newVersionTable) {
        Table table = (Table) newVersionTable;

        StringBuilder sb = new StringBuilder();
        sb.append("insert into ").append(table.getQualifiedName()).append(" (") //$NON-NLS-1$ //$NON-NLS-2$
                .append(table.findColumn("ITEM_ID").getName()).append(", ") //$NON-NLS-1$
                .append(table.findColumn("STATE_ID").getName()).append(", ") //$NON-NLS-1$
                .append(table.findColumn("CONFIG_ID").getName()).append(", ") //$NON-NLS-1$
                .append(table.findColumn("IS_CURRENT").getName()).append(", ") //$NON-NLS-1$
                .append(table.findColumn("CREATED").getName()).append(") values (?, ?, ?, 1, ?)"); //$NON-NLS-1$ //$NON-NLS-2$
        return sb.toString();
    }

    private int getBatchSize() {
        int batchSize = RepositoryServiceProperties.INSTANCE.getIntegerProperty("com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.insertVersionRowBatchSize", //$NON-NLS-1$
                -1);
        // -1 means the property is unset. An explicit -1 also falls back to the provider default.
        if (batchSize == -1) {
            // Default to a smaller batch size for sqlserver
            if ("sqlserver".equalsIgnoreCase(getProvider().getName())) { //$NON-NLS-1$
                batchSize = 1000;
            } else {
                batchSize = 10000;
            }
        }
        return batchSize;
    }

    // Inserts a key/config id row into CIJT for every distinct pivot value not yet present
    private boolean ensureConfigIdJoinTableIsPopulated(Connection c, String queryableTableName, String pivotColumnName, Map<Object, UUID> premappedConfigs)
            throws SQLException, TeamRepositoryException {
        PreparedStatement selectPs = null;
        PreparedStatement insertPs = null;

        String selectSql = new StringBuilder("select distinct ").append(pivotColumnName).append(" from ").append(queryableTableName).toString(); //$NON-NLS-1$ //$NON-NLS-2$

        selectPs = c.prepareStatement(selectSql);
        try {
            String dummyTable = DbProviderInfo.CURRENT.getDummyTable();

            // Some databases need a FROM clause on a select without a real table. Where the
            // provider names no dummy table, the clause is left out.
            dummyTable = (dummyTable == null ? "" : "from " + dummyTable); //$NON-NLS-1$ //$NON-NLS-2$
            String argument = getProvider().getArgumentWithCastIfNecessary("char(23)"); //$NON-NLS-1$

            String insertSql = new StringBuilder(
                    "insert into {JAZZ.CIJT} select distinct ").append(argument).append(", ").append(argument).append(" ").append(dummyTable) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    .append(" where (select count(*) from {JAZZ.CIJT} where KEY_COL=?) = 0").toString(); //$NON-NLS-1$
            insertSql = getQueryRewriter().rewriteQuery(insertSql);

            insertPs = c.prepareStatement(insertSql);
            try {
                ResultSet rs = selectPs.executeQuery();

                try {
                    while (rs.next()) {
                        String id = rs.getString(1);
                        UUID contextId = null;
                        try {
                            // Premapped configurations may be keyed by UUID or by string. The UUID
                            // form is tried first, and the raw string is used when parsing fails
                            // or finds nothing.
                            UUID uuid = UUID.valueOf(id);
                            contextId = premappedConfigs.get(uuid);
                        } catch (Exception e) {
                            // not a UUID; looked up by its string form below
                        }
                        if (contextId == null)
                            contextId = premappedConfigs.get(id);
                        UUID configId = getConfigForContext(contextId);
                        int i = 1;
                        insertPs.setString(i++, id);
                        insertPs.setString(i++, configId.getUuidValue());
                        insertPs.setString(i, id);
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
        // Always returns true; failures surface as exceptions.
        return true;
    }

    /**
     * One hop in the chain of tables joined from a moved row to its pivot key.
     */
    private static class SingleStatmentMoveJoinStep {

        // The table joined in this step.
        public final Table table;

        // The column of table matched against the previous step.
        public final Column join1;

        // The column the next step joins from.
        public final Column join2;

        public SingleStatmentMoveJoinStep(Table t, Column j1, Column j2) {
            this.table = t;
            this.join1 = j1;
            this.join2 = j2;
        }
    }

    private List<String> getSingleStatementMoveJoinSpecs(EClass eClass, IMigrationHandler migrationHandler) throws TeamRepositoryException {
        List<String> handlerProvidedSpecs = migrationHandler.getSingleStatementMoveJoinSpecs(eClass);

        // Only a null result falls through to the built-in specs; an empty list from the handler
        // means no join steps.
        if (handlerProvidedSpecs != null) {
            return handlerProvidedSpecs;
        }

        if ("ExecutionElementResult".equals(eClass.getName())) { //$NON-NLS-1$
            List<String> result = new ArrayList<String>(2);
            result.add("com.ibm.rqm.execution/ExecutionResult.stepResults | itemId | JZ_PARENT_ID"); //$NON-NLS-1$
            result.add("com.ibm.rqm.execution/ExecutionTaskResult | itemId | projectArea.itemId"); //$NON-NLS-1$
            return result;
        }

        if ("ManualExecutionScriptStepLookup".equals(eClass.getName())) { //$NON-NLS-1$
            List<String> result = new ArrayList<String>(1);
            result.add("com.ibm.rqm.planning/ExecutionScript | itemId | projectArea.itemId"); //$NON-NLS-1$
            return result;
        }

        return Collections.emptyList();
    }

    private List<SingleStatmentMoveJoinStep> getSingleStatementMoveJoinStep(EClass eClass, IMigrationHandler migrationHandler) throws TeamRepositoryException {
        List<String> handlerProvidedSpecs = getSingleStatementMoveJoinSpecs(eClass, migrationHandler);
        if (handlerProvidedSpecs.isEmpty()) {
            return Collections.emptyList();
        }
        List<SingleStatmentMoveJoinStep> steps = new ArrayList<SingleStatmentMoveJoinStep>(handlerProvidedSpecs.size());

        // Groups are schema, table, join1 and join2. For example,
        // "com.ibm.rqm.planning/ExecutionScript | itemId | projectArea.itemId" gives schema
        // com.ibm.rqm.planning, table ExecutionScript, join1 itemId and join2 projectArea.itemId.
        // find() is used, so text around a match is ignored.
        final String pattern = "([\\w\\.]+)/([\\w\\.]+)\\s*\\|\\s*([\\w\\.]+)\\s*\\|\\s*([\\w\\.]+)"; //$NON-NLS-1$
        Pattern r = Pattern.compile(pattern);

        for (String spec : handlerProvidedSpecs) {
            // split the spec
            Matcher m = r.matcher(spec);
            if (!m.find()) {
                throw new TeamRepositoryException(new StringBuilder("Migration handler for ").append(eClass.getName()) //$NON-NLS-1$
                        .append(" returned non-compliant join spec string: ").append(spec).toString()); //$NON-NLS-1$
            }

            String schemaName = m.group(1);
            String tableName = m.group(2);
            String join1Name = m.group(3);
            String join2Name = m.group(4);

            // And now find the matching metadata structures.
            Schema schema = getComponentMetadataProviderManagerService().getSchema(schemaName);
            Table table = schema.getTable(tableName);

            Column join1Column = table.findColumn(join1Name);
            Column join2Column = table.findColumn(join2Name);

            steps.add(new SingleStatmentMoveJoinStep(table, join1Column, join2Column));
        }
        return steps;
    }

    private boolean shouldSkipSingleStatementMoveAttempt(EClass eClass, IMigrationHandler migrationHandler) throws TeamRepositoryException {
        // A true result from the handler wins; on false the built-in list of class names still
        // applies.
        boolean resultFromHandler = migrationHandler.shouldSkipSingleStatementMoveAttempt(eClass);
        if (resultFromHandler) {
            return true;
        }

        String name = eClass.getName();

        // These class names never attempt a single-statement move.
        if ("ArchivedApprovalGroup".equals(name) || //$NON-NLS-1$
                "DatapoolRecordSelectionCriteria".equals(name) || //$NON-NLS-1$
                "VersionedKeyword".equals(name) || //$NON-NLS-1$
                "ExecutionSequenceResult".equals(name)) { //$NON-NLS-1$
            return true;
        }

        return false;
    }

    /**
     * Appends the chain of join steps to a query, ending with a join to CIJT on KEY_COL.
     */
    private void addJoinStepsToQuery(StringBuilder sb, List<SingleStatmentMoveJoinStep> joinSteps, String firstStartColumnName) {
        String currentShortName = null;
        for (int i = 0; i < joinSteps.size(); i++) {
            SingleStatmentMoveJoinStep joinStep = joinSteps.get(i);

            currentShortName = new StringBuilder("q").append(i).toString(); //$NON-NLS-1$

            // The first step joins from alias "q", so the caller's query must give its driving
            // table that alias. Each later step joins from the previous step's alias and its join2
            // column. With two steps this yields "q.start=q0.join1", then "q0.join2=q1.join1", and
            // finally "q1.join2 = J.KEY_COL".
            String previousShortName = (i == 0 ? "q" : new StringBuilder("q").append(i - 1).toString()); //$NON-NLS-1$ //$NON-NLS-2$
            String startColumnName = (i == 0 ? firstStartColumnName : joinSteps.get(i - 1).join2.getDbName());

            sb.append(" left outer join ").append(joinStep.table.getQualifiedName()).append(" ").append(currentShortName).append(" on ").append(previousShortName).append(".") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                    .append(startColumnName).append("=").append(currentShortName).append(".").append(joinStep.join1.getDbName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }

        // CIJT is joined from the last step's join2 column, so joinSteps must not be empty; an
        // empty list fails here on get(-1). Left outer joins keep rows that have no match, with a
        // null key.
        sb.append(" left outer join {JAZZ.CIJT J} on ").append(currentShortName).append(".") //$NON-NLS-1$ //$NON-NLS-2$
                .append(joinSteps.get(joinSteps.size() - 1).join2.getDbName()).append(" = {J.KEY_COL}"); //$NON-NLS-1$
    }

}
