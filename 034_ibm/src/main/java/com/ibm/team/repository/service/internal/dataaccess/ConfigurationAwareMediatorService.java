/*
 * Stores and reads versioned items whose current state depends on the configuration held by the
 * current TeamServiceContext. The constructor builds five SQL strings against the version table
 * once. fetchCurrent and the multi-fetch path choose one of them by whether the context
 * configuration is absent, a baseline or a stream, then load the state document by its state id.
 * The write methods saveNew, update and delete first require a set, mutable configuration. update
 * and delete can also hand the row receiver an early update that clears the IS_CURRENT flag for
 * the item in that configuration, then queue new LOB and version rows.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IConfigurationAwareItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.MediatorDependencies;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.UniqueTimestampProvider;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.vvc.model.IConfiguration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

/**
 * Mediator service for a configuration-aware item type.
 */
public class ConfigurationAwareMediatorService extends AbstractSerializedDocumentMediatorService {

    private static final boolean USE_GZIP = true;
    
    private final MediatorDependencies dependencies;
    private final ItemTableMap map;
    /**
     * Binds the item id, then the configuration id; IS_CURRENT=1 keeps only the current row, so a
     * single result is expected per pair. Used for streams.
     */
    private final String sqlSelectCurrentStateId;
    /**
     * Ends after " in ", so it cannot run on its own: QueryByBlocksFactory receives the item ids
     * apart from the fixed configuration parameter and completes the in-list.
     */
    private final String sqlSelectCurrentStateIds;
    /**
     * Binds the item id, the parent configuration id and a cutoff time, and orders newest first
     * under a one-row limit.
     */
    private final String sqlSelectBaselineStateId;
    /**
     * Turns the current flag off for one item in one configuration.
     */
    private final String sqlUpdateCurrentFlag;
    /**
     * Like the stream query but with no configuration filter.
     */
    private final String sqlSelectCurrentStateIdNoConfig;

    /**
     * All SQL is built here from the version table's column names, so later calls only bind
     * parameters. The DB provider is used only for the baseline query's row-limit clauses.
     */
    public ConfigurationAwareMediatorService(MediatorDependencies dependencies, ItemTableMap map, EClass clazz) {
        super(dependencies, clazz);
        this.map = map;
        this.dependencies = dependencies;
        Table versionTable = map.getVersionTable();
        sqlSelectCurrentStateId = constructSqlSelectCurrentStateId(versionTable);
        sqlSelectCurrentStateIds = constructSqlSelectCurrentStateIds(versionTable);
        sqlUpdateCurrentFlag = constructSqlUpdateCurrentFlagPattern(versionTable);
        sqlSelectBaselineStateId = constructSqlSelectBaselineStateId(versionTable, dependencies.getDbProvider());
        sqlSelectCurrentStateIdNoConfig = constructSqlSelectCurrentStateIdWithoutConfiguration(versionTable);
    }

    private String constructSqlSelectCurrentStateId(Table versionTable) {
        StringBuilder sb = new StringBuilder();
        sb.append("select ").append(versionTable.getColumnName("STATE_ID")).append(" from ").append(versionTable.getQualifiedName());
        sb.append(" where ").append(versionTable.getColumnName("ITEM_ID")).append("=?");
        sb.append(" and ").append(versionTable.getColumnName("CONFIG_ID")).append("=?");
        sb.append(" and ").append(versionTable.getColumnName("IS_CURRENT")).append("=1");
        return sb.toString();
    }

    /**
     * Unlike the single-item query, the configuration id is the first parameter, because the item
     * ids come last in the in-list.
     */
    private String constructSqlSelectCurrentStateIds(Table versionTable) {
        StringBuilder sb = new StringBuilder();
        sb.append("select ").append(versionTable.getColumnName("STATE_ID")).append(" from ").append(versionTable.getQualifiedName());
        sb.append(" where ").append(versionTable.getColumnName("CONFIG_ID")).append("=?");
        sb.append(" and ").append(versionTable.getColumnName("IS_CURRENT")).append("=1");
        sb.append(" and ").append(versionTable.getColumnName("ITEM_ID")).append(" in ");
        return sb.toString();
    }

    /**
     * The IS_CURRENT=1 condition means only a row still flagged current is touched. For an item
     * with no current row in the configuration, it updates nothing.
     */
    private String constructSqlUpdateCurrentFlagPattern(Table versionTable) {
        StringBuilder sb = new StringBuilder();
        sb.append("update " ).append(versionTable.getQualifiedName());
        sb.append(" set " ).append(versionTable.getColumnName("IS_CURRENT")).append("=0");
        sb.append(" where " ).append(versionTable.getColumnName("ITEM_ID")).append("=?");
        sb.append(" and " ).append(versionTable.getColumnName("CONFIG_ID")).append("=?");
        sb.append(" and " ).append(versionTable.getColumnName("IS_CURRENT")).append("=1");
        return sb.toString();
    }

    /**
     * The three limit clauses go where each dialect places a one-row limit: before the column
     * list, before the ordering, or after it. Whichever form the database uses caps the
     * newest-first result at one row.
     */
    private String constructSqlSelectBaselineStateId(Table versionTable,  IDbProvider provider) {
        String topNRows = provider.topNClause(1);
        String maxRowNum = provider.maxRowNumClause(1);
        String fetchFirstNRows = provider.fetchFirstNRowsClause(1);
        
        StringBuilder sb = new StringBuilder();
        sb.append("select ").append(topNRows).append(versionTable.getColumnName("STATE_ID")).append(" from ").append(versionTable.getQualifiedName());
        sb.append(" where ").append(versionTable.getColumnName("ITEM_ID")).append("=?");
        sb.append(" and ").append(versionTable.getColumnName("CONFIG_ID")).append("=?");
        // The trailing space separates the placeholder from the row-number clause or from "order
        // by", which is appended with no leading space.
        sb.append(" and ").append(versionTable.getColumnName("CREATED")).append("<=? ");
        sb.append(maxRowNum);
        sb.append("order by ").append(versionTable.getColumnName("CREATED")).append(" desc " );
        sb.append(fetchFirstNRows);
        return sb.toString();
    }

    /**
     * Since no configuration is filtered, the caller fails if more than one configuration holds a
     * current row for the item.
     */
    private String constructSqlSelectCurrentStateIdWithoutConfiguration(Table versionTable) {
        StringBuilder sb = new StringBuilder();
        sb.append("select ").append(versionTable.getColumnName("STATE_ID")).append(" from ").append(versionTable.getQualifiedName());
        sb.append(" where ").append(versionTable.getColumnName("ITEM_ID")).append("=?");
        sb.append(" and ").append(versionTable.getColumnName("IS_CURRENT")).append("=1");
        return sb.toString();
    }

    /**
     * Resolves a state id through the context configuration, then loads that state by key. It
     * returns null when no version row matches, and only a found item is rewritten.
     */
    @Override
    public Item fetchCurrent(Connection conn, UUID itemId, String[] properties, boolean rewrite) throws InternalRepositoryException {
        String stateId;
        IConfiguration config = getCurrentConfiguration();
        if (config == null) {
            // Without a configuration, fetching is only allowed while tables are being added.
            if (!isAddTablesInProgress()) {
                throw new InternalRepositoryException("Attempt to fetch config aware type with no configuration set");
            }
            stateId = queryForCurrentStateIdWithNoConfig(itemId, conn);
        } else {
            // A baseline is resolved through its parent configuration and creation time rather
            // than through the current flag.
            if (config.isBaseline()) {
                stateId = queryForCurrentStateIdInBaseline(itemId, config, conn);
            } else {
                // stream
                stateId = queryForCurrentStateIdInStream(itemId, config, conn);
            }
        }
        // A missing version row is not an error here; the caller gets null.
        if (stateId == null) {
            return null;
        } else { 
            Item result = fetchByKeyId(conn, stateId, properties);
            if (rewrite) {
                BaseMediatorService.rewriteItem(result, dependencies.getJPIMappingService());
            }
            return result;
        }
    }

    /**
     * Walks back from the current state along predecessor handles, fetching one state at a time,
     * so the array runs newest first. For example, current C with predecessor B, and B with A,
     * gives [C, B, A]. An item with no current state in the context gives an empty array.
     */
    @Override
    public ItemHandle[] fetchAllStates(Connection conn, UUID itemId) throws InternalRepositoryException {
        // Simple items are rejected before any query runs.
        if (isSimpleItem) {
            throw new InternalRepositoryException(new UnsupportedOperationException());
        }
        List<ItemHandle> handles = new LinkedList<ItemHandle>();
        Auditable current = (Auditable) fetchCurrent(conn, itemId, null);
        if (current == null) {
            return new ItemHandle[0];
        }
        handles.add(current);
        IAuditableHandle predHandle = current.getPredecessorState();
        while (predHandle != null) {
            current = (Auditable) fetchState(conn, predHandle, null);
            handles.add(current);
            predHandle = current.getPredecessorState();
        }
        ItemHandle[] results = new ItemHandle[handles.size()];
        return handles.toArray(results);
    }

    /**
     * Uses the same backward walk as fetchAllStates, but stops at the first state modified at or
     * before the cutoff. States older than that one are never examined. For example, states
     * modified at 30, 20 and 10 with a cutoff of 15 give the 30 and 20 states.
     */
    @Override
    public ItemHandle[] fetchStatesModifiedSince(Connection conn, UUID itemId, Timestamp modifiedSince)
            throws InternalRepositoryException {
        if (isSimpleItem) {
            throw new InternalRepositoryException(new UnsupportedOperationException());
        }
        List<ItemHandle> handles = new LinkedList<ItemHandle>();
        Auditable current = (Auditable) fetchCurrent(conn, itemId, null);
        if (current == null) {
            return new ItemHandle[0];
        }
        // An equal time counts as not modified since. A current state modified exactly at the
        // cutoff therefore gives an empty array.
        if (current.modified().getTime() <= modifiedSince.getTime()) {
            return new ItemHandle[0];
        }
        handles.add(current);
        IAuditableHandle predHandle = current.getPredecessorState();
        while (predHandle != null) {
            current = (Auditable) fetchState(conn, predHandle, null);
            if (current.modified().getTime() <= modifiedSince.getTime()) {
                break;
            }
            handles.add(current);
            predHandle = current.getPredecessorState();
        }
        ItemHandle[] results = new ItemHandle[handles.size()];
        return handles.toArray(results);
    }

    /**
     * Requires a configuration. A stream uses one blocked query, and any configuration that is not
     * a stream is handled by the per-item baseline lookup.
     */
    @Override
    protected String[] computeStateIdsForMultiFetch(final Connection conn, final UUID[] itemIds) throws InternalRepositoryException {
        validateConfigurationIsSet("Attempt to fetch config aware type with no configuration set");
        if (getCurrentConfiguration().isStream()) {
            return computeStateIdsForMultiFetchOnStream(conn, itemIds);
        } else {
            return computeStateIdsForMultiFetchOnBaseline(conn, itemIds);
        }
    }

    /**
     * Rows come back in database order, not the order of itemIds. Items without a current row in
     * the stream are absent, so the array can be shorter than the input.
     */
    private String[] computeStateIdsForMultiFetchOnStream(final Connection conn, final UUID[] itemIds)
            throws InternalRepositoryException {
        final List<String> results = new ArrayList<String>(itemIds.length);
        String[] rawItemIds = new String[itemIds.length];
        for (int i = 0; i < itemIds.length; i++) {
            rawItemIds[i] = (itemIds[i]).getUuidValue();
        }
        // The configuration id fills the single fixed parameter, and the raw item id strings make
        // up the in-list.
        ResultSet rs = QueryByBlocksFactory.exec(conn, this.sqlSelectCurrentStateIds, new String[] {getCurrentConfiguration().getItemId().getUuidValue()}, rawItemIds, null);
        FetchRows fetcher = new FetchRows(rs) {
            @Override
            protected void processRow() throws InternalRepositoryException, SQLException {
                results.add(getString(1));
            }
        };
        fetcher.execute();
        // An error is raised only when the result is entirely empty and the deferred-inserts
        // system property is set; a partial result always passes.
        if (results.isEmpty()) {
            // Boolean.getBoolean reads a JVM system property and is true only when its value
            // equals "true", ignoring case.
            boolean deferredItemInsertsMode = Boolean.getBoolean("com.ibm.team.repository.service.internal.deferredItemInsertsMode");
            if (deferredItemInsertsMode) {
                // Items without current version rows would have to be migrated online.
                throw new UnsupportedOperationException("online migration of configuration aware items not implemented yet");
            }
        }
        String[] stateIds = new String[results.size()];
        return results.toArray(stateIds);
    }

    /**
     * Runs one baseline query per item. The input order is kept, but items with no version at the
     * baseline time are skipped, so the array can be shorter than itemIds.
     */
    private String[] computeStateIdsForMultiFetchOnBaseline(final Connection conn, final UUID[] itemIds)
            throws InternalRepositoryException {
        // We're going to have to perform multiple queries to fetch all these...
        List<String> results = new ArrayList<String>(itemIds.length);
        IConfiguration config = getCurrentConfiguration();
        for (UUID itemId : itemIds) {
            String stateId = queryForCurrentStateIdInBaseline(itemId, config, conn);
            if (stateId != null) {
                results.add(stateId);
            }
        }
        String[] stateIds = new String[results.size()];
        return results.toArray(stateIds);
    }

    /**
     * A baseline is answered from its parent's version rows: the newest row for the item in the
     * parent configuration created at or before the baseline's creation time. For example, parent
     * rows created at 10 and 20, with a baseline created at 15, give the state from 10.
     */
    private String queryForCurrentStateIdInBaseline(UUID itemId, IConfiguration config, Connection conn)
            throws InternalRepositoryException {
        UUID parentId = config.getParent().getItemId();
        Timestamp baselineTimestamp = config.getCreationTime();
        try {
            // The nested finally blocks close the result set and then the statement, even when
            // binding or the duplicate check throws. SQLException is wrapped as
            // InternalRepositoryException.
            PreparedStatement s = conn.prepareStatement(this.sqlSelectBaselineStateId);
            try {
                s.setString(1, itemId.getUuidValue());
                s.setString(2, parentId.getUuidValue());
                // The timestamp is bound through the provider rather than through setTimestamp
                // directly.
                getProvider().setTimestampArg(s, 3, baselineTimestamp);
                ResultSet rs = s.executeQuery();
                try {
                    if (rs.next()) {
                        String result = rs.getString(1);
                        // The second next() checks that the one-row query truly produced a single
                        // row before the first is returned.
                        if (rs.next()) {
                            // throw an exception since there are two rows with the same timestamp
                            throw new InternalRepositoryException("Query should only return one result (but was there a tie on timestamps?)");
                        }
                        return result;
                    }
                } finally {
                    rs.close();
                }
            } finally {
                s.close();
            }
        } catch (SQLException e) { 
            throw new InternalRepositoryException(e);
        }
        return null;
    }

    /**
     * Looks up the row flagged current for the item under the stream's own configuration id. It
     * returns null when there is none, and throws when two rows are flagged current.
     */
    private String queryForCurrentStateIdInStream(UUID itemId, IConfiguration configuration, Connection conn)
            throws InternalRepositoryException {
        UUID configId = configuration.getItemId();
        try {
            PreparedStatement s = conn.prepareStatement(this.sqlSelectCurrentStateId);
            try {
                s.setString(1, itemId.getUuidValue());
                s.setString(2, configId.getUuidValue());
                ResultSet rs = s.executeQuery();
                try {
                    if (rs.next()) {
                        String result = rs.getString(1);
                        if (rs.next()) {
                            // throw an exception since there should only be one current state.
                            throw new InternalRepositoryException("Should not be two current states");
                        }
                        return result;
                    }
                } finally {
                    rs.close();
                }
            } finally {
                s.close();
            }
        } catch (SQLException e) { 
            throw new InternalRepositoryException(e);
        }
        return null;
    }

    /**
     * Reached from fetchCurrent only when no configuration is set and tables are being added.
     * Because it matches the current row of any configuration, current rows in two configurations
     * raise the duplicate error.
     */
    private String queryForCurrentStateIdWithNoConfig(UUID itemId, Connection conn)
            throws InternalRepositoryException {
        try {
            PreparedStatement s = conn.prepareStatement(this.sqlSelectCurrentStateIdNoConfig);
            try {
                s.setString(1, itemId.getUuidValue());
                ResultSet rs = s.executeQuery();
                try {
                    if (rs.next()) {
                        String result = rs.getString(1);
                        if (rs.next()) {
                            // throw an exception since there should only be one current state.
                            throw new InternalRepositoryException("Should not be two current states");
                        }
                        return result;
                    }
                } finally {
                    rs.close();
                }
            } finally {
                s.close();
            }
        } catch (SQLException e) { 
            throw new InternalRepositoryException(e);
        }
        return null;
    }

    /**
     * Read from RepositoryServiceProperties on each call, with false when the property is absent.
     */
    private boolean isAddTablesInProgress() {
        // Lets fetchCurrent run without a configuration while tables are being added.
        boolean addingTables = RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.executingAddTables", false);
        return addingTables;
    }

    @Override
    protected void addCurrentRowInsertionToRowReceiver(IRowReceiver rr, Item anItem) throws TeamRepositoryException {
        // The current row for a new item is a version-table row built from the item, cast to
        // IConfigurationAwareItem. An item of another kind fails the cast here.
        IRow row = new InsertVersionRow((IConfigurationAwareItem)anItem, map.getVersionTable());
        rr.receiveInsert(row);
    }

    @Override
    protected void addStateRowInsertionToRowReceiver(IRowReceiver rr, Item anItem, int itemTypeDbIdInt)
            throws TeamRepositoryException {
        // The state row stores the serialized item as a LOB keyed by its state id and tagged with
        // the item type's database id.
        UUID keyUUID = anItem.getStateId();
        IRow row = new InsertLOBRow(anItem, keyUUID, itemTypeDbIdInt, USE_GZIP);
        rr.receiveInsert(row);
    }

    @Override
    public void saveNew(Connection conn, Item anItem) throws TeamRepositoryException {
        // The check runs before the superclass queues anything, so a missing or immutable
        // configuration writes nothing.
        validateConfigurationIsNotImmutable();
        super.saveNew(conn, anItem);
    }
    
    @Override
    public void saveNew(Connection conn, List<Item> statesOfNewItem) throws TeamRepositoryException
    {
        validateConfigurationIsNotImmutable();
        super.saveNew(conn, statesOfNewItem);
    }

    /**
     * Queues rows in this order: an early update clearing the old current flag (only when multiple
     * configurations are enabled), one LOB row per new state, and then a version row for the last
     * state, which becomes current. With multiple configurations the version row is a new insert;
     * otherwise an UpdateVersionRow is queued instead.
     */
    @Override
    public void update(final Connection conn, final Item currentState, final Item... newStates) throws TeamRepositoryException {
        // An empty newStates returns before validation, so it succeeds even without a
        // configuration.
        if (newStates.length == 0) return;
        if (isSimpleItem && newStates.length > 1) {
            throw new InternalRepositoryException(NLS.bind("Must pass in exactly 1 new SimpleItem state, not {0}", Integer.valueOf(newStates.length)));
        }
        validateConfigurationIsNotImmutable();
        if (SimpleServerDescription.INSTANCE.isMultipleConfigurationsEnabled()) {
            UUID configId = getCurrentConfiguration().getItemId();
            // The flag is cleared for the item id of currentState in the context configuration,
            // which has already been checked as set.
            removeCurrentFlagFromState(currentState, configId, conn);
        }
        IRowReceiver rr = getRowReciever(conn);
        for (Item newState : newStates) {
            // getItemTypeDbIdInt is called once per new state with the same connection.
            IRow row = new InsertLOBRow(newState, newState.getStateId(), getItemTypeDbIdInt(conn), USE_GZIP);
            rr.receiveInsert(row);
        }
        // The last element is taken as the new current state. For example, newStates [S1, S2, S3]
        // store three LOB rows and make S3 current.
        Item newCurrentState = newStates[newStates.length-1];
        IRow row = SimpleServerDescription.INSTANCE.isMultipleConfigurationsEnabled() ? new InsertVersionRow((IConfigurationAwareItem)newCurrentState, map.getVersionTable()) : new UpdateVersionRow((IConfigurationAwareItem)newCurrentState, map.getVersionTable());
        rr.receiveInsert(row);
    }

    /**
     * Deletion removes no state data. It clears the current flag in the current configuration and
     * hands the receiver a version row built by InsertVersionRow.forDelete.
     */
    @Override
    public void delete(Connection conn, ItemHandle anItemHandle, ContributorHandle contributor)
            throws TeamRepositoryException {
        validateConfigurationIsNotImmutable();
        UUID currentConfigurationItemId = getCurrentConfiguration().getItemId();
        removeCurrentFlagFromState(anItemHandle, currentConfigurationItemId, conn);
        
        // The CREATED value comes from UniqueTimestampProvider keyed by the configuration id, and
        // it is the column that the baseline lookup compares and orders by.
        Timestamp created = UniqueTimestampProvider.INSTANCE.getNextTimestampForKey(currentConfigurationItemId);
        IRow row = InsertVersionRow.forDelete(map.getVersionTable(), anItemHandle.getItemId(), currentConfigurationItemId, created);
        IRowReceiver rr = getRowReciever(conn);
        rr.receiveDelete(row, 0, false);
    }

    @Override
    public void backgroundDelete(Connection conn, ItemHandle anItemHandle) throws TeamRepositoryException {
        // Item data is not removed by background deletion for this type.
    }

    /**
     * Unlike the other history methods, this queries the shared item states table through the
     * query rewriter, not the version table. It builds one handle per returned key, with no
     * ordering in the SQL. Abstract classes are rejected before any query runs.
     */
    @Override
    public List fetchModifiedStatesBefore(Connection connection, UUID itemId, Timestamp modifiedBeforeTime)
            throws InternalRepositoryException {
        if (this.clazz.isAbstract()) {
            throw new UnsupportedOperationException();
        }
        String query = getQueryRewriter().rewriteQuery("Select {KEY_UUID} From {REPOSITORY.ITEM_STATES} Where {ITEM_UUID} = ? And {MODIFIED} < ?");
        int[] paramTypes = new int[] { 4, 3 };
        Object[] parameters = new Object[] { itemId, modifiedBeforeTime };
        int[] outputShape = new int[] { 1 };
        int maxRows = 0;
        List rows = MediatorUtils.fetchData(connection, query, paramTypes, parameters, outputShape, maxRows);
        List modifiedStateHandles = new ArrayList(rows.size());
        for (Iterator iter = rows.iterator(); iter.hasNext();) {
            Object[] row = (Object[]) iter.next();
            // The first column of each row is the state's key UUID as a string, parsed back into a
            // UUID for the handle.
            UUID stateId = UUID.valueOf((String) row[0]);
            IItemHandle itemHandle = itemType.createItemHandle(itemId, stateId);
            modifiedStateHandles.add(itemHandle);
        }
        return modifiedStateHandles;
    }

    /**
     * Adds an item type row only when none is yet recorded for the item id. Each call then stores
     * the state as a LOB. No version row is written here, so an imported state is not made current
     * by this method.
     */
    @Override
    public void importItem(Connection connection, Item item, ItemImportStatus itemStatus) throws TeamRepositoryException {
        Integer fetchedDbId = fetchItemType(connection, item.getItemId());
        int dbId = getItemTypeDbIdInt(connection);
        IRowReceiver rr = getRowReciever(connection);
        if (fetchedDbId == null) {
            IRow insertItemTypeRow = new InsertItemTypeRow(item, dbId);
            rr.receiveInsert(insertItemTypeRow);
        }
        IRow insertLOBRow = new InsertLOBRow(item, item.getStateId(), dbId, USE_GZIP);
        rr.receiveInsert(insertLOBRow);
    }

    @Override
    public void importAuditableCurrent(Connection connection, Auditable auditable, ItemImportStatus itemStatus) throws TeamRepositoryException {
        // Current imports take the same path as any other imported state, with no version-table
        // row.
        importItem(connection, auditable, itemStatus);
    }

    /**
     * Both checks run before any row is queued. An unnamed configuration gets its own message so
     * the name is never printed as null.
     */
    private void validateConfigurationIsNotImmutable() throws TeamRepositoryException {
        validateConfigurationIsSet("Attempt to write a configuration aware item, but no current configuration is set");
        if (getCurrentConfiguration().isImmutableConfiguration()) {
            String configName = getCurrentConfiguration().getName();
            String message = null;
            if (configName == null) {
                // Throw a nicer message if the current configuration is not named.
                message = "May not make a change in an immutable configuration.  Current configuration is not named.";
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("May not make a change in an immutable configuration.  Current configuration is ").append(configName);
                message = sb.toString();
            }
            throw new TeamRepositoryException(message);
        }
    }
    
    private void validateConfigurationIsSet(String message) throws InternalRepositoryException {
        if (getCurrentConfiguration() == null) {
            throw new InternalRepositoryException(message);
        }
    }
    
    @Override
    protected void validateFetchStateIsSupported() throws InternalRepositoryException{
        // Fetching states is supported for a configuration aware type.
    }
    
    /**
     * The row is handed to the receiver as an early update rather than as an insert, using the
     * item id of the given handle.
     */
    private void removeCurrentFlagFromState(ItemHandle state, UUID configId, Connection conn) throws TeamRepositoryException {
        IRow updateCurrentFlagRow = new UpdateCurrentFlagRow(state, configId);
        IRowReceiver rr = getRowReciever(conn);
        rr.receiveEarlyUpdate(updateCurrentFlagRow);
    }
    
    /**
     * Binds the item id and then the configuration id to the outer instance's flag-clearing SQL.
     */
    private class UpdateCurrentFlagRow extends AbstractRow {
        
        private final UUID configId;
        
        public UpdateCurrentFlagRow(ItemHandle handle, UUID configId) {
            super(handle);
            this.configId = configId;
        }

        @Override
        public String getSQL() throws TeamRepositoryException {
            return sqlUpdateCurrentFlag;
        }

        @Override
        public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
            setString(ps, "itemId", 1, handle.getItemId().getUuidValue());
            setString(ps, "configId", 2, configId.getUuidValue());
        }

        /**
         * Zero or one updated row is accepted without a check. Zero covers an item with no current
         * row in the configuration, and only a count above one goes to the parent's validation.
         */
        @Override
        public void validateResult(int result) throws TeamRepositoryException {
            if (result > 1) {
                super.validateResult(result);
            }
        }

    }

    /**
     * Read from the current TeamServiceContext on every call rather than cached, so each operation
     * sees the context of its caller.
     */
    private IConfiguration getCurrentConfiguration() {
        return TeamServiceContext.getCurrent().getConfiguration();
    }

    @Override
    public void save(Connection conn, Item anItem) throws TeamRepositoryException {
        throw new UnsupportedOperationException("This mediator is not intended to handle unmanaged items."); //$NON-NLS-1$
    }

    @Override
    public void importNewAuditableCurrent(Connection connection, Auditable auditable, ItemImportStatus itemStatus) throws TeamRepositoryException {
        throw new UnsupportedOperationException("Incremental migration is not supported for configuration-aware types");
    }

    @Override
    public boolean itemStateExists(Connection connection, ItemHandle itemHandle) throws InternalRepositoryException {
        throw new UnsupportedOperationException("Incremental migration is not supported for configuration-aware types");
    }

    @Override
    public List findItemIdsModifiedBefore(Connection connection, Timestamp modifiedBefore)
            throws InternalRepositoryException {
        throw new UnsupportedOperationException("Incremental migration is not supported for configuration-aware types");
    }

    @Override
    public List findItemIdsModifiedBetween(Connection connection, Timestamp modifiedSinceTime, Timestamp modifiedBeforeTime)
            throws InternalRepositoryException {
        throw new UnsupportedOperationException("Incremental migration is not supported for configuration-aware types");
    }

    @Override
    public List fetchModifiedStates(Connection connection, UUID itemId, Timestamp modifiedSinceTime, Timestamp modifiedBefore)
            throws InternalRepositoryException {
        throw new UnsupportedOperationException("Incremental migration is not supported for configuration-aware types");
    }

    @Override
    public IGenericMediatorService getGenericMediatorService() {
        return null;
    }
    
    @Override
    public void deleteHistory(Connection conn, AuditableHandle anAuditableHandle, UUID currentState) throws TeamRepositoryException {
        throw new UnsupportedOperationException("delete is not yet implemented"); //$NON-NLS-1$
    }

    @Override
    public IItemQueryResult fetchDeletedItems(Connection connection, IItemType type, Timestamp deletedAfter, Timestamp deletedBefore)
            throws TeamRepositoryException {
        throw new UnsupportedOperationException("delete is not yet implemented"); //$NON-NLS-1$
    }

    @Override
    public List findDeletedItemIds(Connection connection, Timestamp modifiedSinceTime, Timestamp modifiedBefore)
            throws InternalRepositoryException {
        throw new UnsupportedOperationException("delete is not yet implemented"); //$NON-NLS-1$
    }


    static final String SELECT_AUDITABLE_STATES_MODIFIED_BEFORE =
        "Select {KEY_UUID} From {REPOSITORY.ITEM_STATES} Where {ITEM_UUID} = ? And {MODIFIED} < ?" ;
    
    @Override
    public void updateState(Connection conn, Item oldItem, Item newItem, boolean isCurrent) throws TeamRepositoryException {
        throw new UnsupportedOperationException("updateState is not yet implemented"); //$NON-NLS-1$

    }
}
