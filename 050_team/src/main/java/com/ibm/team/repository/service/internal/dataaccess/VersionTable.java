/*
 * Maps item versions to configurations in one or more relational version tables. Each row ties an
 * item and one of its states to a stream, a change set or a baseline's parent stream, with a
 * CREATED time and an IS_CURRENT value (1 current, 0 superseded, 2 a deletion, as getItemHistory
 * reads it). SQL text is built lazily from logical column names and cached in per-instance fields
 * with %s slots for table names, which String.format fills on each call; bind values are then set
 * by position, so every caller must bind in the exact order the builder emits '?' markers. A
 * baseline has no rows of its own: its content is each item's latest non-deletion row in its
 * parent stream created before the baseline's creation time. Many public methods reject a list
 * with more than one table, while stream duplication, deletion by configuration, counting and both
 * skew checks loop over every table. Transactions are left to the caller, except stream
 * duplication, which commits each batch and rolls back on failure.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IConfigurationAwareItemHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.ConfigurationQueryType;
import com.ibm.team.repository.service.IConfigurationAwareRepositoryItemService;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.db.provider.internal.DbProviderInfo;
import com.ibm.team.repository.service.internal.UniqueTimestampProvider;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter;
import com.ibm.team.repository.service.internal.db.util.DbUtil;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.vvc.InvalidConfigurationException;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ComponentHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelFactory;
import com.ibm.team.repository.service.vvc.VersionSkewException;
import com.ibm.team.repository.service.vvc.model.IChangeSet;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;
import com.ibm.team.repository.service.vvc.model.IComponentHandle;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * Every column name comes from the first table in the list, and some cached SQL also fixes a
 * configuration or subconfiguration table name and the fine-grained-components setting the first
 * time it is built. All later calls on this instance reuse that text, even if they pass other
 * tables or the setting has changed.
 */
public class VersionTable {

    /**
     * Marker stored in a queryable row's change set id column. getItemHistory treats it like SQL
     * NULL and builds no change set handle for it.
     */
    public static final String NULL_DEFAULT_VALUE = "__________________NULLA"; //$NON-NLS-1$

    /**
     * Logical column names of the version table, resolved to physical names through the first
     * table's getColumnName. IS_CURRENT holds 1 for the one current row of an item in a
     * configuration, 0 for a superseded row and 2 for a deletion row.
     */
    public static final String COLUMN_ITEM_ID = "ITEM_ID"; //$NON-NLS-1$
    public static final String COLUMN_STATE_ID = "STATE_ID"; //$NON-NLS-1$
    public static final String COLUMN_CONFIG_ID = "CONFIG_ID"; //$NON-NLS-1$
    public static final String COLUMN_IS_CURRENT = "IS_CURRENT"; //$NON-NLS-1$
    public static final String COLUMN_CREATED = "CREATED"; //$NON-NLS-1$
    public static final String COLUMN_PREV_CONFIG_ID = "PREV_CONFIG_ID"; //$NON-NLS-1$
    /**
     * Logical names on the configuration, component, subconfiguration and queryable tables used by
     * the joins below. The configuration table's type column holds 0 for streams, 1 for baselines
     * and 2 or 3 for change sets, as getDataModelIntegers and the literal filters show.
     */
    public static final String COLUMN_COMPONENT_ITEM_ID_LOGICAL = "component.itemId"; //$NON-NLS-1$
    public static final String COLUMN_PARENT_ITEM_ID_LOGICAL = "parent.itemId"; //$NON-NLS-1$
    public static final String COLUMN_ITEM_ID_LOGICAL = "itemId"; //$NON-NLS-1$
    public static final String COLUMN_STATE_ID_LOGICAL = "stateId"; //$NON-NLS-1$
    public static final String COLUMN_TYPE_ID_LOGICAL = "type"; //$NON-NLS-1$
    public static final String COLUMN_CREATION_TIME_LOGICAL = "creationTime"; //$NON-NLS-1$
    public static final String COLUMN_CHANGE_SET_ID_LOGICAL = "changeSetId"; //$NON-NLS-1$

    private static final JazzLog log = JazzLog.getLog(VersionTable.class);

    /**
     * System property read on every getBatchSize call. It caps how many rows one execution of the
     * batch insert copies in duplicateRowsForStream, with a default of 1000 rows. The value in
     * force when the batch insert SQL is first built is baked into that SQL; later reads only feed
     * the progress estimate.
     */
    private static final String BATCH_SIZE_PROPERTY = "com.ibm.team.repository.service.internal.dataaccess.VersionTable.batchSize"; //$NON-NLS-1$
    private static final int BATCH_SIZE_DEFAULT =  1000;
    /**
     * Counter group, counter names and facets under which stream creation time and rows, and the
     * elapsed times of the two skew checks, are recorded when a counter service is present.
     */
    private static final String COUNTER_GROUP = "Configuration aware functionality"; //$NON-NLS-1$
    private static final String STREAM_CREATION_COUNTER = "Stream creation"; //$NON-NLS-1$
    private static final String STREAM_VERSION_SKEW_CHECK_COUNTER = "Stream version skew check"; //$NON-NLS-1$
    private static final String BASELINE_VERSION_SKEW_CHECK_COUNTER = "Baseline version skew check"; //$NON-NLS-1$
    private static final String ELAPSED_TIME_FACET = "Creation time (ms)"; //$NON-NLS-1$
    private static final String ROW_COUNT_FACET = "Rows created"; //$NON-NLS-1$

    /**
     * Lazily built SQL templates, one per query shape, filled on first use and kept for the life
     * of the instance. Most hold %s where a version table's qualified name is inserted on each
     * call, so one template serves every table in the list.
     */
    private String sqlRowDataForItemInBaseline;
    private String sqlInsertStreamRow;
    private String sqlInsertStreamBatch;
    private String sqlUpdateCurrentFlag;
    private String sqlRowForItemInStreamOrChangeSet;
    private String sqlDeleteRowsForConfiguration;;
    private String sqlCountRowsInStreamOrChangeSet;
    private String sqlCountRowsInBaseline;
    private String sqlFetchPreviousConfigIdForStateOnStream;
    private String sqlFetchPreviousConfigIdForStateOnBaseline;
    private String sqlFetchPreviousConfigIdForStateOnChangeSet;
    private String sqlUpdatePreviousConfigId;
    private String sqlEarliestStreamForState;
    private String sqlGetItemHistoryInStreamOrChangeSet;
    private String sqlGetItemHistoryInBaseline;
    private String sqlComponentsContainingItemInStreamsAndChangeSets;
    private String sqlComponentsContainingStateInStreamsAndChangeSets;
    private String sqlComponentsContainingItemInBaselines;
    private String sqlComponentsContainingStateInBaselines;
    private String sqlStreamsAndChangeSetsContainingItem;
    private String sqlStreamsAndChangeSetsContainingState;
    private String sqlStreamsAndChangeSetsContainingItemHistory;
    private String sqlBaselinesContainingItemHistory;
    private String sqlConfigIdForEarliestState;
    private String sqlIsStateInStream;
    private String sqlIsStateInBaseline;
    private String sqlIsStateInChangeSet;
    private String sqlIsStateInChangeSetExplicitly;
    private String sqlBaselinesContainingItem;
    private String sqlBaselinesContainingState;
    private String sqlShouldPreserveQueryableRow;
    private String sqlUnreferencedVersions;
    private String sqlCheckForVersionSkew;
    private String sqlCheckForVersionSkewCurrentsOnly;
    private String sqlCheckBaselinesForVersionSkewFilterItems;
    private String sqlCheckBaselinesForVersionSkew;
    private String sqlGetSubconfigurationForItemInStream;
    private String sqlGetSubconfigurationForItemInBaseline;
    private String sqlStatesInChangeSet;
    private String sqlStatesInChangeSetModifiedSince;
    private String sqlStatesInChangeSetModifiedBefore;
    private String sqlStatesInChangeSetModifiedBetween;
    private String sqlStatesInStream;
    private String sqlStatesInStreamModifiedSince;
    private String sqlStatesInStreamModifiedBefore;
    private String sqlStatesInStreamModifiedBetween;
    private String sqlStatesInBaseline;
    private String sqlStatesInBaselineModifiedSince;
	private String sqlSelectRowsForConfiguration;

    /**
     * Every statement runs on this connection. Only duplicateRowsForStream commits or rolls back,
     * so every other method leaves the transaction to its caller.
     */
    private Connection connection;
    private IDbProvider provider;
    /**
     * Version tables handled by this instance; never empty. Column names for all of them are taken
     * from the first entry.
     */
    private List<Table> versionTables;
    /**
     * May be null; the counter update methods then return without recording anything.
     */
    private final ICounterService counterService;

    /**
     * Templates for pushChangeSetStatesToStream, used in this order: move rows into the stream,
     * list the moved rows, then clear the flag on the rows they replace.
     */
    private String sqlUpdatePushChangeSetStatesToStream;
    private String sqlSelectPushedStates;
    private String sqlUpdateResetPreviousCurrentsInStream;

    /**
     * VersionTable gives access to the version tables in our data model.
     *
     * The SQL strings in this class use the following convention.
     * ? used for parameters that are bind variables
     * %s used for parameters that will be replaced with qualified table
     *    names or generated SQL fragments
     *
     * The versionTablesArg list may have more than one table, but most
     * methods only accept a single table.
     * @param versionTablesArg list may have more than one table.  An exception is thrown if the list is empty.
     */
    public VersionTable(Connection conn, IDbProvider dbProvider, List<Table> versionTablesArg, ICounterService counterSvc) {
        // An empty list is rejected because every query takes its column names from the first
        // entry.
        if (versionTablesArg.isEmpty())
            throw new IllegalArgumentException("versionTablesArg must not be empty"); //$NON-NLS-1$

        connection = conn;
        provider = dbProvider;
        // The list itself is kept, not a copy, so later changes the caller makes to it are seen
        // here.
        versionTables = versionTablesArg;
        counterService = counterSvc;
    }

	@Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder(super.toString());
        builder.append(" (versionTables: "); //$NON-NLS-1$
        builder.append(versionTables);
        builder.append(")"); //$NON-NLS-1$
        return builder.toString();
    }

	/**
	 * Resolves a version-table logical column name through the first table only. Every table in
	 * the list must therefore use the same physical column names for these queries to work on it.
	 */
	private String getVersionTableColumnName(String logicalName) {
    	return versionTables.get(0).getColumnName(logicalName);
    }

    /**
     * Asks the provider for the bind-marker text to use for this column's database type, taking
     * the type from the first table. The batch insert places the new configuration id and the
     * timestamp as parameters in its select list, where the provider may need to wrap them in a
     * cast.
     */
    private String getArgumentWithCastIfNecessary(String logicalName) {
    	Column column = versionTables.get(0).findColumn(logicalName);
    	return provider.getArgumentWithCastIfNecessary(column.getDbType());
    }

    /**
     * Clears IS_CURRENT on the current row of one item in one configuration. It binds the item id,
     * then the configuration id. removeCurrentFlagFromState runs it and expects 0 or 1 rows to
     * change.
     */
    private String getSqlUpdateCurrentFlag(Table versionTable) {
        if (sqlUpdateCurrentFlag == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("update %s set ").append(getVersionTableColumnName(COLUMN_IS_CURRENT)).append("=0") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            .append(" where ").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append("=?") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append(" and ").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append("=?") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append(" and ").append(getVersionTableColumnName(COLUMN_IS_CURRENT)).append("=1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            sqlUpdateCurrentFlag = sb.toString();
        }
        return String.format(sqlUpdateCurrentFlag, versionTable.getQualifiedName());
    }

    /**
     * Selects the whole version row of an item as a baseline saw it: the row whose CREATED equals
     * the item's newest CREATED below the baseline time in the parent stream. With fine-grained
     * components, rows are matched through subconfigurations whose parent equals the given stream,
     * so the member streams of an aggregate stream are searched. Bind order: item id, parent
     * stream id, baseline time, item id, parent stream id.
     */
    private String getSqlRowDataForItemInBaseline(Table versionTable, Table subconfigurationTable) {
        if (sqlRowDataForItemInBaseline == null) {
            // The flag is read only while the template is being built, so a later change to it has
            // no effect on this instance.
            boolean fgc = SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled();
            StringBuilder sb = new StringBuilder();
            sb.append("select v.* from %s v "); //$NON-NLS-1$
            if (fgc) {
                sb.append(" join ").append(subconfigurationTable.getQualifiedName()).append(" s") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .append(" on v.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append("=s.").append(subconfigurationTable.getColumnName(COLUMN_ITEM_ID_LOGICAL));  //$NON-NLS-1$//$NON-NLS-2$
            }
            sb.append(" where v.").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append("=?") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append(" and ");  //$NON-NLS-1$
            if (fgc) {
                // In the fine-grained form the given stream id is compared with the
                // subconfiguration's parent column instead of the row's own CONFIG_ID.
                sb.append("s.").append(subconfigurationTable.getColumnName("JZ_PARENT_ID")).append("=? ");  //$NON-NLS-1$//$NON-NLS-2$
            } else {
                sb.append("v.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append("=?"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            // The subquery takes the newest CREATED strictly before the baseline time. If two rows
            // share that value, both match, and getRowDataForItemInBaseline reports that as an
            // error.
            sb.append(" and v.").append(getVersionTableColumnName(COLUMN_CREATED)).append("=(select max(v1.") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append(getVersionTableColumnName(COLUMN_CREATED)).append(") from %s v1"); //$NON-NLS-1$
            if (fgc) {
                sb.append(" join ").append(subconfigurationTable.getQualifiedName()).append(" s1")  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
                .append(" on v1.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append("=s1.").append(subconfigurationTable.getColumnName(COLUMN_ITEM_ID_LOGICAL)); //$NON-NLS-1$ //$NON-NLS-2$
            }
            sb.append(" where v1.").append(getVersionTableColumnName(COLUMN_CREATED)).append("<?") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append(" and v1.").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append("=?"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            if (fgc) {
                sb.append(" and s1.").append(subconfigurationTable.getColumnName("JZ_PARENT_ID")).append("=?)");  //$NON-NLS-1$//$NON-NLS-2$
            } else {
                sb.append(" and v1.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append("=?)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            sqlRowDataForItemInBaseline = sb.toString();
        }
        // The outer select and the max subquery both read the same version table, so it fills both
        // slots.
        return String.format(sqlRowDataForItemInBaseline, versionTable.getQualifiedName(), versionTable.getQualifiedName());
    }

    /**
     * Finds the current row of an item in a stream or change set. It binds the item id, then the
     * configuration id.
     */
    private String getSqlRowForItemInStreamOrChangeSet(Table versionTable) {
        if (sqlRowForItemInStreamOrChangeSet == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("select * from %s where ").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append("=?") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append(" and ").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append("=?") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append(" and ").append(getVersionTableColumnName(COLUMN_IS_CURRENT)).append("=1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            sqlRowForItemInStreamOrChangeSet = sb.toString();
        }
        return String.format(sqlRowForItemInStreamOrChangeSet, versionTable.getQualifiedName());
    }

    /**
     * Inserts one row with IS_CURRENT set to the literal 1. It binds item id, state id,
     * configuration id, CREATED and PREV_CONFIG_ID in that order.
     */
    private String getSqlInsertStreamRow(Table versionTable) {
        if (sqlInsertStreamRow == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("insert into %s (").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append(", ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append(getVersionTableColumnName(COLUMN_STATE_ID)).append(", ") //$NON-NLS-1$
            .append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append(", ") //$NON-NLS-1$
            .append(getVersionTableColumnName(COLUMN_IS_CURRENT)).append(", ") //$NON-NLS-1$
            .append(getVersionTableColumnName(COLUMN_CREATED)).append(", ")  //$NON-NLS-1$
            .append(getVersionTableColumnName(COLUMN_PREV_CONFIG_ID)).append(") values (?, ?, ?, 1, ?, ?)"); //$NON-NLS-1$
            sqlInsertStreamRow = sb.toString();
        }
        return String.format(sqlInsertStreamRow, versionTable.getQualifiedName());
    }

    /**
     * Builds the batch copy used to create a stream. From the parent stream as of a baseline time,
     * it selects each item's latest row that is not a deletion. It skips items that already have
     * any row in the new stream and inserts up to batchSize of the rest as current rows of the new
     * stream. Running it again copies the next batch, because the anti-join drops what earlier
     * runs inserted; a run that inserts 0 rows means the copy is complete.
     */
    private String getSqlInsertStreamBatch(Table versionTable) {
            if (sqlInsertStreamBatch == null) {
                StringBuilder sb = new StringBuilder();
                // All three row-limit forms are requested from the provider and placed at the
                // start of the select and at the end of the statement. The batch size read here
                // stays fixed in the cached SQL.
                int batchSize = getBatchSize();
                String topNRows = provider.topNClause(batchSize);
                String maxRowNum = provider.maxRowNumClause(batchSize);
                String fetchFirstNRows = provider.fetchFirstNRowsClause(batchSize);
                // Bind order: 1 new stream id and 2 CREATED for the copies, both inside the select
                // list; 3 parent stream id and 4 baseline time for the max(CREATED) subquery; 5
                // parent stream id for the outer row; 6 new stream id for the anti-join.
                // PREV_CONFIG_ID is not in the column list, so this statement gives the copies no
                // predecessor value.
                sb.append("insert into %s (").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append(", ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .append(getVersionTableColumnName(COLUMN_STATE_ID)).append(", ") //$NON-NLS-1$
                .append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append(", ") //$NON-NLS-1$
                .append(getVersionTableColumnName(COLUMN_IS_CURRENT)).append(", ") //$NON-NLS-1$
                .append(getVersionTableColumnName(COLUMN_CREATED)).append(") ")  //$NON-NLS-1$
                .append("select ").append(topNRows).append(" v3.").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append(", v3.") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                .append(getVersionTableColumnName(COLUMN_STATE_ID)).append(", ")  //$NON-NLS-1$
                .append(getArgumentWithCastIfNecessary(COLUMN_CONFIG_ID)).append(", 1")  //$NON-NLS-1$ //$NON-NLS-2$
                .append(", ").append(getArgumentWithCastIfNecessary(COLUMN_CREATED)).append(" from ")  //$NON-NLS-1$ //$NON-NLS-2$
                .append("(select ").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append(", ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .append(getVersionTableColumnName(COLUMN_STATE_ID)).append(" from %s v1 where v1." ) //$NON-NLS-1$
                .append(getVersionTableColumnName(COLUMN_CREATED)).append(" in (") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .append("select max(v2.").append(getVersionTableColumnName(COLUMN_CREATED)).append(") from %s v2 ")  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                .append("where v1.").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append(" = v2.")  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                .append(getVersionTableColumnName(COLUMN_ITEM_ID)).append(" and v2.")  //$NON-NLS-1$//$NON-NLS-2$
                .append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append(" = ?")  //$NON-NLS-1$
                .append(" and v2.").append(getVersionTableColumnName(COLUMN_CREATED)).append(" < ?)") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .append(" and v1.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append(" = ?") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .append(" and v1.").append(getVersionTableColumnName(COLUMN_IS_CURRENT)).append(" <> 2) v3 ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .append("left join (select ").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append(" from %s ")  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                .append("where ").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append(" = ?) v4 on v3.")  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                .append(getVersionTableColumnName(COLUMN_ITEM_ID)).append(" = v4.").append(getVersionTableColumnName(COLUMN_ITEM_ID))  //$NON-NLS-1$//$NON-NLS-2$
                .append(" where v4.").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append(" IS NULL ")  //$NON-NLS-1$//$NON-NLS-2$
                .append(maxRowNum).append(' ').append(fetchFirstNRows);
                sqlInsertStreamBatch = sb.toString();
            }
            String qName = versionTable.getQualifiedName();
            // The four slots are the insert target, the two reads of the parent stream and the
            // anti-join, all in the same table.
            return String.format(sqlInsertStreamBatch,qName, qName, qName, qName);
        }

    /**
     * Deletes every row of one configuration, whatever its IS_CURRENT value. It binds the
     * configuration id.
     */
    private String getSqlDeleteRowsForConfiguration(Table versionTable) {
        if (sqlDeleteRowsForConfiguration == null) {
            sqlDeleteRowsForConfiguration = new StringBuilder("delete from %s where ").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append("=?").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        return String.format(sqlDeleteRowsForConfiguration, versionTable.getQualifiedName());
    }

    /**
     * Lists item and state ids of every row of one configuration. It uses the same filter as the
     * delete, so the two counts can be compared.
     */
    private String getSqlSelectRowsForConfiguration(Table versionTable) {
        if (sqlSelectRowsForConfiguration == null) {
            sqlSelectRowsForConfiguration = new StringBuilder("select ").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append(", ").append(getVersionTableColumnName(COLUMN_STATE_ID)). //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                append(" from %s where ").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append("=?").toString(); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return String.format(sqlSelectRowsForConfiguration, versionTable.getQualifiedName());
    }

    /**
     * Counts the current rows of a stream or change set. It binds the configuration id.
     */
    private String getSqlCountRowsInStreamOrChangeSet(Table versionTable) {
        if (sqlCountRowsInStreamOrChangeSet == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("select count(*) from %s where ").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append("=? and ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            .append(getVersionTableColumnName(COLUMN_IS_CURRENT)).append("=1"); //$NON-NLS-1$
            sqlCountRowsInStreamOrChangeSet = sb.toString();
        }
        return String.format(sqlCountRowsInStreamOrChangeSet, versionTable.getQualifiedName());
    }

    /**
     * Counts the items in a baseline: rows of the parent stream whose CREATED equals the item's
     * newest CREATED before the baseline time, excluding deletions. It binds parent stream id,
     * baseline time, parent stream id. Example: an item with a state at time 5 and a deletion at
     * time 8 is not counted for a baseline made at 10, but is counted for one made at 7.
     */
    private String getSqlCountRowsInBaseline(Table versionTable) {
        if (sqlCountRowsInBaseline == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("select count(").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append(") from %s v1 where v1." ) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append(getVersionTableColumnName(COLUMN_CREATED)).append(" in (") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append("select max(v2.").append(getVersionTableColumnName(COLUMN_CREATED)).append(") from %s v2 ")  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
            .append("where v1.").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append(" = v2.")  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
            .append(getVersionTableColumnName(COLUMN_ITEM_ID)).append(" and v2.") //$NON-NLS-1$
            .append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append(" = ?") //$NON-NLS-1$
            .append(" and v2.").append(getVersionTableColumnName(COLUMN_CREATED)).append(" < ?)") //$NON-NLS-1$ //$NON-NLS-2$
            .append(" and v1.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append(" = ?") //$NON-NLS-1$ //$NON-NLS-2$
            .append(" and v1.").append(getVersionTableColumnName(COLUMN_IS_CURRENT)).append(" <> 2"); //$NON-NLS-1$ //$NON-NLS-2$
            sqlCountRowsInBaseline = sb.toString();
        }
        String qName = versionTable.getQualifiedName();
        return String.format(sqlCountRowsInBaseline, qName, qName);
    }

    /**
     * Lists PREV_CONFIG_ID and CREATED of every non-deletion row that holds a state in a stream,
     * newest first. With fine-grained components, rows in any subconfiguration whose parent is the
     * given stream also match. It binds the state id, then the stream id.
     */
    private String getSqlFetchPreviousConfigIdForStateOnStream(Table versionTable, Table subconfigurationTable) {
        if (sqlFetchPreviousConfigIdForStateOnStream == null) {
            boolean fgc = SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled();
            StringBuilder sb = new StringBuilder();
            sb.append("select v.").append(getVersionTableColumnName(COLUMN_PREV_CONFIG_ID)) //$NON-NLS-1$
            .append(", v.").append(getVersionTableColumnName(COLUMN_CREATED)) //$NON-NLS-1$
            .append(" from %s v"); //$NON-NLS-1$
            if (fgc) {
                sb.append(" join ").append(subconfigurationTable.getQualifiedName()).append(" s")  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
                .append(" on v.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append("=s.").append(subconfigurationTable.getColumnName(COLUMN_ITEM_ID_LOGICAL)); //$NON-NLS-1$ //$NON-NLS-2$
            }
            sb.append(" where v.").append(getVersionTableColumnName(COLUMN_STATE_ID)).append("=? "); //$NON-NLS-1$ //$NON-NLS-2$
            if (fgc) {
                sb.append("and s.").append(subconfigurationTable.getColumnName("JZ_PARENT_ID")).append("=? "); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                sb.append("and v.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append("=? "); //$NON-NLS-1$ //$NON-NLS-2$
            }
            sb.append("and v.").append(getVersionTableColumnName(COLUMN_IS_CURRENT)).append("<>2 ") //$NON-NLS-1$ //$NON-NLS-2$
            .append("order by v.").append(getVersionTableColumnName(COLUMN_CREATED)).append(" desc"); //$NON-NLS-1$
            sqlFetchPreviousConfigIdForStateOnStream = sb.toString();
        }
        return String.format(sqlFetchPreviousConfigIdForStateOnStream, versionTable.getQualifiedName());
    }

    /**
     * Baseline form of the same query: the state's rows in the parent stream created before the
     * baseline time, newest first. It binds state id, parent stream id, baseline time.
     */
    private String getSqlFetchPreviousConfigIdForStateOnBaseline(Table versionTable) {
        if (sqlFetchPreviousConfigIdForStateOnBaseline == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("select ").append(getVersionTableColumnName(COLUMN_PREV_CONFIG_ID)) //$NON-NLS-1$ //$NON-NLS-2$
            .append(", ").append(getVersionTableColumnName(COLUMN_CREATED)) //$NON-NLS-1$
            .append(" from %s where ").append(getVersionTableColumnName(COLUMN_STATE_ID)).append("=? and ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
            .append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append("=? and ") //$NON-NLS-1$
            .append(getVersionTableColumnName(COLUMN_CREATED)).append("<? and ") //$NON-NLS-1$
            .append(getVersionTableColumnName(COLUMN_IS_CURRENT)).append("<>2 order by ") //$NON-NLS-1$ //$NON-NLS-2$
            .append(getVersionTableColumnName(COLUMN_CREATED)).append(" desc"); //$NON-NLS-1$
            sqlFetchPreviousConfigIdForStateOnBaseline = sb.toString();
        }
        return String.format(sqlFetchPreviousConfigIdForStateOnBaseline, versionTable.getQualifiedName());
    }

    /**
     * For a change set, returns the state's rows in the change set itself, newest first. It also
     * returns the state's rows in the parent stream created before the item's earliest
     * non-deletion row in the change set. Bind order: state id, change set id, parent stream id,
     * change set id, item id.
     */
    private String getSqlFetchPreviousConfigIdForStateOnChangeSet(Table versionTable) {
        if (sqlFetchPreviousConfigIdForStateOnChangeSet == null) {
            String prevConfigId = getVersionTableColumnName(COLUMN_PREV_CONFIG_ID);
            String created = getVersionTableColumnName(COLUMN_CREATED);
            String itemId = getVersionTableColumnName(COLUMN_ITEM_ID);
            String stateId = getVersionTableColumnName(COLUMN_STATE_ID);
            String isCurrent = getVersionTableColumnName(COLUMN_IS_CURRENT);
            String configId = getVersionTableColumnName(COLUMN_CONFIG_ID); 
            // Upper bound used when the item has no row in the change set, so every earlier
            // parent-stream row qualifies. It is the largest long where the provider stores
            // timestamps as longs, otherwise the database's current time.
            String timestampCatchAll = provider.storesLongsForTimestamps() ? Long.toString(Long.MAX_VALUE) : "CURRENT_TIMESTAMP"; //$NON-NLS-1$
            sqlFetchPreviousConfigIdForStateOnChangeSet = new StringBuilder( "select ") //$NON-NLS-1$
            .append(prevConfigId)                                 // select    PREV_CONFIG_ID
            .append(", ").append(created).append(" from %s")      //           CREATED                 from    %s
            .append(" where ").append(stateId).append("=?")       // where     STATE_ID = ?
            .append(" and ").append(isCurrent).append("<>2") //$NON-NLS-1$ //$NON-NLS-2$
                                                                  // and       IS_CURRENT <> 2
            .append(" and (").append(configId).append("=?")       //           (CONFIG_ID = ?, changeSetId
            .append("   or (").append(configId).append("=?") //$NON-NLS-1$ //$NON-NLS-2$
                                                                  //            or (CONFIG_ID = ?,stream
            .append("     and ").append(created).append("< ") //$NON-NLS-1$ //$NON-NLS-2$
            .append("coalesce((select min(").append(created).append(")") //$NON-NLS-1$//$NON-NLS-2$
                                                                  //                  < coalesce( (select min(created)
            .append("       from %1$s").append("       where ").append(configId).append("=?") //$NON-NLS-1$ //$NON-NLS-2$
                                                                  //                               from %1$s
                                                                  //                               where CONFIG_ID = ? -- changeSetId
            .append("       and ").append(itemId).append("=?") //$NON-NLS-1$ //$NON-NLS-2$
                                                                  //                               and ITEM_ID = ?)
            .append("       and ").append(isCurrent).append("<>2), ").append(timestampCatchAll).append(")))")
                                                                  //                                 and IS_CURRENT<>2), CURRENT_TIMESTAMP))
            .append(" order by ").append(created).append(" desc") //$NON-NLS-1$ //$NON-NLS-2$
                                                                  //           order by CREATED desc
            .toString();
        }
        // The nested subquery uses %1$s, so one format argument fills both table slots.
        return String.format(sqlFetchPreviousConfigIdForStateOnChangeSet, versionTable.getQualifiedName());
    }

    /**
     * Sets PREV_CONFIG_ID on the current row of an item in a configuration. For SQL Server an
     * alias is only possible through 'update v set ... from table v'; other databases use 'update
     * table v set ...'. So the single table slot moves between the two forms. It binds predecessor
     * id, item id, then the configuration id, which is matched against the subconfiguration parent
     * when fine-grained components are on.
     */
    private String getSqlUpdatePreviousConfigId(Table versionTable, Table subconfigurationTable) {
        if (sqlUpdatePreviousConfigId == null) {
            boolean fgc = SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled();
            StringBuilder sb = new StringBuilder();
            sb.append("update "); //$NON-NLS-1$
            if (!isSqlServer()) {
                sb.append("%s ");  //$NON-NLS-1$
            }
            sb.append("v set v.").append(getVersionTableColumnName(COLUMN_PREV_CONFIG_ID)).append("=? "); //$NON-NLS-1$ //$NON-NLS-2$
            if (isSqlServer()) {
                sb.append("from %s v ");  //$NON-NLS-1$
            }
            sb.append("where v.").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append("=? and v.") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            .append(getVersionTableColumnName(COLUMN_IS_CURRENT)).append("=1 and ");  //$NON-NLS-1$
            if (fgc) {
                sb.append("exists (select * from ").append(subconfigurationTable.getQualifiedName()).append(" s where ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .append("v.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append("=s.").append(subconfigurationTable.getColumnName(COLUMN_ITEM_ID_LOGICAL)).append(" and ") //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$   
                .append("s.").append(subconfigurationTable.getColumnName("JZ_PARENT_ID")).append("=?)"); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                sb.append("v.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append("=?"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            sqlUpdatePreviousConfigId = sb.toString();
        }
        return String.format(sqlUpdatePreviousConfigId, versionTable.getQualifiedName());
    }

    /**
     * Lists the configuration ids of streams (type 0) that hold any row of the state, oldest row
     * first; getOriginalStreamForState uses the first. It binds the state id and has two slots:
     * version table, then configuration table.
     */
    private String getSqlEarliestStreamForState(Table versionTable, Table configurationTable) {
        if (sqlEarliestStreamForState == null) {
            sqlEarliestStreamForState = new StringBuilder("select v.").append(getVersionTableColumnName(COLUMN_CONFIG_ID))  //$NON-NLS-1$
            .append(" from %s v").append(" join %s c on v.").append(getVersionTableColumnName(COLUMN_CONFIG_ID))  //$NON-NLS-1$ //$NON-NLS-2$
            .append("=c.").append(configurationTable.getColumnName(COLUMN_ITEM_ID_LOGICAL))   //$NON-NLS-1$
            .append(" where v.").append(getVersionTableColumnName(COLUMN_STATE_ID)).append("=?") //$NON-NLS-1$ //$NON-NLS-2$
            .append(" and c.").append(configurationTable.getColumnName(COLUMN_TYPE_ID_LOGICAL)).append("=").append(Integer.toString(0))  //$NON-NLS-1$//$NON-NLS-2$
            .append(" order by v.").append(getVersionTableColumnName(COLUMN_CREATED)).toString();  //$NON-NLS-1$
        }
        return String.format(sqlEarliestStreamForState, versionTable.getQualifiedName(), configurationTable.getQualifiedName());
    }

    /**
     * Builds the history query for streams and change sets: every row of the item in the listed
     * configurations, whatever its IS_CURRENT. Each row is left-outer-joined to the queryable
     * table by state id to get its change set id, so rows without a queryable row still appear
     * with a null id. Result columns by position: configuration, state, IS_CURRENT, CREATED,
     * PREV_CONFIG_ID, change set id, item. It binds the item id, then one id per configuration.
     */
    private String getSqlGetItemHistoryInStreamsOrChangeSets(Table versionTable, Table queryableTable, Table subconfigurationTable,  int configurationCount) {
        if (sqlGetItemHistoryInStreamOrChangeSet == null) {
            boolean fgc = SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled();
            StringBuilder sb = new StringBuilder();
            sb.append("select * from ( ").append("select").append(" v.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append(", v.").append(getVersionTableColumnName(COLUMN_STATE_ID)) //$NON-NLS-1$
            .append(", v.").append(getVersionTableColumnName(COLUMN_IS_CURRENT)) //$NON-NLS-1$
            .append(", v.").append(getVersionTableColumnName(COLUMN_CREATED)) //$NON-NLS-1$
            .append(", v.").append(getVersionTableColumnName(COLUMN_PREV_CONFIG_ID)) //$NON-NLS-1$
            .append(", q.").append(queryableTable.getColumnName(COLUMN_CHANGE_SET_ID_LOGICAL)).append(", v.").append(getVersionTableColumnName(COLUMN_ITEM_ID)) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            .append(" from %s v")  //$NON-NLS-1$
            .append(" left outer join %s q on v.").append(getVersionTableColumnName(COLUMN_STATE_ID)).append("=q.").append(queryableTable.getColumnName(COLUMN_STATE_ID_LOGICAL)) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            .append(") v"); //$NON-NLS-1$
            if (fgc) {
                sb.append(" join ").append(subconfigurationTable.getQualifiedName()).append(" s on v.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append("=s.").append(subconfigurationTable.getColumnName(COLUMN_ITEM_ID_LOGICAL)) //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
                .append(" where v.").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append("=?") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .append(" and s.").append(subconfigurationTable.getColumnName("JZ_PARENT_ID")).append(" in %s"); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                sb.append(" where v.").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append("=?") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .append(" and v.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append(" in %s"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$        
            }
            sb.append(" order by v.").append(getVersionTableColumnName(COLUMN_CREATED)).append(" desc"); //$NON-NLS-1$ //$NON-NLS-2$
            sqlGetItemHistoryInStreamOrChangeSet = sb.toString();
        }
        String versionTableName = versionTable.getQualifiedName();
        String queryableTableName = queryableTable.getQualifiedName();
        // The IN-list size changes from call to call, so the cached template keeps its last %s for
        // inArgList; for example, 3 configurations give '(?, ?, ?)'.
        return String.format(sqlGetItemHistoryInStreamOrChangeSet, versionTableName, queryableTableName, inArgList(configurationCount));
    }

    /**
     * Builds the baseline history query: every row of the item in a baseline's parent stream
     * created before that baseline, labeled with the baseline's id, newest first. A row that
     * predates two listed baselines of the same stream comes back once for each. It binds the item
     * id, then the baseline ids.
     */
    private String getSqlGetItemHistoryInBaselines(Table versionTable, Table queryableTable, Table configurationTable,  int baselineCount) {
        if (sqlGetItemHistoryInBaseline == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("select").append(" b.").append(configurationTable.getColumnName(COLUMN_ITEM_ID_LOGICAL)).append(", v.").append(getVersionTableColumnName(COLUMN_STATE_ID)) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            .append(", v.").append(getVersionTableColumnName(COLUMN_IS_CURRENT)) //$NON-NLS-1$
            .append(", v.").append(getVersionTableColumnName(COLUMN_CREATED)) //$NON-NLS-1$
            .append(", v.").append(getVersionTableColumnName(COLUMN_PREV_CONFIG_ID)) //$NON-NLS-1$
            .append(", q.").append(queryableTable.getColumnName(COLUMN_CHANGE_SET_ID_LOGICAL)) //$NON-NLS-1$
            .append(" from %s v")  //$NON-NLS-1$
            .append(" left outer join %s q on v.").append(getVersionTableColumnName(COLUMN_STATE_ID)).append("=q.").append(queryableTable.getColumnName(COLUMN_STATE_ID_LOGICAL)) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            .append(" join %s b on")  //$NON-NLS-1$
            .append(" v.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append("=b.").append(configurationTable.getColumnName(COLUMN_PARENT_ITEM_ID_LOGICAL)) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append(" where v.").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append("=?") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append(" and v.").append(getVersionTableColumnName(COLUMN_CREATED)).append("<b.").append(configurationTable.getColumnName(COLUMN_CREATION_TIME_LOGICAL)) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append(" and b.ITEM_ID in %s")  //$NON-NLS-1$
            .append(" order by v.").append(getVersionTableColumnName(COLUMN_CREATED)).append(" desc"); //$NON-NLS-1$ //$NON-NLS-2$
            sqlGetItemHistoryInBaseline = sb.toString();
        }
        return String.format(sqlGetItemHistoryInBaseline, versionTable.getQualifiedName(), queryableTable.getQualifiedName(),  configurationTable.getQualifiedName(), inArgList(baselineCount));
    }

    /**
     * Lists each stream or change set, as chosen by the type filter, that has any row of the item,
     * current or not. Distinct collapses configurations with several rows. It binds the item id.
     */
    private String getSqlStreamsAndChangeSetsContainingItemHistory(Table versionTable, Table configurationTable, Set<ConfigurationQueryType> configurationQueryTypes) {
        if (sqlStreamsAndChangeSetsContainingItemHistory == null) {
            sqlStreamsAndChangeSetsContainingItemHistory =
                new StringBuilder("select distinct v.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)) //$NON-NLS-1$
                .append(" from %s v") //$NON-NLS-1$
                .append(" join %s c on v.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append("=c.") //$NON-NLS-1$ //$NON-NLS-2$
				.append(configurationTable.getColumnName(COLUMN_ITEM_ID_LOGICAL))
                .append(" where v.").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append("=?") //$NON-NLS-1$ //$NON-NLS-2$
                .append(" and c.").append(configurationTable.getColumnName(COLUMN_TYPE_ID_LOGICAL)).append("%s") //$NON-NLS-1$ //$NON-NLS-2$
                .toString();
        }

        return String.format(sqlStreamsAndChangeSetsContainingItemHistory, versionTable.getQualifiedName(),  configurationTable.getQualifiedName(),
                getSqlValuesConfigurationTypesForStreamAndChangeSet(configurationQueryTypes));
    }

    /**
     * Lists baselines (type 1) whose parent stream has any row of the item created before the
     * baseline's creation time, deletions included. It binds the item id. The configuration table
     * name is fixed in the cached text; only the version table uses %s.
     */
    private String getSqlBaselinesContainingItemHistory(Table versionTable, Table configTable) {
        if (sqlBaselinesContainingItemHistory == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("select distinct c.").append(configTable.getColumnName(COLUMN_ITEM_ID_LOGICAL)) //$NON-NLS-1$
            .append(" from ").append(configTable.getQualifiedName()).append(" c join %s v on c.").append(configTable.getColumnName(COLUMN_PARENT_ITEM_ID_LOGICAL)).append("=v.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            .append(" where c.").append(configTable.getColumnName(COLUMN_TYPE_ID_LOGICAL)).append("=1 and v.").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append("=? and c.") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append(configTable.getColumnName(COLUMN_CREATION_TIME_LOGICAL)).append(" > v.").append(getVersionTableColumnName(COLUMN_CREATED)); //$NON-NLS-1$
            sqlBaselinesContainingItemHistory = sb.toString();
        }
        return String.format(sqlBaselinesContainingItemHistory, versionTable.getQualifiedName());
    }

    /**
     * Lists streams or change sets where the item has a current row, binding the item id. Each
     * configuration appears once as long as it holds a single current row for the item, which
     * removeCurrentFlagFromState also expects.
     */
    private String getSqlStreamsAndChangeSetsContainingItem(Table versionTable, Table configurationTable, Set<ConfigurationQueryType> configurationQueryTypes) {
        if (sqlStreamsAndChangeSetsContainingItem == null) {
            sqlStreamsAndChangeSetsContainingItem = 
                new StringBuilder("select v.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)) //$NON-NLS-1$
                .append(" from %s v") //$NON-NLS-1$
                .append(" join %s c on v.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append("=c.") //$NON-NLS-1$ //$NON-NLS-2$
                .append(configurationTable.getColumnName(COLUMN_ITEM_ID_LOGICAL))
                .append(" where v.").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append("=?") //$NON-NLS-1$ //$NON-NLS-2$
                .append(" and v.").append(getVersionTableColumnName(COLUMN_IS_CURRENT)).append("=1") //$NON-NLS-1$ //$NON-NLS-2$
                .append(" and c.").append(configurationTable.getColumnName(COLUMN_TYPE_ID_LOGICAL)).append("%s") //$NON-NLS-1$ //$NON-NLS-2$
                .toString();
        }
        return String.format(sqlStreamsAndChangeSetsContainingItem, versionTable.getQualifiedName(),  configurationTable.getQualifiedName(),
                getSqlValuesConfigurationTypesForStreamAndChangeSet(configurationQueryTypes));
    }

    /**
     * Builds the SQL tail that follows the configuration type column. STREAM gives 0, CHANGE_SET
     * gives 2 and 3, and BASELINE is ignored here. A single value gives '=0'. Several values give
     * an IN list in set iteration order: {CHANGE_SET} gives ' in (2,3)', {STREAM, CHANGE_SET}
     * gives ' in (0,2,3)' or ' in (2,3,0)'. A set with neither stream nor change set throws
     * IllegalArgumentException, so callers test includesStreamsOrChangeSets first.
     */
    private String getSqlValuesConfigurationTypesForStreamAndChangeSet(Set<ConfigurationQueryType> configurationQueryTypes) {
        List<Integer> queryTypes = new ArrayList<Integer>(configurationQueryTypes.size());
        for (ConfigurationQueryType configurationQueryType : configurationQueryTypes) {
            if (configurationQueryType.equals(ConfigurationQueryType.STREAM) || configurationQueryType.equals(ConfigurationQueryType.CHANGE_SET)) {
                queryTypes.addAll(getDataModelIntegers(configurationQueryType));
            }
        }
        if (queryTypes.isEmpty())
            throw new IllegalArgumentException("Invalid configurationQueryTypes"); //$NON-NLS-1$
        if (queryTypes.size() == 1) 
            return new StringBuilder(String.valueOf('=')).append(Integer.toString(queryTypes.get(0))).toString();
        
        StringBuilder builder = new StringBuilder();
        builder.append(" in ("); //$NON-NLS-1$
        for (int index = 0; index < queryTypes.size();  ++index) {
            if (index > 0) {
                builder.append(',');
            }
            builder.append(queryTypes.get(index));
        }
        builder.append(')');
        return builder.toString();
    }

    /**
     * Lists streams or change sets in which the given state is the current one for its item. It
     * binds the state id.
     */
    private String getSqlStreamsAndChangeSetsContainingState(Table versionTable, Table configurationTable, Set<ConfigurationQueryType> configurationQueryTypes) {
        if (sqlStreamsAndChangeSetsContainingState == null) {
            sqlStreamsAndChangeSetsContainingState =                
            new StringBuilder("select v.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)) //$NON-NLS-1$
            .append(" from %s v").append(" join %s c on v.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)) //$NON-NLS-1$ //$NON-NLS-2$
            .append("=c.").append(configurationTable.getColumnName(COLUMN_ITEM_ID_LOGICAL)) //$NON-NLS-1$
            .append(" where v.").append(getVersionTableColumnName(COLUMN_STATE_ID)).append("=?") //$NON-NLS-1$ //$NON-NLS-2$
            .append(" and v.").append(getVersionTableColumnName(COLUMN_IS_CURRENT)).append("=1") //$NON-NLS-1$ //$NON-NLS-2$
            .append(" and c.").append(configurationTable.getColumnName(COLUMN_TYPE_ID_LOGICAL)).append("%s") //$NON-NLS-1$ //$NON-NLS-2$
            .toString();
        }
        return String.format(sqlStreamsAndChangeSetsContainingState, versionTable.getQualifiedName(), configurationTable.getQualifiedName(),
                getSqlValuesConfigurationTypesForStreamAndChangeSet(configurationQueryTypes));
    }

    // NB:  This method assumes that there is only one version table whose logical names are given in this file.
    private String getSqlComponentsContainingItemInStreamsAndChangeSets(Table versionTable, Table configurationTable, Table componentTable, Set<ConfigurationQueryType> configurationQueryTypes) {
        if (sqlComponentsContainingItemInStreamsAndChangeSets == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("select distinct ").append(configurationTable.getColumnName(COLUMN_COMPONENT_ITEM_ID_LOGICAL))  //$NON-NLS-1$
            .append(" from %s configurations join %s components").append(" on configurations.").append(configurationTable.getColumnName(COLUMN_COMPONENT_ITEM_ID_LOGICAL)).append("=components.").append(componentTable.getColumnName(COLUMN_ITEM_ID_LOGICAL))  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            .append(" join %s items").append(" on configurations.").append(configurationTable.getColumnName(COLUMN_ITEM_ID_LOGICAL)).append("=items.").append(getVersionTableColumnName(COLUMN_CONFIG_ID))  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
            .append(" where configurations.").append(configurationTable.getColumnName(COLUMN_TYPE_ID_LOGICAL)).append("%s")  //$NON-NLS-1$ //$NON-NLS-2$
            .append(" and items.").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append("=? and ").append(getVersionTableColumnName(COLUMN_IS_CURRENT)).append("=1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            sqlComponentsContainingItemInStreamsAndChangeSets = sb.toString();
        }
        return String.format(sqlComponentsContainingItemInStreamsAndChangeSets, configurationTable.getQualifiedName(),  componentTable.getQualifiedName(), versionTable.getQualifiedName(),
                getSqlValuesConfigurationTypesForStreamAndChangeSet(configurationQueryTypes));
    }

    // NB:  This method assumes that there is only one version table whose logical names are given in this file.
    private String getSqlComponentsContainingStateInStreamsAndChangeSets(Table versionTable, Table configurationTable, Table componentTable, Set<ConfigurationQueryType> configurationQueryTypes) {
        if (sqlComponentsContainingStateInStreamsAndChangeSets == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("select distinct ").append(configurationTable.getColumnName(COLUMN_COMPONENT_ITEM_ID_LOGICAL))  //$NON-NLS-1$
            .append(" from %s configurations join %s components").append(" on configurations.").append(configurationTable.getColumnName(COLUMN_COMPONENT_ITEM_ID_LOGICAL)).append("=components.").append(componentTable.getColumnName(COLUMN_ITEM_ID_LOGICAL))  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            .append(" join %s items").append(" on configurations.").append(configurationTable.getColumnName(COLUMN_ITEM_ID_LOGICAL)).append("=items.").append(getVersionTableColumnName(COLUMN_CONFIG_ID))  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append(" where configurations.").append(configurationTable.getColumnName(COLUMN_TYPE_ID_LOGICAL)).append("%s")  //$NON-NLS-1$ //$NON-NLS-2$
            .append(" and items.").append(getVersionTableColumnName(COLUMN_STATE_ID)).append("=? and ").append(getVersionTableColumnName(COLUMN_IS_CURRENT)).append("=1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            sqlComponentsContainingStateInStreamsAndChangeSets = sb.toString();
        }
        return String.format(sqlComponentsContainingStateInStreamsAndChangeSets, configurationTable.getQualifiedName(), componentTable.getQualifiedName(), versionTable.getQualifiedName(),
                getSqlValuesConfigurationTypesForStreamAndChangeSet(configurationQueryTypes));
    }

    /**
     * Lists distinct component ids of baselines whose parent stream held a non-deletion row of the
     * item created before the baseline, with no deletion of that item in the same stream between
     * that row and the baseline. Format order: configuration, version, component, version table.
     * It binds the item id.
     */
    private String getSqlComponentsContainingItemInBaselines(Table versionTable, Table configurationTable, Table componentTable) {
        if (sqlComponentsContainingItemInBaselines == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("select distinct ").append(configurationTable.getColumnName(COLUMN_COMPONENT_ITEM_ID_LOGICAL))  //$NON-NLS-1$
            .append(" from %s configurations join %s items").append(" on configurations.").append(configurationTable.getColumnName(COLUMN_PARENT_ITEM_ID_LOGICAL)).append("=items.").append(getVersionTableColumnName(COLUMN_CONFIG_ID))  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            .append(" join %s components").append(" on configurations.").append(configurationTable.getColumnName(COLUMN_COMPONENT_ITEM_ID_LOGICAL)).append("=components.").append(componentTable.getColumnName(COLUMN_ITEM_ID_LOGICAL))  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            .append(" where configurations.").append(configurationTable.getColumnName(COLUMN_TYPE_ID_LOGICAL)).append("=").append(Integer.toString(1))  //$NON-NLS-1$ //$NON-NLS-2$
            .append(" and items.").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append("=?") //$NON-NLS-1$ //$NON-NLS-2$
            .append(" and configurations.").append(configurationTable.getColumnName(COLUMN_CREATION_TIME_LOGICAL)).append(" > items.").append(getVersionTableColumnName(COLUMN_CREATED))  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append(" and items.").append(getVersionTableColumnName(COLUMN_IS_CURRENT)).append(" <> 2")  //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
            .append(" and not exists") //$NON-NLS-1$
            .append(" (select 1 from %s items2").append(" where items2.").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append(" = items.").append(getVersionTableColumnName(COLUMN_ITEM_ID))  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            .append(" and items2.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append(" = items.").append(getVersionTableColumnName(COLUMN_CONFIG_ID))  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            .append(" and items2.").append(getVersionTableColumnName(COLUMN_IS_CURRENT)).append("=2")   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
            .append(" and items2.").append(getVersionTableColumnName(COLUMN_CREATED)).append(" > items.").append(getVersionTableColumnName(COLUMN_CREATED))  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            .append(" and items2.").append(getVersionTableColumnName(COLUMN_CREATED)).append(" < configurations.").append(configurationTable.getColumnName(COLUMN_CREATION_TIME_LOGICAL))   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            .append(")"); //$NON-NLS-1$
            sqlComponentsContainingItemInBaselines = sb.toString();
        }
        return String.format(sqlComponentsContainingItemInBaselines, configurationTable.getQualifiedName(),
                versionTable.getQualifiedName(), componentTable.getQualifiedName(), versionTable.getQualifiedName());
    }

    /**
     * State form: the same joins, matched by state id. A baseline is rejected only when a deletion
     * of the item falls between the state's row and the baseline.
     */
    private String getSqlComponentsContainingStateInBaselines(Table versionTable, Table configurationTable, Table componentTable) {
        if (sqlComponentsContainingStateInBaselines == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("select distinct ").append(configurationTable.getColumnName(COLUMN_COMPONENT_ITEM_ID_LOGICAL))  //$NON-NLS-1$
            .append(" from %s configurations join %s items").append(" on configurations.").append(configurationTable.getColumnName(COLUMN_PARENT_ITEM_ID_LOGICAL)).append("=items.").append(getVersionTableColumnName(COLUMN_CONFIG_ID))  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            .append(" join %s components").append(" on configurations.").append(configurationTable.getColumnName(COLUMN_COMPONENT_ITEM_ID_LOGICAL)).append("=components.").append(componentTable.getColumnName(COLUMN_ITEM_ID_LOGICAL))  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            .append(" where configurations.").append(configurationTable.getColumnName(COLUMN_TYPE_ID_LOGICAL)).append("=").append(Integer.toString(1))  //$NON-NLS-1$ //$NON-NLS-2$
            .append(" and items.").append(getVersionTableColumnName(COLUMN_STATE_ID)).append("=?") //$NON-NLS-1$ //$NON-NLS-2$
            .append(" and configurations.").append(configurationTable.getColumnName(COLUMN_CREATION_TIME_LOGICAL)).append(" > items.").append(getVersionTableColumnName(COLUMN_CREATED))  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append(" and items.").append(getVersionTableColumnName(COLUMN_IS_CURRENT)).append(" <> 2")  //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
            .append(" and not exists") //$NON-NLS-1$
            .append(" (select 1 from %s items2").append(" where items2.").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append(" = items.").append(getVersionTableColumnName(COLUMN_ITEM_ID))  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            .append(" and items2.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append(" = items.").append(getVersionTableColumnName(COLUMN_CONFIG_ID))   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            .append(" and items2.").append(getVersionTableColumnName(COLUMN_IS_CURRENT)).append("=2")  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
            .append(" and items2.").append(getVersionTableColumnName(COLUMN_CREATED)).append(" > items.").append(getVersionTableColumnName(COLUMN_CREATED))  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            .append(" and items2.").append(getVersionTableColumnName(COLUMN_CREATED)).append(" < configurations.").append(configurationTable.getColumnName(COLUMN_CREATION_TIME_LOGICAL))   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            .append(")"); //$NON-NLS-1$
            sqlComponentsContainingStateInBaselines = sb.toString();
        }
        return String.format(sqlComponentsContainingStateInBaselines, configurationTable.getQualifiedName(),
                versionTable.getQualifiedName(), componentTable.getQualifiedName(), versionTable.getQualifiedName());
    }

    /**
     * Finds the state on the item's row with the smallest CREATED across all configurations,
     * binding the item id twice. If several rows share that time, each comes back and
     * getOriginalState takes the first.
     */
    private String getSqlStateIdForEarliestState(Table versionTable) {
        if (sqlConfigIdForEarliestState == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("select ").append(getVersionTableColumnName(COLUMN_STATE_ID)).append(" from %s where ")  //$NON-NLS-1$ //$NON-NLS-2$
            .append(getVersionTableColumnName(COLUMN_ITEM_ID)).append("=? and ") //$NON-NLS-1$
            .append(getVersionTableColumnName(COLUMN_CREATED)).append("= (select min(").append(getVersionTableColumnName(COLUMN_CREATED)).append(") from %s where ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append(getVersionTableColumnName(COLUMN_ITEM_ID)).append("=?)"); //$NON-NLS-1$
            sqlConfigIdForEarliestState = sb.toString();
        }
        return String.format(sqlConfigIdForEarliestState, versionTable.getQualifiedName(), versionTable.getQualifiedName());
    }

    /**
     * Chooses one of four cached stream queries by whether lower and upper CREATED bounds are
     * needed, building it on first use. Each variant adds its own '?' markers, so the caller binds
     * item, stream, then only the bounds that are present.
     */
    private String getSqlStatesInStream(Table versionTable, boolean needModifiedSince, boolean needModifiedBefore, Table subconfigurationTable) {
        String sql;
        if (needModifiedSince) {
            if (needModifiedBefore) {
                if (sqlStatesInStreamModifiedBetween == null)
                    sqlStatesInStreamModifiedBetween = buildSqlStatesInStream(needModifiedSince, needModifiedBefore, subconfigurationTable);
                sql = sqlStatesInStreamModifiedBetween;
            } else {
                if (sqlStatesInStreamModifiedSince == null)
                    sqlStatesInStreamModifiedSince = buildSqlStatesInStream(needModifiedSince, needModifiedBefore, subconfigurationTable);
                sql = sqlStatesInStreamModifiedSince;
            }
        } else {
            if (needModifiedBefore) {
                if (sqlStatesInStreamModifiedBefore == null)
                    sqlStatesInStreamModifiedBefore = buildSqlStatesInStream(needModifiedSince, needModifiedBefore, subconfigurationTable);
                sql = sqlStatesInStreamModifiedBefore;
            } else {
                if (sqlStatesInStream == null)
                    sqlStatesInStream = buildSqlStatesInStream(needModifiedSince, needModifiedBefore, subconfigurationTable);
                sql = sqlStatesInStream;
            }
        }
        return String.format(sql, versionTable.getQualifiedName());
    }

    /**
     * Lists the item's non-deletion states in a stream, newest first, with optional CREATED >
     * since and CREATED < before filters. With fine-grained components, the stream id is matched
     * against the subconfiguration parent, which covers the member streams of an aggregate stream.
     */
    private String buildSqlStatesInStream(boolean needModifiedSince, boolean needModifiedBefore, Table subconfigurationTable) {
        StringBuilder sb = new StringBuilder();
        boolean fgc = SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled();
        sb.append("select v.").append(getVersionTableColumnName(COLUMN_STATE_ID)).append(" from %s v"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        if (fgc) {
            sb.append(" join ").append(subconfigurationTable.getQualifiedName()).append(" s on v.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append("=s.").append(subconfigurationTable.getColumnName(COLUMN_ITEM_ID_LOGICAL)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
        sb.append(" where v.").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append("=?"); //$NON-NLS-1$ //$NON-NLS-2$
        if (fgc) {
            sb.append(" and s.").append(subconfigurationTable.getColumnName("JZ_PARENT_ID")).append("=?");        //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            sb.append(" and v.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append("=?"); //$NON-NLS-1$//$NON-NLS-2$
        }
        sb.append(" and v.").append(getVersionTableColumnName(COLUMN_IS_CURRENT)).append("<> 2"); //$NON-NLS-1$//$NON-NLS-2$
        if (needModifiedSince) {
            sb.append(" and v.").append(getVersionTableColumnName(COLUMN_CREATED)).append(">?"); //$NON-NLS-1$//$NON-NLS-2$
        }
        if (needModifiedBefore) {
            sb.append(" and v.").append(getVersionTableColumnName(COLUMN_CREATED)).append("<?"); //$NON-NLS-1$//$NON-NLS-2$
        }
        sb.append(" order by v.").append(getVersionTableColumnName(COLUMN_CREATED)).append(" desc"); //$NON-NLS-1$ //$NON-NLS-2$
        return sb.toString();
    }

    /**
     * Two cached baseline variants, with or without the lower bound. The upper bound is always
     * present because a baseline sees only rows made before it.
     */
    private String getSqlStatesInBaseline(Table versionTable, boolean needModifiedSince, Table subconfigurationTable) {
        String sql;
        if (needModifiedSince) {
            if (sqlStatesInBaselineModifiedSince == null)
                sqlStatesInBaselineModifiedSince = buildSqlStatesInBaseline(needModifiedSince, subconfigurationTable);
            sql = sqlStatesInBaselineModifiedSince;
        } else {
            if (sqlStatesInBaseline == null)
                sqlStatesInBaseline = buildSqlStatesInBaseline(needModifiedSince, subconfigurationTable);
            sql = sqlStatesInBaseline;
        }
        return String.format(sql, versionTable.getQualifiedName());
    }

    /**
     * Lists non-deletion states of the item in the parent stream with CREATED below the bound,
     * newest first. Every such row comes back, not only the latest, so superseded states before
     * the baseline are included too.
     */
    private String buildSqlStatesInBaseline(boolean needModifiedSince, Table subconfigurationTable) {
        boolean fgc = SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled();
        StringBuilder sb = new StringBuilder();
        sb.append("select v.").append(getVersionTableColumnName(COLUMN_STATE_ID)).append(" from %s v");         //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        if (fgc) {
            sb.append(" join ").append(subconfigurationTable.getQualifiedName()).append(" s on v.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append("=s.").append(subconfigurationTable.getColumnName(COLUMN_ITEM_ID_LOGICAL)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
        sb.append(" where v.").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append("=?"); //$NON-NLS-1$ //$NON-NLS-2$
        if (fgc) {
            sb.append(" and s.").append(subconfigurationTable.getColumnName("JZ_PARENT_ID")).append("=?");         //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            sb.append(" and v.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append("=?");                 //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (needModifiedSince) {
            sb.append(" and v.").append(getVersionTableColumnName(COLUMN_CREATED)).append(">?");       //$NON-NLS-1$ //$NON-NLS-2$
        }
        sb.append(" and v.").append(getVersionTableColumnName(COLUMN_CREATED)).append("<?");       //$NON-NLS-1$ //$NON-NLS-2$
        sb.append(" and v.").append(getVersionTableColumnName(COLUMN_IS_CURRENT)).append("<>2");       //$NON-NLS-1$ //$NON-NLS-2$
        sb.append(" order by v.").append(getVersionTableColumnName(COLUMN_CREATED)).append(" desc");       //$NON-NLS-1$ //$NON-NLS-2$
        return sb.toString();
    }

    /**
     * Four cached change-set variants, chosen the same way as the stream ones.
     */
    private String getSqlStatesInChangeSet(Table versionTable, boolean needModifiedSince, boolean needModifiedBefore) {
        String sql;
        if (needModifiedSince) {
            if (needModifiedBefore) {
                if (sqlStatesInChangeSetModifiedBetween == null)
                    sqlStatesInChangeSetModifiedBetween = buildSqlStatesInChangeSet(needModifiedSince, needModifiedBefore);
                sql = sqlStatesInChangeSetModifiedBetween;
            } else {
                if (sqlStatesInChangeSetModifiedSince == null)
                    sqlStatesInChangeSetModifiedSince = buildSqlStatesInChangeSet(needModifiedSince, needModifiedBefore);
                sql = sqlStatesInChangeSetModifiedSince;
            }
        } else {
            if (needModifiedBefore) {
                if (sqlStatesInChangeSetModifiedBefore == null)
                    sqlStatesInChangeSetModifiedBefore = buildSqlStatesInChangeSet(needModifiedSince, needModifiedBefore);
                sql = sqlStatesInChangeSetModifiedBefore;
            } else {
                if (sqlStatesInChangeSet == null)
                    sqlStatesInChangeSet = buildSqlStatesInChangeSet(needModifiedSince, needModifiedBefore);
                sql = sqlStatesInChangeSet;
            }
        }
        return String.format(sql, versionTable.getQualifiedName());
    }

    /**
     * Unlike the stream and baseline queries, this one also returns CREATED as column 2, which
     * getStatesInConfiguration reads to report the earliest time.
     */
    private String buildSqlStatesInChangeSet(boolean needModifiedSince, boolean needModifiedBefore) {
        return new StringBuilder("select v.").append(getVersionTableColumnName(COLUMN_STATE_ID)).append(", v.") //$NON-NLS-1$ //$NON-NLS-2$
        .append(getVersionTableColumnName(COLUMN_CREATED)).append(" from %s v")  //$NON-NLS-1$
        .append(" where v.").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append("=?") //$NON-NLS-1$ //$NON-NLS-2$
        .append(" and v.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append("=?") //$NON-NLS-1$ //$NON-NLS-2$
        .append(" and v.").append(getVersionTableColumnName(COLUMN_IS_CURRENT)).append("<>2") //$NON-NLS-1$ //$NON-NLS-2$
        .append(needModifiedSince ? new StringBuilder(" and v.").append(getVersionTableColumnName(COLUMN_CREATED)).append(">?").toString() : "")    //$NON-NLS-1$ //$NON-NLS-2$       //$NON-NLS-3$
        .append(needModifiedBefore ? new StringBuilder(" and v.").append(getVersionTableColumnName(COLUMN_CREATED)).append("<?").toString() : "")    //$NON-NLS-1$ //$NON-NLS-2$       //$NON-NLS-3$
        .append(" order by v.").append(getVersionTableColumnName(COLUMN_CREATED)).append(" desc").toString(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * True if the state has any row in the stream, whatever its IS_CURRENT. It binds state id,
     * then stream id.
     */
    private String getSqlIsStateInStream(Table versionTable) {
        if (sqlIsStateInStream == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("select 1 from %s where ").append(getVersionTableColumnName(COLUMN_STATE_ID)).append("=? and ")  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append("=?");  //$NON-NLS-1$
            sqlIsStateInStream = sb.toString();
        }
        return String.format(sqlIsStateInStream, versionTable.getQualifiedName());
    }

    /**
     * Matches the state in the change set or in the other configuration bound second. On first use
     * the version table's qualified name is written straight into the cached text, with no %s.
     */
    private String getSqlIsStateInChangeSet(Table versionTable) {
        if (sqlIsStateInChangeSet == null) {
            sqlIsStateInChangeSet = 
                new StringBuilder("select 1 from ").append(versionTable.getQualifiedName()) //$NON-NLS-1$
                .append(" where ").append(getVersionTableColumnName(COLUMN_STATE_ID)).append("=?") //$NON-NLS-1$ //$NON-NLS-2$
                .append(" and ").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append(" in (?,?)") //$NON-NLS-1$ //$NON-NLS-2$
                .toString();
        }
        return sqlIsStateInChangeSet;
    }

    /**
     * Matches the state only in the configuration bound second, with no second id.
     */
    private String getSqlIsStateInChangeSetExplicitly(Table versionTable) {
        if (sqlIsStateInChangeSetExplicitly == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("select 1 from %s where ").append(getVersionTableColumnName(COLUMN_STATE_ID)).append("=? and ")  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append("=?");  //$NON-NLS-1$
            sqlIsStateInChangeSetExplicitly = sb.toString();
        }
        return String.format(sqlIsStateInChangeSetExplicitly, versionTable.getQualifiedName());
    }

    /**
     * Matches any row of the state in the parent stream created before the baseline time.
     */
    private String getSqlIsStateInBaseline(Table versionTable) {
        if (sqlIsStateInBaseline == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("select 1 from %s where ").append(getVersionTableColumnName(COLUMN_STATE_ID)).append("=? and ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append("=? and ") //$NON-NLS-1$
            .append(getVersionTableColumnName(COLUMN_CREATED)).append("<?"); //$NON-NLS-1$
            sqlIsStateInBaseline = sb.toString();
        }
        return String.format(sqlIsStateInBaseline, versionTable.getQualifiedName());
    }

    /**
     * Lists baselines of the item's stream in which some non-deletion row of the item predates the
     * baseline, with no deletion of the item between that row and the baseline. It binds the item
     * id. The configuration table is fixed in the cached text; the version table fills both slots.
     */
    private String getSqlBaselinesContainingItem(Table versionTable, Table configTable) {
        if (sqlBaselinesContainingItem == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("select distinct c.").append(configTable.getColumnName(COLUMN_ITEM_ID_LOGICAL)) //$NON-NLS-1$
            .append(" from ").append(configTable.getQualifiedName()).append(" c join %s v on c.").append(configTable.getColumnName(COLUMN_PARENT_ITEM_ID_LOGICAL)).append("=v.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            .append(" where c.").append(configTable.getColumnName(COLUMN_TYPE_ID_LOGICAL)).append("=1 and v.").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append("=? and c.") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append(configTable.getColumnName(COLUMN_CREATION_TIME_LOGICAL)).append(" > v.").append(getVersionTableColumnName(COLUMN_CREATED)).append(" and v.") //$NON-NLS-1$ //$NON-NLS-2$  
            .append(getVersionTableColumnName(COLUMN_IS_CURRENT)).append(" <> 2 and not exists (select 1 from %s v2 where v2.").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append(" = v.") //$NON-NLS-1$
            .append(getVersionTableColumnName(COLUMN_ITEM_ID)).append(" and v2.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append(" = v.") //$NON-NLS-1$
            .append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append(" and v2.").append(getVersionTableColumnName(COLUMN_IS_CURRENT)).append("=2 and v2.") //$NON-NLS-1$ //$NON-NLS-2$
            .append(getVersionTableColumnName(COLUMN_CREATED)).append(" > v.").append(getVersionTableColumnName(COLUMN_CREATED)).append(" and v2.") //$NON-NLS-1$  //$NON-NLS-2$
            .append(getVersionTableColumnName(COLUMN_CREATED)).append(" < c.").append(configTable.getColumnName(COLUMN_CREATION_TIME_LOGICAL)).append(")"); //$NON-NLS-1$ //$NON-NLS-2$
            sqlBaselinesContainingItem = sb.toString();
        }
        return String.format(sqlBaselinesContainingItem, versionTable.getQualifiedName(), versionTable.getQualifiedName());
    }

    /**
     * State form: the not-exists clause has no IS_CURRENT condition. Any later row of the same
     * item in that stream before the baseline, whether a new state or a deletion, rules the
     * baseline out, so the baseline must still see this state as the latest.
     */
    private String getSqlBaselinesContainingState(Table versionTable, Table configTable) {
        if (sqlBaselinesContainingState == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("select distinct c.").append(configTable.getColumnName(COLUMN_ITEM_ID_LOGICAL)) //$NON-NLS-1$
            .append(" from ").append(configTable.getQualifiedName()).append(" c join %s v on c.").append(configTable.getColumnName(COLUMN_PARENT_ITEM_ID_LOGICAL)).append("=v.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            .append(" where c.").append(configTable.getColumnName(COLUMN_TYPE_ID_LOGICAL)).append("=1 and v.").append(getVersionTableColumnName(COLUMN_STATE_ID)).append("=? and c.") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append(configTable.getColumnName(COLUMN_CREATION_TIME_LOGICAL)).append(" > v.").append(getVersionTableColumnName(COLUMN_CREATED)).append(" and v.") //$NON-NLS-1$ //$NON-NLS-2$  
            .append(getVersionTableColumnName(COLUMN_IS_CURRENT)).append(" <> 2 and not exists (select 1 from %s v2 where v2.").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append(" = v.") //$NON-NLS-1$
            .append(getVersionTableColumnName(COLUMN_ITEM_ID)).append(" and v2.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append(" = v.") //$NON-NLS-1$
            .append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append(" and v2.").append(getVersionTableColumnName(COLUMN_CREATED)).append(" > v.") //$NON-NLS-1$ //$NON-NLS-2$  
            .append(getVersionTableColumnName(COLUMN_CREATED)).append(" and v2.").append(getVersionTableColumnName(COLUMN_CREATED)).append(" < c.") //$NON-NLS-1$ //$NON-NLS-2$
            .append(configTable.getColumnName(COLUMN_CREATION_TIME_LOGICAL)).append(")"); //$NON-NLS-1$
            sqlBaselinesContainingState = sb.toString();
        }
        return String.format(sqlBaselinesContainingState, versionTable.getQualifiedName(), versionTable.getQualifiedName());
    }

    /**
     * Builds a one-row select that returns a row when any of three conditions holds, so the caller
     * only tests whether a row exists. (a) The state has a row in the configuration that either
     * names a predecessor configuration or predates the newest configuration whose parent is this
     * one. (b) The item state's MODIFIED is earlier than the configuration's creation time. (c)
     * The state has no current row in the configuration. The '?' in the provider's pseudo-select
     * is replaced by the literal 1, so it uses no bind argument.
     */
    private String getSqlShouldPreserveQueryableRow(Table versionTable, Table configTable, Table itemStatesTable) {
         if (sqlShouldPreserveQueryableRow == null) {
            sqlShouldPreserveQueryableRow = new StringBuilder(provider.getPseudoSelect(1).replace('?', '1')).append('\n')
            .append(" where exists (select 1 from %s v").append('\n') //$NON-NLS-1$
            .append("               where v.").append(getVersionTableColumnName(COLUMN_STATE_ID)).append("=? and v.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append("=?").append('\n') //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append("               and (").append('\n')  //$NON-NLS-1$                            
            .append("                    v.").append(getVersionTableColumnName(COLUMN_PREV_CONFIG_ID)).append(" is not NULL").append('\n') //$NON-NLS-1$ //$NON-NLS-2$
            .append("                    or (select MAX(").append(configTable.getColumnName(COLUMN_CREATION_TIME_LOGICAL))  //$NON-NLS-1$
            .append(") from ").append(configTable.getQualifiedName()).append('\n')  //$NON-NLS-1$
            .append("                        where ").append(configTable.getColumnName(COLUMN_PARENT_ITEM_ID_LOGICAL)) //$NON-NLS-1$
            .append("=?) > v.").append(getVersionTableColumnName(COLUMN_CREATED)).append("))").append('\n') //$NON-NLS-1$ //$NON-NLS-2$
            .append(" or (select ").append(itemStatesTable.getColumnName("MODIFIED"))  //$NON-NLS-1$ //$NON-NLS-2$
            .append(" from ").append(itemStatesTable.getQualifiedName()).append(" where ")  //$NON-NLS-1$ //$NON-NLS-2$
            .append(itemStatesTable.getColumnName("KEY_UUID")).append("=?)").append('\n') //$NON-NLS-1$ //$NON-NLS-2$
            .append("    < (select ").append(configTable.getColumnName(COLUMN_CREATION_TIME_LOGICAL))  //$NON-NLS-1$
            .append(" from ").append(configTable.getQualifiedName()).append(" where ")  //$NON-NLS-1$ //$NON-NLS-2$
            .append(configTable.getColumnName(COLUMN_ITEM_ID_LOGICAL)).append("=?)").append('\n') //$NON-NLS-1$
            .append(" or not exists (select 1 from %1$s v").append('\n') //$NON-NLS-1$
            .append("                where ").append(getVersionTableColumnName(COLUMN_STATE_ID)).append("=? and ").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append("=? and ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append(getVersionTableColumnName(COLUMN_IS_CURRENT)).append("=1)").toString();  //$NON-NLS-1$
            }
         // The version table slots are %s and %1$s, so one argument fills both.
         return String.format(sqlShouldPreserveQueryableRow, versionTable.getQualifiedName());
    }

    /**
     * Lists rows of items that have an item state of the given type modified within [begin, end]
     * and whose state has no queryable row. It keeps rows created before end, newest first, and
     * binds type dbid, begin, end, end. Only the version and queryable tables use %s; the item
     * states table is fixed in the cached text.
     */
    private String getSqlUnreferencedVersions(Table versionTable, Table itemStatesTable, Table queryableTable) {
        if (sqlUnreferencedVersions == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("select ").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append(", ").append(getVersionTableColumnName(COLUMN_STATE_ID)) //$NON-NLS-1$ //$NON-NLS-2$ 
            .append(", ").append(getVersionTableColumnName(COLUMN_CREATED)).append(" from %s v where ").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append(" in ") //$NON-NLS-1$ //$NON-NLS-2$
            .append("(select distinct ").append(itemStatesTable.getColumnName("ITEM_UUID")).append(" from ").append(itemStatesTable.getQualifiedName()).append(" where ") //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            .append(itemStatesTable.getColumnName("ITEM_TYPE_DBID")).append("=?").append(" and ") //$NON-NLS-1$ //$NON-NLS-2$
            .append(itemStatesTable.getColumnName("MODIFIED")).append(">=?").append(" and ") //$NON-NLS-1$ //$NON-NLS-2$
            .append(itemStatesTable.getColumnName("MODIFIED")).append("<= ?) and not exists (select * from %s q where q.") //$NON-NLS-1$//$NON-NLS-2$
            .append(queryableTable.getColumnName("stateId")).append("=v.").append(getVersionTableColumnName(COLUMN_STATE_ID)).append(") and ") //$NON-NLS-1$ //$NON-NLS-2$
            .append(getVersionTableColumnName(COLUMN_CREATED)).append("<? order by ").append(getVersionTableColumnName(COLUMN_CREATED)).append(" desc"); //$NON-NLS-1$ //$NON-NLS-2$
            sqlUnreferencedVersions = sb.toString();
        }
        return String.format(sqlUnreferencedVersions, versionTable.getQualifiedName(), queryableTable.getQualifiedName());
    }

    /**
     * Finds items with more than one current row across the listed configurations. It binds one id
     * per configuration.
     */
    private String getSqlCheckForVersionSkewCurrentsOnly(Table versionTable, int numConfigs) {
        if (sqlCheckForVersionSkewCurrentsOnly == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("select ").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append(" from %s where ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append(" in %s and ") //$NON-NLS-1$
            .append(getVersionTableColumnName(COLUMN_IS_CURRENT)).append("=1 ") //$NON-NLS-1$
            .append("group by ").append(getVersionTableColumnName(COLUMN_ITEM_ID)) //$NON-NLS-1$
            .append(" having (count(").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append(") > 1)");  //$NON-NLS-1$//$NON-NLS-2$
            sqlCheckForVersionSkewCurrentsOnly = sb.toString();
        }
        // The IN list holds one marker per configuration; when assertions are enabled they keep it
        // at 1000 or fewer.
        assert numConfigs <= 1000;
        return String.format(sqlCheckForVersionSkewCurrentsOnly, versionTable.getQualifiedName(), inArgList(numConfigs));
    }

    /**
     * Finds items whose rows appear in more than one of the listed configurations, ignoring
     * IS_CURRENT and time. The distinct subselect counts each item-configuration pair once. This
     * is the coarse first pass of the baseline skew check.
     */
    private String getSqlCheckForVersionSkew(Table versionTable, int numConfigs) {
        if (sqlCheckForVersionSkew == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("select ").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append(" from (").append("select distinct ").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append(", ").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append(" from %s)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
            // The alias is added when the provider information says the database requires a name
            // on an inline select.
            if (DbProviderInfo.CURRENT.requiresAliasesForInlineSelects()) {
                sb.append(" as TMP");	 //$NON-NLS-1$
            }
            sb.append(" where ").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append(" in %s ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append("group by ").append(getVersionTableColumnName(COLUMN_ITEM_ID)) //$NON-NLS-1$
            .append(" having (count(").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append(") > 1)");  //$NON-NLS-1$//$NON-NLS-2$
            sqlCheckForVersionSkew = sb.toString();
        }
        assert numConfigs <= 1000;
        return String.format(sqlCheckForVersionSkew, versionTable.getQualifiedName(), inArgList(numConfigs));
    }

    // Same as getSqlCheckBaselinesForVersionSkew, but restricted to the given item ids.
    private String getSqlCheckBaselinesForVersionSkewFilterItems(Table versionTable, int numConfigs, int numItemIds) {
        if (sqlCheckBaselinesForVersionSkewFilterItems == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("select ").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append(", ").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append(", ").append(getVersionTableColumnName(COLUMN_IS_CURRENT)).append(", ").append(getVersionTableColumnName(COLUMN_CREATED)).append(" from %s ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
            .append("where ").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append(" in %s and ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append(" in %s and ") //$NON-NLS-1$
            .append(getVersionTableColumnName(COLUMN_CREATED)).append(" < ?") //$NON-NLS-1$
            .append(" order by ").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append(", ").append(getVersionTableColumnName(COLUMN_CREATED)); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            sqlCheckBaselinesForVersionSkewFilterItems = sb.toString();
        }
        // The +1 accounts for the timestamp parameter.
        assert numConfigs + numItemIds + 1 <= 1000;
        return String.format(sqlCheckBaselinesForVersionSkewFilterItems, versionTable.getQualifiedName(), inArgList(numItemIds), inArgList(numConfigs));
    }

    /**
     * Lists every row of the listed streams created before the bound, with the columns the caller
     * walks (item, stream, IS_CURRENT, CREATED), sorted by item, then CREATED.
     */
    private String getSqlCheckBaselinesForVersionSkew(Table versionTable, int numConfigs) {
        if (sqlCheckBaselinesForVersionSkew == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("select ").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append(", ").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append(", ").append(getVersionTableColumnName(COLUMN_IS_CURRENT)).append(", ").append(getVersionTableColumnName(COLUMN_CREATED)).append(" from %s ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
            .append("where ").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append(" in %s and ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append(getVersionTableColumnName(COLUMN_CREATED)).append(" < ?") //$NON-NLS-1$
            .append(" order by ").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append(", ").append(getVersionTableColumnName(COLUMN_CREATED)); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            sqlCheckBaselinesForVersionSkew = sb.toString();
        }
        assert numConfigs + 1 <= 1000;
        return String.format(sqlCheckBaselinesForVersionSkew, versionTable.getQualifiedName(), inArgList(numConfigs));
    }

    /**
     * Finds which subconfiguration of an aggregate stream holds the item's current row. It binds
     * the item id, then the aggregate stream id.
     */
    private String getSqlSubconfigurationForItemInStream(Table versionTable, Table subconfigurationTable) {
        if (sqlGetSubconfigurationForItemInStream == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("select ").append("v.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append(" from %s v ")  //$NON-NLS-1$ //$NON-NLS-2$
            .append("join ").append(subconfigurationTable.getQualifiedName()).append(" s ") //$NON-NLS-1$ //$NON-NLS-2$
            .append("on v.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append("=s.").append(subconfigurationTable.getColumnName(COLUMN_ITEM_ID_LOGICAL)) //$NON-NLS-1$ //$NON-NLS-2$
            .append(" where v.").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append("=? ")  //$NON-NLS-1$//$NON-NLS-2$
            .append("and s.").append(subconfigurationTable.getColumnName("JZ_PARENT_ID")).append("=? ") //$NON-NLS-1$ //$NON-NLS-2$
            .append("and v.").append(getVersionTableColumnName(COLUMN_IS_CURRENT)).append("=1"); //$NON-NLS-1$ //$NON-NLS-2$
            sqlGetSubconfigurationForItemInStream = sb.toString();
        }
        return String.format(sqlGetSubconfigurationForItemInStream, versionTable.getQualifiedName());
    }

    /**
     * For an aggregate baseline, finds the subconfiguration of the parent stream that holds the
     * item's latest row before the baseline time, if that row is not a deletion. The max is taken
     * over all rows, so a latest deletion yields no row. Bind order: item id, parent stream id,
     * baseline time, item id, parent stream id.
     */
    private String getSqlSubconfigurationForItemInBaseline(Table versionTable, Table subconfigurationTable) {
        if (sqlGetSubconfigurationForItemInBaseline == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("select ").append("v.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append(" from %s v ")  //$NON-NLS-1$ //$NON-NLS-2$
            .append("join ").append(subconfigurationTable.getQualifiedName()).append(" s ") //$NON-NLS-1$ //$NON-NLS-2$
            .append("on v.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append("=s.").append(subconfigurationTable.getColumnName(COLUMN_ITEM_ID_LOGICAL)) //$NON-NLS-1$ //$NON-NLS-2$
            .append(" where v.").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append("=? ")  //$NON-NLS-1$//$NON-NLS-2$
            .append("and s.").append(subconfigurationTable.getColumnName("JZ_PARENT_ID")).append("=? ") //$NON-NLS-1$ //$NON-NLS-2$
            .append("and v.").append(getVersionTableColumnName(COLUMN_IS_CURRENT)).append("<>2 ") //$NON-NLS-1$ //$NON-NLS-2$
            .append("and v.").append(getVersionTableColumnName(COLUMN_CREATED)).append("=") //$NON-NLS-1$ //$NON-NLS-2$
            .append("(select max(v1.").append(getVersionTableColumnName(COLUMN_CREATED)).append(") ") //$NON-NLS-1$ //$NON-NLS-2$
            .append("from %s v1 ").append("join ").append(subconfigurationTable.getQualifiedName()).append(" s1 ")  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append("on v1.").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append("=s1.") //$NON-NLS-1$ //$NON-NLS-2$
            .append(subconfigurationTable.getColumnName(COLUMN_ITEM_ID_LOGICAL)).append(" where v1.") //$NON-NLS-1$
            .append(getVersionTableColumnName(COLUMN_CREATED)).append("<? ").append("and v1.") //$NON-NLS-1$ //$NON-NLS-2$
            .append(getVersionTableColumnName(COLUMN_ITEM_ID)).append("=? ") //$NON-NLS-1$
            .append("and s1.").append(subconfigurationTable.getColumnName("JZ_PARENT_ID")).append("=?)");  //$NON-NLS-1$//$NON-NLS-2$
            sqlGetSubconfigurationForItemInBaseline = sb.toString();
        }
        return String.format(sqlGetSubconfigurationForItemInBaseline, versionTable.getQualifiedName(), versionTable.getQualifiedName());
    }

    /**
     * Builds a parenthesized list of size bind markers; for example, 3 gives '(?, ?, ?)'. Sizes
     * below 1 throw IllegalArgumentException.
     */
    private String inArgList(int size) {
        StringBuilder sb = new StringBuilder();
        if (size <= 0) {
            throw new IllegalArgumentException("size must be 0 or greater"); //$NON-NLS-1$
        }
        sb.append("(?"); //$NON-NLS-1$
        for (int i = 1; i < size; i++) {
            sb.append(", ?"); //$NON-NLS-1$
        }
        sb.append(")"); //$NON-NLS-1$
        return sb.toString();
    }

    /**
     * Copies a baseline of the parent stream into a new stream. For each version table it runs the
     * batch insert until a run inserts nothing, committing after every batch. On cancellation or
     * SQL failure it rolls back the open batch and deletes all rows of the new stream from every
     * table, then rethrows, wrapping SQL errors. Progress is reported as one unit per insert call.
     */
    public void duplicateRowsForStream(Timestamp baselineTimestamp, UUID newStreamUUID, UUID parentStreamUUID, IProgressMonitor progressMonitor) throws TeamRepositoryException {
        // A null monitor is replaced so that cancel checks always work, but the task is begun only
        // on a monitor the caller passed in.
        IProgressMonitor safeProgressMonitor = (progressMonitor == null) ? new NullProgressMonitor() : progressMonitor;
        long startTime = System.currentTimeMillis();
        long rowCount =0L;
        String newStreamId = newStreamUUID.getUuidValue();
        String parentStreamId = parentStreamUUID.getUuidValue();
        // One timestamp serves every copied row in every table, so all rows of the new stream
        // share a single CREATED value.
        @SuppressWarnings("deprecation")
		Timestamp duplicatedRowTimestamp =
            UniqueTimestampProvider.INSTANCE.getNextTimestampForKey(newStreamUUID);
        if (safeProgressMonitor.isCanceled()) {
            throw new OperationCanceledException();
        }
        // The estimate costs one count query per table, so it runs only when a real monitor will
        // show it. If it fails, -1 (IProgressMonitor.UNKNOWN) makes the progress indeterminate.
        if (progressMonitor != null) {
        	int totalWorkUnits;
        	try {
            	totalWorkUnits = computeWorkUnitsForStreamCreation(parentStreamId,
		             					                               baselineTimestamp); 
            	log.debug("duplicateRowsForStream computed {0} work units", new Object[] { Integer.valueOf(totalWorkUnits) }); //$NON-NLS-1$
        	} catch (SQLException e) {
        		log.debug("Error computing total work for progress monitor", e); //$NON-NLS-1$
        		totalWorkUnits = -1;
        	}
        	progressMonitor.beginTask(Messages.getClientString("VersionTable.duplicateRowsProgressMainTask"), totalWorkUnits);		     //$NON-NLS-1$
        }
        if (safeProgressMonitor.isCanceled()) {
            throw new OperationCanceledException();
        }
        String subTaskNamePattern = Messages.getClientString("VersionTable.duplicateRowsProgressSubTask"); //$NON-NLS-1$
        // Tables are processed one after another. A failure in a later table also removes what
        // earlier tables already committed, because the cleanup deletes the new stream's rows from
        // all tables.
        for (Table versionTable : versionTables) {
        	log.debug("duplicateRowsForStream starting processing for {0}", new Object[] { versionTable.getLogicalName() }); //$NON-NLS-1$
        	String subTaskName = NLS.bind(subTaskNamePattern, versionTable.getLogicalName());
        	safeProgressMonitor.subTask(subTaskName);
        	int batchesDone = 0;
        	try {
        		if (safeProgressMonitor.isCanceled()) {
        			throw new OperationCanceledException();
        		}
        		PreparedStatement insertPS = null;
        		try {
        			// The statement is prepared once per table and executed repeatedly with the
        			// same bound values; each run advances because of the anti-join in the SQL.
        			insertPS = connection.prepareStatement(getSqlInsertStreamBatch(versionTable));
    	            insertPS.setString(1, newStreamId);
    	            provider.setTimestampArg(insertPS, 2, duplicatedRowTimestamp);
    	            insertPS.setString(3, parentStreamId);
    	            provider.setTimestampArg(insertPS, 4, baselineTimestamp);
    	            insertPS.setString(5, parentStreamId);
    	            insertPS.setString(6, newStreamId); 
    	            int inserted = 0;
    	            // The loop ends on the first execution that inserts 0 rows. That empty run
    	            // still counts one unit, which matches computeWorkUnitsForStreamCreation.
    	            do {
            			inserted = insertPS.executeUpdate();
            			// The check comes before the commit, so a cancel discards the batch just
            			// inserted instead of committing it.
            			if (safeProgressMonitor.isCanceled()) {
                        	throw new OperationCanceledException();
                        }
            			// Each batch is committed on its own, so one transaction holds at most
            			// batchSize rows. That is why a failure needs the explicit delete and not
            			// only a rollback.
            			connection.commit();
            			log.debug("duplicateRowsForStreamBatched committed a batch"); //$NON-NLS-1$
            			safeProgressMonitor.worked(1);
            			++batchesDone;
            		} while (inserted != 0);
    	        } finally {
    	            DbUtil.close(insertPS);
    	        }
        	} catch (OperationCanceledException e) {
        		log.debug("duplicateRowsForStream aborted due to cancellation"); //$NON-NLS-1$
        		DbUtil.rollback(connection);
        		deleteRowsForConfiguration(newStreamId);
        		log.debug("duplicateRowsForStream cleanup complete"); //$NON-NLS-1$
        		throw e;
        	} catch (SQLException e) {
        		log.debug("START Create stream SQL Error"); //$NON-NLS-1$
        		log.debug("   version table: " + versionTable.getQualifiedName());  //$NON-NLS-1$
        		log.debug("   batches done and size: " + batchesDone + ", " + getBatchSize()); //$NON-NLS-1$ //$NON-NLS-2$
        		log.debug("   new stream id: " + newStreamId);  //$NON-NLS-1$
        		log.debug("   dup row timestamp: " + duplicatedRowTimestamp.toString());  //$NON-NLS-1$
        		log.debug("   parent stream id: " + parentStreamId);  //$NON-NLS-1$
        		log.debug("   baseline timestamp: " + baselineTimestamp.toString());  //$NON-NLS-1$
        		log.debug("END Create stream SQL Error"); //$NON-NLS-1$
        		log.debug("duplicateRowsForStream aborted due to exception"); //$NON-NLS-1$
    			DbUtil.rollback(connection);
    			deleteRowsForConfiguration(newStreamId);
    			log.debug("duplicateRowsForStream cleanup complete"); //$NON-NLS-1$
    			throw TeamRepositoryExceptionHelper.wrapInternalException(e);
        	}
        }
        // Reached only when every table finished without error or cancellation.
        safeProgressMonitor.done();
        long elapsedTime = System.currentTimeMillis() - startTime;
        updateCountersForStreamCreation(elapsedTime, rowCount);
        log.debug("duplicateRowsForStream completed successfully"); //$NON-NLS-1$
    }

    /**
     * Estimates the number of batch insert calls. For each table, with n items in the baseline, it
     * counts 1 call when n is 0, otherwise (n-1)/batchSize + 2. Example with a batch size of 1000:
     * n = 2500 gives 2 + 2 = 4 calls (1000, 1000, 500, then an empty one), and n = 1000 gives 0 +
     * 2 = 2.
     */
    private int computeWorkUnitsForStreamCreation(String parentStreamUUID, Timestamp baselineTimestamp) throws SQLException {
    	int sum = 0;
    	for (Table versionTable : versionTables) {
    		int numItemsInTable = getTotalVersionsInBaselineForTable(parentStreamUUID, baselineTimestamp,
    				                                                 versionTable); 
    		int numInsertCallsForTable = (numItemsInTable == 0) ? 1 :
    			                         (((numItemsInTable - 1) / getBatchSize()) + 2);
			sum += numInsertCallsForTable;
			// One insert call per full or partial batch, plus the final
			// call that inserts no more rows
    	}
    	return sum;
	}

	/**
	 * Read on every call, so a changed property affects estimates at once, while the insert SQL
	 * keeps the size it was built with.
	 */
	private int getBatchSize() {
		return RepositoryServiceProperties.INSTANCE.getIntegerProperty(BATCH_SIZE_PROPERTY, BATCH_SIZE_DEFAULT);
	}

	/**
	 * Deletes all rows of a configuration from every version table and returns the total deleted.
	 * An SQLException on one table is logged as a warning and that table adds nothing, so the
	 * result can be lower than the number of rows without any exception being thrown.
	 */
	public int deleteRowsForConfiguration(String configurationUUID){
        int rowCount = 0;

        for (Table versionTable : versionTables) {
            try {
                try (PreparedStatement ps = connection.prepareStatement(getSqlDeleteRowsForConfiguration(versionTable))) {
                    ps.setString(1, configurationUUID);
                    rowCount += ps.executeUpdate();
                }
            } catch (SQLException e) {
                // Only logged; the remaining tables are still processed.
                log.warn(e);
            }
        }

        return rowCount;
    }

	/**
	 * Single-table variant that returns a handle for each deleted row. It reads item and state ids
	 * first, then deletes. It throws InternalRepositoryException if the delete count differs from
	 * the number of rows read; by then the delete has already run.
	 */
	public List<IConfigurationAwareItemHandle> deleteRowsForConfiguration(String configurationUUID, EClass itemClass) throws InternalRepositoryException {
        if (versionTables.size() != 1)
            throw new IllegalArgumentException("This call is only valid on one version table"); //$NON-NLS-1$

        List<IConfigurationAwareItemHandle> handles = new ArrayList<IConfigurationAwareItemHandle>();
        Table versionTable = versionTables.get(0);

        try {
			try (PreparedStatement ps = connection.prepareStatement(getSqlSelectRowsForConfiguration(versionTable))) {
			    ps.setString(1, configurationUUID);

			    try(ResultSet rs = ps.executeQuery()) {
			        while (rs.next()) {
			            UUID itemId = UUID.valueOf(rs.getString(1));
			            UUID stateId = UUID.valueOf(rs.getString(2));

			            // Handles are built from the given EClass, and the cast requires that
			            // class to be configuration aware.
			            IConfigurationAwareItemHandle handle = (IConfigurationAwareItemHandle) ItemUtil.createItemHandle(itemClass, itemId, stateId);
			            handles.add(handle);
			        }
			    }
			}
		} catch (SQLException exception) {
			throw TeamRepositoryExceptionHelper.wrapInternalException(exception);
		}

        int rowCount = deleteRowsForConfiguration(configurationUUID);

        // Because the delete above skips tables that fail, an SQL error during it shows up here as
        // a count mismatch.
        if (rowCount != handles.size())
            throw new InternalRepositoryException(String.format("Expected row count of %d but got %d", handles.size(), rowCount));

        return handles;
    }

    /**
     * Does nothing without a counter service; otherwise feeds elapsed time and row count into two
     * range counters under the stream creation counter.
     */
    private void updateCountersForStreamCreation(long elapsedTime, long rowCount) {
        if (counterService == null) {
            return;
        }
        IIntegralRangeCounter elapsedTimeCounter =
            counterService.createIntegralRangeCounter(COUNTER_GROUP, STREAM_CREATION_COUNTER, ELAPSED_TIME_FACET);
        counterService.updateIntegralRangeCounter(elapsedTimeCounter, elapsedTime);
        IIntegralRangeCounter rowCountCounter =
            counterService.createIntegralRangeCounter(COUNTER_GROUP, STREAM_CREATION_COUNTER, ROW_COUNT_FACET);
        counterService.updateIntegralRangeCounter(rowCountCounter, rowCount);
    }

	/**
	 * Same pattern for the stream skew check, recording elapsed time only.
	 */
	private void updateCountersForStreamVersionSkewCheck(long elapsedTime) {
        if (counterService == null) {
            return;
        }
        IIntegralRangeCounter elapsedTimeCounter =
            counterService.createIntegralRangeCounter(COUNTER_GROUP, STREAM_VERSION_SKEW_CHECK_COUNTER, ELAPSED_TIME_FACET);
        counterService.updateIntegralRangeCounter(elapsedTimeCounter, elapsedTime);
    }

    /**
     * Same pattern for the baseline skew check.
     */
    private void updateCountersForBaselineVersionSkewCheck(long elapsedTime) {
        if (counterService == null) {
            return;
        }
        IIntegralRangeCounter elapsedTimeCounter =
            counterService.createIntegralRangeCounter(COUNTER_GROUP, BASELINE_VERSION_SKEW_CHECK_COUNTER, ELAPSED_TIME_FACET);
        counterService.updateIntegralRangeCounter(elapsedTimeCounter, elapsedTime);
    }

    /**
     * Makes the item's state as of a baseline the current one in a target stream or change set.
     * The source is the item's latest row in the baseline's parent stream before the baseline
     * time; a missing row or a deletion row throws ItemNotFoundException. If the target already
     * has that state current, nothing changes. Otherwise the old current row loses its flag and a
     * new current row is inserted with a fresh timestamp and the baseline as its predecessor
     * configuration.
     */
    public void copyRowFromBaselineToStreamOrChangeSet(IItemHandle itemHandle, Timestamp baselineTimestamp,
                                        UUID baselineParentStreamId, UUID targetConfigId, UUID baselineId,
                                        Table subconfigurationTable)
    throws TeamRepositoryException, ItemNotFoundException {
        if (versionTables.size() != 1)
            throw new IllegalArgumentException("This call is only valid on one version table"); //$NON-NLS-1$
        Table vt = versionTables.get(0);
        try {
            RowData rowDataSource = getRowDataForItemInBaseline(vt, itemHandle.getItemId().getUuidValue(),
                                                                   baselineParentStreamId.getUuidValue(),
                                                                   baselineTimestamp, subconfigurationTable);
            if (rowDataSource == null || rowDataSource.isCurrent == 2) {
                throw new ItemNotFoundException("Item not found in baseline.", itemHandle); //$NON-NLS-1$
            }
            RowData rowDataForCurrentState = getRowDataForCurrentItemInStreamOrChangeSet(vt, itemHandle.getItemId().getUuidValue(),
            																			 targetConfigId.getUuidValue());
            if (rowDataForCurrentState != null) {
				if (rowDataForCurrentState.stateId.equals(rowDataSource.stateId)) {
					// The state is already in the stream with the current flag set.
					// Do nothing.
					return;
				}
				// The flag is cleared before the insert so the target never holds two current rows
				// for the item.
				removeCurrentFlagFromState(UUID.valueOf(rowDataForCurrentState.itemId), targetConfigId, vt, connection);
			}
            // Only item and state come from the source row; the configuration, time and
            // predecessor belong to the target.
            insertStreamOrChangeSetRow(vt, rowDataSource, targetConfigId.getUuidValue(),
                                       UniqueTimestampProvider.INSTANCE.getNextTimestampForKey(targetConfigId),
                                       baselineId.getUuidValue());
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapInternalException(e);
        }
    }

    /**
     * Runs the baseline row query and reads the first five columns by position, which requires the
     * version table's columns to begin ITEM_ID, STATE_ID, CONFIG_ID, IS_CURRENT, CREATED. A second
     * row means two rows share the newest CREATED, and is reported as an error. No row returns
     * null.
     */
    private RowData getRowDataForItemInBaseline(Table versionTable, String itemId, String parentStreamId, Timestamp baselineTimestamp,
                                    Table subconfigurationTable) throws SQLException, TeamRepositoryException {
        PreparedStatement ps = connection.prepareStatement(getSqlRowDataForItemInBaseline(versionTable, subconfigurationTable));
        try {
            ps.setString(1, itemId);
            ps.setString(2, parentStreamId);
            provider.setTimestampArg(ps, 3, baselineTimestamp);
            ps.setString(4, itemId);
            ps.setString(5, parentStreamId);
            ResultSet rs = ps.executeQuery();
            try {
                if (rs.next()) {
                    RowData rowData = new RowData();
                    rowData.itemId = rs.getString(1);
                    rowData.stateId = rs.getString(2);
                    rowData.configId = rs.getString(3);
                    rowData.isCurrent = rs.getInt(4);
                    rowData.created = provider.getTimestamp(rs, 5);
                    if (rs.next()) {
                        throw new TeamRepositoryException(
                            "Query should have only returned one row.  Duplicate timestamps?  " + //$NON-NLS-1$
                            "itemId=" + itemId + ", parentStreamId=" + parentStreamId + //$NON-NLS-1$ //$NON-NLS-2$
                            " timestamp=" + baselineTimestamp); //$NON-NLS-1$
                    }
                    return rowData;
                }
            } finally {
                rs.close();
            }
        } finally {
            ps.close();
        }
        return null;
    }

    /**
     * Reads the target's current row the same positional way. More than one current row throws;
     * none returns null.
     */
    private RowData getRowDataForCurrentItemInStreamOrChangeSet(Table versionTable, String itemId, String configId)
																									throws SQLException, TeamRepositoryException {
		PreparedStatement ps = connection.prepareStatement(getSqlRowForItemInStreamOrChangeSet(versionTable));
		try {
			ps.setString(1, itemId);
			ps.setString(2, configId);
			ResultSet rs = ps.executeQuery();
			try {
				if (rs.next()) {
					RowData rowData = new RowData();
					rowData.itemId = rs.getString(1);
					rowData.stateId = rs.getString(2);
					rowData.configId = rs.getString(3);
					rowData.isCurrent = rs.getInt(4);
					rowData.created = provider.getTimestamp(rs, 5);
					if (rs.next()) {
						throw new TeamRepositoryException(
								"Query should have only returned one row.  " + //$NON-NLS-1$
								"itemId=" + itemId + ", configId=" + configId); //$NON-NLS-1$ //$NON-NLS-2$
					}
					return rowData;
				}
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
		return null;
	}

    /**
     * Inserts one current row and requires exactly one row to be affected.
     */
    private void insertStreamOrChangeSetRow(Table versionTable, RowData rowData, String newStreamId, Timestamp duplicatedRowTimestamp,
                                 String predecessorBaselineId) throws SQLException, TeamRepositoryException {
        PreparedStatement ps = connection.prepareStatement(getSqlInsertStreamRow(versionTable));
        try {
            ps.setString(1, rowData.itemId);
            ps.setString(2, rowData.stateId);
            ps.setString(3, newStreamId);
            provider.setTimestampArg(ps, 4, duplicatedRowTimestamp);
            ps.setString(5, predecessorBaselineId);
            int rowCount = ps.executeUpdate();
            if (rowCount != 1) {
                throw new TeamRepositoryException("Unexpected row count: " + rowCount); //$NON-NLS-1$
            }
        } finally {
            ps.close();
        }
    }

    /**
     * Clears the current flag of the item in the configuration. It returns true when one row
     * changed, false when no row was current, and throws if more than one was.
     */
    private boolean removeCurrentFlagFromState(UUID itemUUID, UUID configId, Table versionTable, Connection conn)
    throws InternalRepositoryException {
        try {
            PreparedStatement s = conn.prepareStatement(getSqlUpdateCurrentFlag(versionTable));
            try {
                s.setString(1, itemUUID.getUuidValue());
                s.setString(2, configId.getUuidValue());
                int count = s.executeUpdate();
                if (count == 1) {
                    return true;
                }
                if (count != 0) {
                    throw new InternalRepositoryException("Should not be two current states"); //$NON-NLS-1$
                }
            } finally {
                s.close();
            }
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapInternalException(e);
        }
        return false;
    }


    /**
     * Sums, over all version tables, the rows a configuration shows: current rows for streams and
     * change sets, and latest non-deleted rows before the creation time for baselines.
     */
    public Integer getTotalVersionsInConfiguration(IConfiguration configuration)
    throws TeamRepositoryException {
        int total = 0;
        try {
            for (Table versionTable : versionTables) {
                total += getTotalVersionsInConfigurationForTable(configuration, versionTable);
            }
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapInternalException(e);
        }
        return total;
    }

    /**
     * Any other configuration type throws InvalidConfigurationException.
     */
    private int getTotalVersionsInConfigurationForTable(IConfiguration configuration, Table versionTable)
    throws SQLException, InvalidConfigurationException {
        int count = 0;
        if (configuration.isBaseline()) {
            count = getTotalVersionsInBaselineForTable(configuration, versionTable);
        } else if (configuration.isStream() || configuration.isChangeSet()) {
            count = getTotalVersionsInStreamOrChangeSetForTable(configuration, versionTable);
        } else {
            throw InvalidConfigurationException.unsupportedType(configuration);
        }
        return count;
    }

    /**
     * A baseline is counted through its parent stream and its creation time.
     */
    private int getTotalVersionsInBaselineForTable(IConfiguration configuration, Table versionTable) throws SQLException {
        return getTotalVersionsInBaselineForTable(configuration.getParent().getItemId().getUuidValue(),
                                                  configuration.getCreationTime(), versionTable);
    }

    private int getTotalVersionsInStreamOrChangeSetForTable(IConfiguration configuration, Table versionTable)
    throws SQLException {
        return queryCount(getSqlCountRowsInStreamOrChangeSet(versionTable),
                          configuration.getItemId().getUuidValue());
    }

    /**
     * A count query always returns one row, so the result of next() is not checked.
     */
    private int queryCount(String sql, String arg) throws SQLException {
        PreparedStatement s = connection.prepareStatement(sql);
        try {
            s.setString(1, arg);
            ResultSet rs = s.executeQuery();
            try {
                rs.next();
                return rs.getInt(1);
            } finally {
                rs.close();
            }
        } finally {
            s.close();
        }
    }

    /**
     * Binds parent stream, baseline time, parent stream, in the order the baseline count SQL
     * expects.
     */
    private int getTotalVersionsInBaselineForTable(String parentStreamUUID, Timestamp baselineTimestamp,
            								 Table versionTable) throws SQLException {
        PreparedStatement s = connection.prepareStatement(getSqlCountRowsInBaseline(versionTable));
        try {
            s.setString(1, parentStreamUUID);
            provider.setTimestampArg(s, 2, baselineTimestamp);
            s.setString(3, parentStreamUUID);
            ResultSet rs = s.executeQuery();
            try {
                rs.next();
                return rs.getInt(1);
            } finally {
                rs.close();
            }
        } finally {
            s.close();
        }
    }

    /**
     * Returns the predecessor configurations recorded on the state's rows in the configuration,
     * newest row first, each with that row's CREATED. The query and its bind list depend on
     * whether the configuration is a baseline, stream or change set. Rows without a predecessor
     * are skipped, but a state with no rows at all throws ItemNotFoundException.
     */
    public List<IConfigurationAwareRepositoryItemService.ConfigurationAndTimestamp> getPredecessorConfigurations(
                IConfigurationAwareItemHandle stateHandle, IConfiguration configuration, Table subconfigurationTable)
    throws TeamRepositoryException {
        if (versionTables.size() != 1)
            throw new IllegalArgumentException("This call is only valid on one version table"); //$NON-NLS-1$
        Table vt = versionTables.get(0);
        String sql = null;
        if (configuration.isBaseline()) {
            sql = getSqlFetchPreviousConfigIdForStateOnBaseline(vt);
        } else if (configuration.isStream()) {
            sql = getSqlFetchPreviousConfigIdForStateOnStream(vt, subconfigurationTable);
        } else if (configuration.isChangeSet()) {
            sql = getSqlFetchPreviousConfigIdForStateOnChangeSet(vt);
        } else {
            throw InvalidConfigurationException.unsupportedType(configuration);
        }

        List<IConfigurationAwareRepositoryItemService.ConfigurationAndTimestamp> results =
            new ArrayList<IConfigurationAwareRepositoryItemService.ConfigurationAndTimestamp>(4);
        try {
            PreparedStatement ps = connection.prepareStatement(sql);
            try {
                ps.setString(1, stateHandle.getStateId().getUuidValue());
                // Bind order by type. A baseline binds its parent stream and creation time. A
                // stream binds its own id. A change set binds its id, its parent stream, its id
                // again, then the item id for the earliest-row subquery.
                if (configuration.isBaseline()) {
                    ps.setString(2, configuration.getParent().getItemId().getUuidValue());
                    provider.setTimestampArg(ps, 3, configuration.getCreationTime());
                } else if (configuration.isStream()) {
                    ps.setString(2, configuration.getItemId().getUuidValue());
                } else {
                    assert configuration.isChangeSet();
                    ps.setString(2, configuration.getItemId().getUuidValue());
                    ps.setString(3, configuration.getParent().getItemId().getUuidValue());
                    ps.setString(4, configuration.getItemId().getUuidValue());
                    ps.setString(5, stateHandle.getItemId().getUuidValue());
                }
                ResultSet rs = ps.executeQuery();
                try {
                    // Row existence is tracked apart from the results, so a state found only on
                    // rows with a null predecessor gives an empty list, not an exception.
                    boolean foundAResult = false;
                    while(rs.next()) {
                        foundAResult = true;
                        String prevConfigId = rs.getString(1);
                        if (prevConfigId != null) {
                            Timestamp timestamp = provider.getTimestamp(rs, 2);
                            ConfigurationHandle handle = getHandleForConfigId(prevConfigId);
                            results.add(new IConfigurationAwareRepositoryItemService.ConfigurationAndTimestamp(handle, timestamp));
                        }
                    }
                    if (!foundAResult) {
                        throw new ItemNotFoundException("The state " + stateHandle //$NON-NLS-1$
                                                        + " was not found in the configuration " + configuration); //$NON-NLS-1$
                    }
                } finally {
                    rs.close();
                }
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapInternalException(e);
        }
        return results;
    }

    /**
     * Records predecessorConfiguration on the item's current row in currentConfiguration. No
     * matching row throws ItemNotFoundException, and more than one throws IllegalStateException.
     * In both cases the update has already executed, and this method does not roll it back.
     */
    public void setPredecessorConfiguration(IConfigurationAwareItemHandle itemHandle, IConfigurationHandle currentConfiguration,
                                            IConfigurationHandle predecessorConfiguration, Table subconfigurationTable)
    throws TeamRepositoryException {
        if (versionTables.size() != 1)
            throw new IllegalArgumentException("This call is only valid on one version table"); //$NON-NLS-1$
        Table vt = versionTables.get(0);
        try {
            PreparedStatement ps = connection.prepareStatement(getSqlUpdatePreviousConfigId(vt, subconfigurationTable));
            try {
                ps.setString(1, predecessorConfiguration.getItemId().getUuidValue());
                ps.setString(2, itemHandle.getItemId().getUuidValue());
                ps.setString(3, currentConfiguration.getItemId().getUuidValue());
                int resultCount = ps.executeUpdate();
                if (resultCount == 0) {
                    throw new ItemNotFoundException("State not found in version table " //$NON-NLS-1$
                                                    + vt.getQualifiedName(), itemHandle);
                }
                if (resultCount > 1) {
                    throw new IllegalStateException("Multiple current rows in version table " //$NON-NLS-1$
                                                    + vt.getQualifiedName() +
                          " for item " + itemHandle.toString() + //$NON-NLS-1$
                          " and configuration " + currentConfiguration.getItemId().getUuidValue());  //$NON-NLS-1$
                }
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapInternalException(e);
        }
    }

    /**
     * Finds the stream in which the state first appeared: the stream-type configuration of its
     * earliest row. No row throws ItemNotFoundException.
     */
    public IConfigurationHandle getOriginalStreamForState(IConfigurationAwareItemHandle stateHandle, Table configurationTable)
    throws TeamRepositoryException {
        if (versionTables.size() != 1)
            throw new IllegalArgumentException("This call is only valid on one version table"); //$NON-NLS-1$
        Table vt = versionTables.get(0);
        try {
            PreparedStatement ps = connection.prepareStatement(getSqlEarliestStreamForState(vt, configurationTable));
            try {
                ps.setString(1, stateHandle.getStateId().getUuidValue());
                ResultSet rs = ps.executeQuery();
                try {
                    if (rs.next()) {
                        String configIdString = rs.getString(1);
                        return getHandleForConfigId(configIdString); 
                    } else {
                        throw new ItemNotFoundException("State not found in version table " //$NON-NLS-1$
                                                        + vt.getQualifiedName(), stateHandle);
                    }
                } finally {
                    ps.close();
                }
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapInternalException(e);
        }
    }

    /**
     * Builds the history of an item per configuration. For streams and change sets it lists every
     * row of the item there; for baselines, every row in the parent stream made before the
     * baseline. Each record carries the state handle, the configuration, the change set from the
     * queryable table, CREATED, a deletion flag (IS_CURRENT 2) and the predecessor configuration.
     * Lists are newest first because the SQL sorts by CREATED descending.
     */
    @SuppressWarnings("unchecked")
    public <T extends IConfigurationAwareItemHandle> Map<IConfigurationHandle, List<IConfigurationAwareRepositoryItemService.ItemHistoryRecord<T>>> getItemHistory(
            T itemHandle, IConfiguration[] configurations, Table queryableTable, Table configurationTable, Table subconfigurationTable)
    throws TeamRepositoryException {
        if (versionTables.size() != 1)
            throw new IllegalArgumentException("This call is only valid on one version table"); //$NON-NLS-1$
        Table vt = versionTables.get(0);
        // Each group becomes one IN list, kept at 1000 entries or fewer when assertions are
        // enabled.
        assert configurations.length <= 1000;

        List<IConfiguration> streamsAndChangeSets = null;
        List<IConfiguration> baselines = null;
        for (IConfiguration configuration : configurations) {
            if (configuration.isBaseline()) {
                if (baselines == null) {
                    baselines = new LinkedList<IConfiguration>();
                }
                baselines.add(configuration);
            } else if (configuration.isStream() || configuration.isChangeSet()){
                if (streamsAndChangeSets == null) {
                    streamsAndChangeSets = new LinkedList<IConfiguration>();
                }
                streamsAndChangeSets.add(configuration);
            } else {
                throw InvalidConfigurationException.unsupportedType(configuration);
            }
        }

        // Keyed by item id through a comparator because a new handle is made for every result row,
        // so rows of the same configuration still land in one list.
        Map<IConfigurationHandle, List<IConfigurationAwareRepositoryItemService.ItemHistoryRecord<T>>> histories =
            new TreeMap<IConfigurationHandle, List<IConfigurationAwareRepositoryItemService.ItemHistoryRecord<T>>>(
                new Comparator<IConfigurationHandle>(){
                    public int compare(IConfigurationHandle handle1,IConfigurationHandle handle2) {
                        return handle1.getItemId().compareTo(handle2.getItemId());
                    }
                });

        if (streamsAndChangeSets != null) {
            String sql = getSqlGetItemHistoryInStreamsOrChangeSets(vt, queryableTable, subconfigurationTable, streamsAndChangeSets.size());
            try {
                PreparedStatement ps = connection.prepareStatement(sql);
                try {
                    ps.setString(1, itemHandle.getItemId().getUuidValue());
                    // Parameter 1 is the item; configuration ids follow from 2 onward in list
                    // order.
                    int i = 2;
                    for (IConfiguration config : streamsAndChangeSets) {
                        ps.setString(i, config.getItemId().getUuidValue());
                        i++;
                    }
                    ResultSet rs = ps.executeQuery();
                    try {
                        while (rs.next()) {
                            String configId = rs.getString(1);
                            IConfigurationHandle configuration = (IConfigurationHandle)
                                IConfiguration.ITEM_TYPE.createItemHandle
                                    (UUID.valueOf(configId), null);
                            String stateId = rs.getString(2);
                            T stateHandle = (T) createHandleWithState(itemHandle, UUID.valueOf(stateId));
                            int isCurrent = rs.getInt(3);
                            boolean isDeleted = (isCurrent == 2);
                            Timestamp timestamp = provider.getTimestamp(rs, 4);
                            String prevConfigId = rs.getString(5);
                            ConfigurationHandle previousConfiguration =
                                (prevConfigId == null) ? null : getHandleForConfigId(prevConfigId);
                            List<IConfigurationAwareRepositoryItemService.ItemHistoryRecord<T>> history = histories.get(configuration);
                            if (history == null) {
                                history = new ArrayList<IConfigurationAwareRepositoryItemService.ItemHistoryRecord<T>>();
                                histories.put(configuration, history);
                            }
                            // A NULL_DEFAULT_VALUE marker is read as no change set, the same as an
                            // SQL NULL from the outer join.
                            String changeSetId = rs.getString(6);
                            IChangeSetHandle changeSetHandle=null;
                            if (changeSetId != null && !changeSetId.equals(NULL_DEFAULT_VALUE)) {
                                changeSetHandle=(IChangeSetHandle)IChangeSet.ITEM_TYPE.createItemHandle
                                								(UUID.valueOf(changeSetId), null);
                            }
                            history.add(new IConfigurationAwareRepositoryItemService.ItemHistoryRecord<T>(stateHandle, configuration, changeSetHandle,
                                                                 timestamp, isDeleted, previousConfiguration));
                        }
                    } finally {
                        rs.close();
                    }
                } finally {
                    ps.close();
                }
            } catch (SQLException e) {
                throw TeamRepositoryExceptionHelper.wrapInternalException(e);
            }
        }

        if (baselines != null) {
            String sql = getSqlGetItemHistoryInBaselines(vt, queryableTable, configurationTable, baselines.size());
            try {
                PreparedStatement ps = connection.prepareStatement(sql);
                try {
                    ps.setString(1, itemHandle.getItemId().getUuidValue());
                    // Starts at 1 and pre-increments, so baseline ids go to positions 2, 3, and so
                    // on, just as in the stream branch.
                    int i = 1;
                    for (IConfiguration baseline : baselines) {
                        i++;
                        ps.setString(i, baseline.getItemId().getUuidValue());
                    }
                    ResultSet rs = ps.executeQuery();
                    try {
                        while (rs.next()) {
                            String baselineId = rs.getString(1);
                            IConfigurationHandle baselineHandle = (IConfigurationHandle)
                                IConfiguration.ITEM_TYPE.createItemHandle
                                    (UUID.valueOf(baselineId), null);
                            String stateId = rs.getString(2);
                            T stateHandle = (T) createHandleWithState(itemHandle, UUID.valueOf(stateId));
                            int isCurrent = rs.getInt(3);
                            boolean isDeleted = (isCurrent == 2);
                            Timestamp timestamp = provider.getTimestamp(rs, 4);
                            String prevConfigId = rs.getString(5);
                            ConfigurationHandle previousConfiguration =
                                (prevConfigId == null) ? null : getHandleForConfigId(prevConfigId);
                            List<IConfigurationAwareRepositoryItemService.ItemHistoryRecord<T>> history = histories.get(baselineHandle);
                            if (history == null) {
                                history = new ArrayList<IConfigurationAwareRepositoryItemService.ItemHistoryRecord<T>>();
                                histories.put(baselineHandle, history);
                            }
                            String changeSetId = rs.getString(6);
                            IChangeSetHandle changeSetHandle=null;
                            if (changeSetId != null && !changeSetId.equals(NULL_DEFAULT_VALUE)) {
                                changeSetHandle=(IChangeSetHandle)IChangeSet.ITEM_TYPE.createItemHandle
                                								(UUID.valueOf(changeSetId), null);
                            }
                            history.add(new IConfigurationAwareRepositoryItemService.ItemHistoryRecord<T>(stateHandle, baselineHandle, changeSetHandle,
                                                                 timestamp, isDeleted, previousConfiguration));
                        }
                    } finally {
                        rs.close();
                    }
                } finally {
                    ps.close();
                }
            } catch (SQLException e) {
                throw TeamRepositoryExceptionHelper.wrapInternalException(e);
            }
        }

        return histories;
    }

    /**
     * Lists configurations where the item ever had a row: first streams and change sets with any
     * row of it, then baselines whose parent stream had a row of it before the baseline was made.
     * Deleted items still count. A null or empty type set throws IllegalArgumentException.
     */
    public List<IConfigurationHandle> getConfigurationsContainingItemHistory(IConfigurationAwareItemHandle itemHandle,
             Set<ConfigurationQueryType> configurationQueryTypes, Table configTable)
    throws TeamRepositoryException {
        if (versionTables.size() != 1)
            throw new IllegalArgumentException("This call is only valid on one version table"); //$NON-NLS-1$
        if (configurationQueryTypes == null || configurationQueryTypes.isEmpty())
            throw new IllegalArgumentException("null or empty configurationQueryTypes"); //$NON-NLS-1$

        Table vt = versionTables.get(0);
        try {
            String itemId = itemHandle.getItemId().getUuidValue();
            List<IConfigurationHandle> result = new LinkedList<IConfigurationHandle>();
            // Get streams and change sets
            if (includesStreamsOrChangeSets(configurationQueryTypes)) {
                String sql = getSqlStreamsAndChangeSetsContainingItemHistory(vt, configTable, configurationQueryTypes);
                PreparedStatement ps = connection.prepareStatement(sql);
                try {
                    ps.setString(1, itemId);
                    ResultSet rs = ps.executeQuery();
                    try {
                        while(rs.next()) {
                            String configIdString = rs.getString(1);
                            result.add(getHandleForConfigId(configIdString));
                        }
                    } finally {
                        rs.close();
                    }
                } finally {
                    ps.close();
                }
            }

            // Get baselines
            if (configurationQueryTypes.contains(ConfigurationQueryType.BASELINE)) {
                String sql = getSqlBaselinesContainingItemHistory(vt, configTable);
                PreparedStatement ps = connection.prepareStatement(sql);
                try {
                    ps.setString(1, itemId);
                    ResultSet rs = ps.executeQuery();
                    try {
                        while(rs.next()) {
                            String configIdString = rs.getString(1);
                            result.add(getHandleForConfigId(configIdString));
                        }
                    } finally {
                        rs.close();
                    }
                } finally {
                    ps.close();
                }
            }
            return result;
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapInternalException(e);
        }
    }
    
    /**
     * The stream and change-set query runs only when this is true; without the check, the type
     * fragment builder would throw.
     */
    private boolean includesStreamsOrChangeSets(Set<ConfigurationQueryType> configurationQueryTypes) {
    	return (configurationQueryTypes.contains(ConfigurationQueryType.STREAM) || 
    			configurationQueryTypes.contains(ConfigurationQueryType.CHANGE_SET));
    }

    /**
     * Lists configurations where the item, or with findState the exact state, is present: streams
     * and change sets with a matching current row, then baselines that still saw it when they were
     * made. Streams and change sets come first in the result, baselines after.
     */
    public List<IConfigurationHandle> getConfigurationsContainingItem(IConfigurationAwareItemHandle itemHandle,
             Set<ConfigurationQueryType> configurationQueryTypes, boolean findState, Table configTable)
    throws TeamRepositoryException {
        if (versionTables.size() != 1)
            throw new IllegalArgumentException("This call is only valid on one version table"); //$NON-NLS-1$
        if (configurationQueryTypes == null || configurationQueryTypes.isEmpty())
            throw new IllegalArgumentException("null or empty configurationQueryTypes"); //$NON-NLS-1$

        Table vt = versionTables.get(0);
        List<IConfigurationHandle> result = new LinkedList<IConfigurationHandle>();
        // findState switches every query, and the single bound value, from item id to state id.
        String itemIdOrStateId = findState ? itemHandle.getStateId().getUuidValue() : itemHandle.getItemId().getUuidValue();

        try {
            if (includesStreamsOrChangeSets(configurationQueryTypes)) {
                String sql = findState ? getSqlStreamsAndChangeSetsContainingState(vt, configTable, configurationQueryTypes)
                                       : getSqlStreamsAndChangeSetsContainingItem(vt, configTable, configurationQueryTypes);

                PreparedStatement ps = connection.prepareStatement(sql);
                try {
                    ps.setString(1, itemIdOrStateId);
                    ResultSet rs = ps.executeQuery();
                    try {
                        while(rs.next()) {
                            String configIdString = rs.getString(1);
                            result.add(getHandleForConfigId(configIdString));
                        }
                    } finally {
                        rs.close();
                    }
                } finally {
                    ps.close();
                }
            }

            if (configurationQueryTypes.contains(ConfigurationQueryType.BASELINE)) {
                String sql = findState ? getSqlBaselinesContainingState(vt, configTable)
                                       : getSqlBaselinesContainingItem(vt, configTable);
                PreparedStatement ps = connection.prepareStatement(sql);
                try {
                    ps.setString(1, itemIdOrStateId);
                    ResultSet rs = ps.executeQuery();
                    try {
                        while(rs.next()) {
                            String configIdString = rs.getString(1);
                            result.add(getHandleForConfigId(configIdString));
                        }
                    } finally {
                        rs.close();
                    }
                } finally {
                    ps.close();
                }
            }
            return result;
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapInternalException(e);
        }
    }

    /**
     * Returns the components of matching configurations, from streams and change sets first. Their
     * ids are collected in a set so that a component found again through a baseline is not added
     * twice.
     */
    public List<IComponentHandle> getComponentsContainingItem(IConfigurationAwareItemHandle itemHandle,
            Set<ConfigurationQueryType> configurationQueryTypes, boolean findState, Table configTable,
            Table componentTable) throws TeamRepositoryException {
        if (versionTables.size() != 1)
            throw new IllegalArgumentException("This call is only valid on one version table"); //$NON-NLS-1$
        if (configurationQueryTypes == null || configurationQueryTypes.isEmpty())
            throw new IllegalArgumentException("null or empty configurationQueryTypes"); //$NON-NLS-1$

        Table vt = versionTables.get(0);
        Set<String> componentItemIds = new HashSet<String>();
        List<IComponentHandle> result = new LinkedList<IComponentHandle>();
        String itemIdOrStateId = findState ? itemHandle.getStateId().getUuidValue() : itemHandle.getItemId().getUuidValue();

        try {
            if (includesStreamsOrChangeSets(configurationQueryTypes)) {
                String sql = findState ? getSqlComponentsContainingStateInStreamsAndChangeSets(vt, configTable, componentTable, configurationQueryTypes)
                                       : getSqlComponentsContainingItemInStreamsAndChangeSets(vt, configTable, componentTable, configurationQueryTypes);

                PreparedStatement ps = connection.prepareStatement(sql);
                try {
                    ps.setString(1, itemIdOrStateId);
                    ResultSet rs = ps.executeQuery();
                    try {
                        while(rs.next()) {
                            String componentIdString = rs.getString(1);
                            componentItemIds.add(componentIdString);
                            result.add(getHandleForComponentId(componentIdString));
                        }
                    } finally {
                        rs.close();
                    }
                } finally {
                    ps.close();
                }
            }

            if (configurationQueryTypes.contains(ConfigurationQueryType.BASELINE)) {
                String sql = findState ? getSqlComponentsContainingStateInBaselines(vt, configTable, componentTable)
                                       : getSqlComponentsContainingItemInBaselines(vt,  configTable, componentTable);

                PreparedStatement ps = connection.prepareStatement(sql);
                try {
                    ps.setString(1, itemIdOrStateId);
                    ResultSet rs = ps.executeQuery();
                    try {
                        while(rs.next()) {
                            String componentIdString = rs.getString(1);
                            // Only baseline results are checked against the set; each SQL query is
                            // already distinct.
                            if (!componentItemIds.contains(componentIdString)) {
                                result.add(getHandleForComponentId(componentIdString));
                            }
                        }
                    } finally {
                        rs.close();
                    }
                } finally {
                    ps.close();
                }
            }
            return result;
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapInternalException(e);
        }
    }

    /**
     * Returns a handle for the state on the item's oldest row, or null when the item has no rows.
     */
    public IConfigurationAwareItemHandle getOriginalState(IConfigurationAwareItemHandle handle) throws TeamRepositoryException {
        if (versionTables.size() != 1)
            throw new IllegalArgumentException("This call is only valid on one version table"); //$NON-NLS-1$

        Table vt = versionTables.get(0);
        String sql = getSqlStateIdForEarliestState(vt);
        String itemId = handle.getItemId().getUuidValue();
        try {
            PreparedStatement ps = connection.prepareStatement(sql);
            try {
                ps.setString(1, itemId);
                ps.setString(2, itemId);
                ResultSet rs = ps.executeQuery();
                try {
                    if (rs.next()) {
                        String stateId = rs.getString(1);
                        return createHandleWithState(handle, UUID.valueOf(stateId));
                    }
                } finally {
                    rs.close();
                }
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapInternalException(e);
        }
        return null;
    }

    /**
     * Wraps a configuration id in a new handle without loading the configuration.
     */
    private ConfigurationHandle getHandleForConfigId(String configId) {
        ConfigurationHandle handle = VvcmodelFactory.eINSTANCE.createConfigurationHandle();
        handle.setItemId(UUID.valueOf(configId));
        return handle;
    }

    private ComponentHandle getHandleForComponentId(String componentId) {
        ComponentHandle handle = VvcmodelFactory.eINSTANCE.createComponentHandle();
        handle.setItemId(UUID.valueOf(componentId));
        return handle;
    }

    /**
     * Creates a new instance of the handle's own EMF class through its package factory, copies the
     * item id and sets the given state. If that instance is a full item, its state handle is
     * returned instead.
     */
    @SuppressWarnings("unchecked")
    private <T extends IConfigurationAwareItemHandle> T createHandleWithState(T handle, UUID stateId) {
        EObject eHandle = (EObject) handle.getAdapter(EObject.class);
        IConfigurationAwareItemHandle newHandle =
            (IConfigurationAwareItemHandle) eHandle.eClass().getEPackage().getEFactoryInstance().create(eHandle.eClass());
        newHandle.setItemId(handle.getItemId());
        newHandle.setStateId(stateId);
        return (T)((newHandle instanceof IItem) ? ((IItem) newHandle).getStateHandle() : newHandle);
    }

    /**
     * Lists the item's non-deletion states in a stream, a baseline (through its parent stream and
     * creation time) or a change set, newest first, bounded by exclusive modifiedSince and
     * modifiedBefore times when given. For a change set, if earliest has a slot, its first slot
     * receives the oldest returned row's CREATED; it is left untouched when no rows match.
     */
    public LinkedList<UUID> getStatesInConfiguration(UUID itemId, IConfiguration config, Timestamp modifiedSince,
                                                               Timestamp modifiedBefore, Table subconfigurationTable, Timestamp[] earliest)
            throws InternalRepositoryException {
            if (versionTables.size() != 1)
                    throw new IllegalArgumentException("This call is only valid on one version table"); //$NON-NLS-1$
            Table vt = versionTables.get(0);
            String sql;
            // Aggregate streams and baselines use the same SQL as plain ones; with fine-grained
            // components, the subconfiguration join reaches their members.
            if (config.isStreamOrAggregateStream()) {
                    sql = getSqlStatesInStream(vt, modifiedSince != null, modifiedBefore != null, subconfigurationTable);
            } else if (config.isBaselineOrAggregateBaseline()) {
                    sql = getSqlStatesInBaseline(vt, modifiedSince != null, subconfigurationTable);
            } else if (config.isChangeSet()) {
                    sql = getSqlStatesInChangeSet(vt, modifiedSince != null, modifiedBefore != null);
            } else {
                    throw InvalidConfigurationException.unsupportedType(config);
            }
            LinkedList<UUID> stateIdList = new LinkedList<UUID>();
            try {
                    PreparedStatement ps = connection.prepareStatement(sql);
                    try {
                            ps.setString(1, itemId.getUuidValue());
                            if (config.isStreamOrAggregateStream() || config.isChangeSet()) {
                                    ps.setString(2, config.getItemId().getUuidValue());
                            } else {
                                    assert config.isBaselineOrAggregateBaseline();
                                    ps.setString(2, config.getParent().getItemId().getUuidValue());
                            }

                            // The bounds take positions 3 and 4 when both are given; without a
                            // lower bound the upper one moves to 3.
                            int i = 3;
                            if (modifiedSince != null) {
                                    provider.setTimestampArg(ps, i, modifiedSince);
                                    ++i;
                            }
                            // A baseline's upper bound is the earlier of modifiedBefore and its
                            // creation time. Example: created at 10 with modifiedBefore 12 binds
                            // 10, with modifiedBefore 8 binds 8, and with none binds 10. This also
                            // fills the '<?' that every baseline variant carries.
                            if (config.isBaselineOrAggregateBaseline() &&
                                (modifiedBefore == null || config.getCreationTime().before(modifiedBefore))) {
                                    modifiedBefore = config.getCreationTime();
                            }
                            if (modifiedBefore != null) {
                                    provider.setTimestampArg(ps, i, modifiedBefore);
                            }
                            ResultSet rs = ps.executeQuery();
                            boolean needEarliest = (config.isChangeSet() && earliest != null && earliest.length > 0);
                            try {
                                    while(rs.next()) {
                                            String stateIdString = rs.getString(1);
                                            stateIdList.add(UUID.valueOf(stateIdString));
                                            // Overwritten on every row, so after the descending
                                            // walk it holds the oldest time.
                                            if (needEarliest) {
                                                    earliest[0] = provider.getTimestamp(rs, 2); // result is sorted descending
                                            }
                                    }
                            } finally {
                                    rs.close();
                            }
                    } finally {
                            ps.close();
                    }
            } catch (SQLException e) {
                    throw TeamRepositoryExceptionHelper.wrapInternalException(e);
            }
            return stateIdList;
    }

    /**
     * Tests for any row of the state. For a stream it looks in the stream itself. Anything else is
     * treated as a baseline: the parent stream before the creation time. IS_CURRENT is not checked
     * in either case.
     */
    public boolean isStateInStreamOrBaseline(IConfigurationAwareItemHandle stateHandle, IConfiguration config)
    throws TeamRepositoryException {
        if (versionTables.size() != 1)
            throw new IllegalArgumentException("This call is only valid on one version table"); //$NON-NLS-1$

        Table vt = versionTables.get(0);
        String sql = config.isStream() ? getSqlIsStateInStream(vt) : getSqlIsStateInBaseline(vt);
        try {
            PreparedStatement ps = connection.prepareStatement(sql);
            try {
                ps.setString(1, stateHandle.getStateId().getUuidValue());
                if (config.isStream()) {
                    ps.setString(2, config.getItemId().getUuidValue());
                } else {
                    ps.setString(2, config.getParent().getItemId().getUuidValue());
                    provider.setTimestampArg(ps, 3, config.getCreationTime());
                }
                ResultSet rs = ps.executeQuery();
                try {
                    return rs.next();
                } finally {
                    rs.close();
                }
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapInternalException(e);
        }
    }

    /**
     * Tests for a row of the state in the change set. When explicit is false, a row in the change
     * set's parent stream also counts.
     */
    public boolean isStateInChangeSet(IConfigurationAwareItemHandle stateHandle, IConfiguration changeSetConfiguration, boolean explicit)
    throws InternalRepositoryException {
        if (versionTables.size() != 1)
            throw new IllegalArgumentException("This call is only valid on one version table"); //$NON-NLS-1$
        if (!changeSetConfiguration.isChangeSet())
            throw new IllegalArgumentException("changeSetConfiguration parameter must be a change set configuration"); //$NON-NLS-1$

        Table vt = versionTables.get(0);
        String sql = explicit ? getSqlIsStateInChangeSetExplicitly(vt) : getSqlIsStateInChangeSet(vt);
        try {
            PreparedStatement ps = connection.prepareStatement(sql);
            try {
                ps.setString(1, stateHandle.getStateId().getUuidValue());
                ps.setString(2, changeSetConfiguration.getItemId().getUuidValue());
                if (!explicit) {
                    ps.setString(3, changeSetConfiguration.getParent().getItemId().getUuidValue());
                }
                ResultSet rs = ps.executeQuery();
                try {
                    return rs.next();
                } finally {
                    rs.close();
                }
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapInternalException(e);
        }
    }


    /**
     * Returns true when the preservation query yields its row. Bind order: 1 state, 2
     * configuration, 3 configuration (as parent of later configurations), 4 state (item state
     * key), 5 configuration (its creation time), then 6 state and 7 configuration for the
     * current-row test.
     */
    public boolean shouldPreserveQueryableRow(Item currentState, IConfigurationHandle config, Table configTable, Table itemStatesTable)
    throws InternalRepositoryException {
        if (versionTables.size() != 1)
            throw new IllegalArgumentException("This call is only valid on one version table"); //$NON-NLS-1$

        Table vt = versionTables.get(0);
        String sql = getSqlShouldPreserveQueryableRow(vt, configTable, itemStatesTable);
        try {
            PreparedStatement ps = connection.prepareStatement(sql);
            try {
                ps.setString(1, currentState.getStateId().getUuidValue());
                ps.setString(2, config.getItemId().getUuidValue());
                ps.setString(3, config.getItemId().getUuidValue());
                ps.setString(4, currentState.getStateId().getUuidValue());
                ps.setString(5, config.getItemId().getUuidValue());
                ps.setString(6, currentState.getStateId().getUuidValue());
                ps.setString(7, config.getItemId().getUuidValue());
                ResultSet rs = ps.executeQuery();
                try {
                    return rs.next();
                } finally {
                    rs.close();
                }
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapInternalException(e);
        }
    }

    /**
     * Collects handles for rows whose states have no queryable row, newest first, building each
     * handle from the given EClass.
     */
    public List<IConfigurationAwareItemHandle> getUnreferencedVersions(Table versionTable, Table queryableTable,
        Table itemStatesTable, int dbid, java.sql.Timestamp begin, java.sql.Timestamp end, EClass itemClass)
    throws TeamRepositoryException {
        String sql = getSqlUnreferencedVersions(versionTable, itemStatesTable, queryableTable);
        List<IConfigurationAwareItemHandle> unreferencedStates = new LinkedList<IConfigurationAwareItemHandle>();
        try {
            PreparedStatement ps = connection.prepareStatement(sql);
            try {
                ps.setInt(1, dbid);
                provider.setTimestampArg(ps, 2, begin);
                provider.setTimestampArg(ps, 3, end);
                provider.setTimestampArg(ps, 4, end);
                ResultSet rs = ps.executeQuery();
                try {
                    while (rs.next()) {
                        String itemIdString = rs.getString(1);
                        UUID itemId = UUID.valueOf(itemIdString);
                        String stateIdString = rs.getString(2);
                        UUID stateId = UUID.valueOf(stateIdString);
                        IConfigurationAwareItemHandle handle = (IConfigurationAwareItemHandle)
                            ItemUtil.createItemHandle(itemClass, itemId, stateId);
                        unreferencedStates.add(handle);
                        Timestamp created = provider.getTimestamp(rs, 3);
                        // Rows are sorted by creation time descending; stop after the first one older than begin
                        if (created.compareTo(begin) < 0)
                            break;
                    }
                } finally {
                    rs.close();
                }
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapInternalException(e);
        }
        return unreferencedStates;
   }

	/**
	 * Throws VersionSkewException listing every item that is current in more than one of the given
	 * streams, across all version tables. Example: an item current in both stream A and stream B
	 * is listed once for each table where that happens. Fewer than two streams cannot skew, so the
	 * method returns at once. The elapsed time is recorded before the exception is thrown.
	 */
	public void checkForVersionSkewStreams(List<IConfigurationHandle> configs) throws TeamRepositoryException {
		if (configs == null || configs.size() < 2) {
			return;
		}
		long startTime = System.currentTimeMillis();
		List<UUID> skewedItemIds = new LinkedList<UUID>();
		for (Table versionTable : versionTables) {
			String sql = getSqlCheckForVersionSkewCurrentsOnly(versionTable, configs.size());
			try {
				PreparedStatement ps = connection.prepareStatement(sql);
				try {
					int i = 1;
					for (IConfigurationHandle componentConfig : configs) {
						// Binds the stream ids in list order, one per IN marker.
						ps.setString(i, componentConfig.getItemId().getUuidValue());
						i++;
					}
					ResultSet rs = ps.executeQuery();
					try {
						while (rs.next()) {
							String itemIdString = rs.getString(1);
							UUID itemId = UUID.valueOf(itemIdString);
							skewedItemIds.add(itemId);
						}
					} finally {
						rs.close();
					}
				} finally {
					ps.close();
				}
			} catch (SQLException e) {
				throw TeamRepositoryExceptionHelper.wrapInternalException(e);
			}
		}
		long elapsedTime = System.currentTimeMillis() - startTime;
		updateCountersForStreamVersionSkewCheck(elapsedTime);
		if (!skewedItemIds.isEmpty()) {
			throw new VersionSkewException(skewedItemIds);
		}
	}

	/**
	 * Throws VersionSkewException listing items held by more than one of the given baselines. For
	 * each version table, a cheap first query finds items present in more than one parent stream.
	 * Only when there are such items does a second pass replay their rows to see which baselines
	 * actually hold them.
	 */
	public void checkForVersionSkewBaselines(List<IConfiguration> configs) throws TeamRepositoryException {
		if (configs == null || configs.size() < 2) {
			return;
		}
		long startTime = System.currentTimeMillis();
		List<UUID> skewedItemIds = new LinkedList<UUID>();
		for (Table versionTable : versionTables) {
			try {
				List<UUID> possibleSkewedItemIds = computePossibleSkewedItemIdsInBaselines(configs, versionTable);
				if (possibleSkewedItemIds.isEmpty()) {
					continue;
				}
				findActualSkewedItemIdsInBaselines(configs, versionTable, possibleSkewedItemIds, skewedItemIds);
			} catch (SQLException e) {
				throw TeamRepositoryExceptionHelper.wrapInternalException(e);
			}
		}
		long elapsedTime = System.currentTimeMillis() - startTime;
		updateCountersForBaselineVersionSkewCheck(elapsedTime);
		if (!skewedItemIds.isEmpty()) {
			throw new VersionSkewException(skewedItemIds);
		}
	}

	/**
	 * First pass: items with rows in two or more of the baselines' parent streams, ignoring time
	 * and deletions.
	 */
	private List<UUID> computePossibleSkewedItemIdsInBaselines(List<IConfiguration> configs, Table versionTable) throws SQLException {
		String sql = getSqlCheckForVersionSkew(versionTable, configs.size());
		List<UUID> possibleSkewedItemIds = new LinkedList<UUID>();
		PreparedStatement ps = connection.prepareStatement(sql);
		try {
			int i = 1;
			for (IConfiguration componentConfig : configs) {
				// Binds each baseline's parent stream id; baselines of the same stream repeat an
				// id, which an IN list allows.
				ps.setString(i, componentConfig.getParent().getItemId().getUuidValue());
				i++;
			}
			ResultSet rs = ps.executeQuery();
			try {
				while (rs.next()) {
					String itemIdString = rs.getString(1);
					UUID itemId = UUID.valueOf(itemIdString);
					possibleSkewedItemIds.add(itemId);
				}
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
		return possibleSkewedItemIds;
	}

	/**
	 * Second pass: for each item read, decides which of the given baselines contain it, and adds
	 * the item to skewedItemIds when more than one does.
	 */
	private void findActualSkewedItemIdsInBaselines(List<IConfiguration> configs, Table versionTable, List<UUID> possibleSkewedItemIds, List<UUID> skewedItemIds) throws SQLException {
		// Groups baselines by parent stream so that each row can be applied to every baseline of
		// its stream.
		Map<UUID, List<IConfiguration>> baselinesForStreams = new HashMap<UUID, List<IConfiguration>>();
		for (IConfiguration config : configs) {
			UUID streamId = config.getParent().getItemId();
			List<IConfiguration> baselines = baselinesForStreams.get(streamId);
			if (baselines == null) {
				baselines = new LinkedList<IConfiguration>();
				baselinesForStreams.put(streamId, baselines);
			}
			baselines.add(config);
		}
		// Filters by item id only while the two IN lists plus the time bound stay within 1000
		// parameters; otherwise every item of those streams is read.
		boolean limitItemIds = ((configs.size() + possibleSkewedItemIds.size()) < 1000);
		String sql = limitItemIds ?
		                 getSqlCheckBaselinesForVersionSkewFilterItems(versionTable, configs.size(), possibleSkewedItemIds.size()) :
		                 getSqlCheckBaselinesForVersionSkew(versionTable, configs.size());
		PreparedStatement ps = connection.prepareStatement(sql);
		try {
			int argNum = 1;
			if (limitItemIds) {
				for (UUID possibleSkewedItemId : possibleSkewedItemIds) {
					ps.setString(argNum, possibleSkewedItemId.getUuidValue());
					argNum++;
				}
			}
			// The bound is the latest creation time among the baselines, since no baseline can see
			// a row made after it; the search for it starts from time 0.
			Timestamp latestCreationTime = new Timestamp(0);
			for (IConfiguration componentConfig : configs) {
				ps.setString(argNum, componentConfig.getParent().getItemId().getUuidValue());
				argNum++;
				Timestamp creationTime = componentConfig.getCreationTime();
				if (creationTime.after(latestCreationTime)) {
					latestCreationTime = creationTime;
				}
			}
			provider.setTimestampArg(ps, argNum, latestCreationTime);
			ResultSet rs = ps.executeQuery();
			try {
				// A sentinel no item id equals, so the first row starts a group without reporting
				// anything.
				String currentId = "not a UUID";
				Set<UUID> baselineIds = new HashSet<UUID>();
				while (rs.next()) {
					String itemIdString = rs.getString(1);
					String streamIdString = rs.getString(2);
					int isCurrent = rs.getInt(3);
					Timestamp created = provider.getTimestamp(rs, 4);
					// Rows arrive sorted by item, so a change of item id closes the previous
					// item's group.
					if (!itemIdString.equals(currentId)) {
						if (baselineIds.size() > 1) {
							skewedItemIds.add(UUID.valueOf(currentId));
						}
						baselineIds.clear();
						currentId = itemIdString;
					}
					UUID streamId = UUID.valueOf(streamIdString);
					List<IConfiguration> baselines = baselinesForStreams.get(streamId);
					// A row counts for each baseline of its stream created at or after the row: a
					// deletion removes that baseline, any other row adds it. Example: item X has
					// rows at 5 in S1 and at 7 in S2, and baselines B1 of S1 and B2 of S2 were
					// both made at 10, so the set ends as {B1, B2} and X is reported. A deletion
					// of X in S2 at 8 would drop B2 and leave no report.
					for (IConfiguration baseline : baselines) {
						if (created.after(baseline.getCreationTime())) {
							continue;
						}
						if (isCurrent == 2) {
							baselineIds.remove(baseline.getItemId());
						} else {
							baselineIds.add(baseline.getItemId());
						}
					}
				}
				// Closes the last item's group after the loop.
				if (baselineIds.size() > 1) {
					skewedItemIds.add(UUID.valueOf(currentId));
				}
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * Finds the member configuration of an aggregate stream or aggregate baseline that holds the
	 * item. It returns null when none does and throws when two do. Any other kind of configuration
	 * throws TeamRepositoryException.
	 */
	public IConfigurationHandle getSubconfigurationForItem(IItemHandle itemHandle, IConfiguration aggregateConfiguration, Table subconfigurationTable)
		throws TeamRepositoryException {
		if (versionTables.size() != 1)
			throw new IllegalArgumentException("This call is only valid on one version table"); //$NON-NLS-1$
		if (aggregateConfiguration.isAggregateStream()) {
			return getSubconfigurationForItemInStream(itemHandle, aggregateConfiguration, subconfigurationTable);
		}
		if (aggregateConfiguration.isAggregateBaseline()) {
			return getSubconfigurationForItemInBaseline(itemHandle, aggregateConfiguration, subconfigurationTable);
		}
		throw new TeamRepositoryException("aggregateConfiguration parameter must be an aggregate stream or an aggregate baseline");
	}

	/**
	 * Expects at most one current row of the item among the aggregate stream's members.
	 */
	private IConfigurationHandle getSubconfigurationForItemInStream(IItemHandle itemHandle, IConfiguration aggregateStream, Table subconfigurationTable)
			throws TeamRepositoryException {
		Table vt = versionTables.get(0);
		String sql = getSqlSubconfigurationForItemInStream(vt, subconfigurationTable);
		try {
			PreparedStatement ps = connection.prepareStatement(sql);
			try {
				ps.setString(1, itemHandle.getItemId().getUuidValue());
				ps.setString(2, aggregateStream.getItemId().getUuidValue());
				ResultSet rs = ps.executeQuery();
				try {
					if (rs.next()) {
						String subconfigIdString = rs.getString(1);
						if (rs.next()) {
							throw new TeamRepositoryException("Should not be two results.  Possible version skew.");
						}
						return getHandleForConfigId(subconfigIdString);
					}
				} finally {
					rs.close();
				}
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			throw TeamRepositoryExceptionHelper.wrapInternalException(e);
		}
		return null;
	}

	/**
	 * Binds item, parent stream, baseline time, item, parent stream, matching the two halves of
	 * the baseline subconfiguration query.
	 */
	private IConfigurationHandle getSubconfigurationForItemInBaseline(IItemHandle itemHandle, IConfiguration aggregateBaseline, Table subconfigurationTable)
			throws TeamRepositoryException {
		IConfigurationHandle parentStream = aggregateBaseline.getParent();
		Table vt = versionTables.get(0);
		String sql = getSqlSubconfigurationForItemInBaseline(vt, subconfigurationTable);
		try {
			PreparedStatement ps = connection.prepareStatement(sql);
			try {
				ps.setString(1, itemHandle.getItemId().getUuidValue());
				ps.setString(2, parentStream.getItemId().getUuidValue());
				provider.setTimestampArg(ps, 3, aggregateBaseline.getCreationTime());
				ps.setString(4, itemHandle.getItemId().getUuidValue());
				ps.setString(5, parentStream.getItemId().getUuidValue());
				ResultSet rs = ps.executeQuery();
				try {
					if (rs.next()) {
						String subconfigIdString = rs.getString(1);
						if (rs.next()) {
							throw new TeamRepositoryException("Should not be two results.  Possible version skew.");
						}
						return getHandleForConfigId(subconfigIdString);
					}
				} finally {
					rs.close();
				}
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			throw TeamRepositoryExceptionHelper.wrapInternalException(e);
		}
		return null;
	}

	/**
	 * Compares the provider name, ignoring case. The result decides where the table name goes in
	 * update statements that use an alias.
	 */
	private boolean isSqlServer() {
		return "sqlserver".equalsIgnoreCase(provider.getName()); //$NON-NLS-1$
	}

	/**
	 * Moves rows from a change set into a stream by rewriting their CONFIG_ID and CREATED. A
	 * current row (1) moves unless the stream already has that same state current for the item. A
	 * deletion row (2) moves only if the stream has a current row for the item. Rows that do not
	 * qualify stay in the change set. Bind order: 1 stream id, 2 new CREATED, 3 change set id,
	 * then 4 and 5 stream id for the two subqueries.
	 */
	private String getSqlUpdatePushChangeSetStatesToStream(Table versionTable) {
		if (sqlUpdatePushChangeSetStatesToStream == null) {
			String configIdColumnName = getVersionTableColumnName(COLUMN_CONFIG_ID);
			String createdColumnName = getVersionTableColumnName(COLUMN_CREATED);
			String isCurrentColumnName = getVersionTableColumnName(COLUMN_IS_CURRENT);
			String itemIdColumnName = getVersionTableColumnName(COLUMN_ITEM_ID);
			String stateIdColumnName = getVersionTableColumnName(COLUMN_STATE_ID);
			// @formatter:off
			sqlUpdatePushChangeSetStatesToStream = new StringBuilder("update").append(isSqlServer() ? " v" : " %s v").append(" set v.").append(configIdColumnName).append("=?,")  //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$
					.append("     v.").append(createdColumnName).append("=?").append(isSqlServer() ? " from %s v" : "").append(" where v.").append(configIdColumnName).append("=?") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					.append("   and ((v.").append(isCurrentColumnName).append("=1") //$NON-NLS-1$ //$NON-NLS-2$
					.append("        and not exists (select 1 from %1$s sv") //$NON-NLS-1$
					.append("                        where sv.").append(configIdColumnName).append("=?") //$NON-NLS-1$ //$NON-NLS-2$
					.append("                        and sv.").append(itemIdColumnName).append("=v.").append(itemIdColumnName).append(" and sv.").append(isCurrentColumnName).append("=1 and sv.").append(stateIdColumnName).append("=v.").append(stateIdColumnName).append("))") //$NON-NLS-1$ //$NON-NLS-10$//$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$ //$NON-NLS-16$ //$NON-NLS-17$
					.append("     or (v.").append(isCurrentColumnName).append("=2") //$NON-NLS-1$ //$NON-NLS-2$
					.append("         and exists (select 1 from %1$s sv").append("                     where sv.").append(configIdColumnName).append("=?") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					.append("                     and sv.").append(itemIdColumnName).append("=v.").append(itemIdColumnName).append(" and sv.").append(isCurrentColumnName).append("=1)))").toString(); //$NON-NLS-10$//$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$
			// @formatter:on
		}
		return String.format(sqlUpdatePushChangeSetStatesToStream, versionTable.getQualifiedName());
	}

	/**
	 * Finds the rows just pushed: rows of the stream whose CREATED equals the push timestamp.
	 */
	private String getSqlSelectPushedStates(Table versionTable) {
		if (sqlSelectPushedStates == null) {
			// @formatter:off
			sqlSelectPushedStates = new StringBuilder("select ").append(getVersionTableColumnName(COLUMN_ITEM_ID)).append(", ").append(getVersionTableColumnName(COLUMN_STATE_ID)).append(" from %s") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					.append(" where ").append(getVersionTableColumnName(COLUMN_CONFIG_ID)).append("=?") //$NON-NLS-1$ //$NON-NLS-2$
					.append("   and ").append(getVersionTableColumnName(COLUMN_CREATED)).append("=?").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			// @formatter:on
		}
		return String.format(sqlSelectPushedStates, versionTable.getQualifiedName());
	}

	/**
	 * After a push, clears IS_CURRENT on older current or deletion rows in the stream for every
	 * item that gained a row at the push timestamp. Bind order: stream id, push timestamp as the
	 * upper bound, push timestamp for the match.
	 */
	private String getSqlUpdateResetPreviousCurrentsInStream(Table versionTable) {
		if (sqlUpdateResetPreviousCurrentsInStream == null) {
			String isCurrentColumnName = getVersionTableColumnName(COLUMN_IS_CURRENT);
			String configIdColumnName = getVersionTableColumnName(COLUMN_CONFIG_ID);
			String createdColumnName = getVersionTableColumnName(COLUMN_CREATED);
			String itemIdColumnName = getVersionTableColumnName(COLUMN_ITEM_ID);
			// @formatter:off
			sqlUpdateResetPreviousCurrentsInStream = new StringBuilder("update").append(isSqlServer() ? " v" : " %s v").append(" set v.").append(isCurrentColumnName).append("=0").append(isSqlServer() ? " from %s v" : "").append(" where v.").append(configIdColumnName).append("=?") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					.append(" and v.").append(isCurrentColumnName).append(" in (1,2)") //$NON-NLS-1$ //$NON-NLS-2$
					.append(" and v.").append(createdColumnName).append("<?") //$NON-NLS-1$ //$NON-NLS-2$
					.append("   and exists (select 1 from %1$s sv") //$NON-NLS-1$
					.append("               where sv.").append(configIdColumnName).append("=v.").append(configIdColumnName).append("               and   sv.").append(itemIdColumnName).append("=v.").append(itemIdColumnName).append("               and   sv.").append(isCurrentColumnName).append(" in (1,2)") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
					.append("               and   sv.").append(createdColumnName).append("=?)").toString(); //$NON-NLS-1$//$NON-NLS-2$
			// @formatter:on
		}
		return String.format(sqlUpdateResetPreviousCurrentsInStream, versionTable.getQualifiedName());
	}

	/**
	 * Pushes a change set's rows into a stream in three steps on the caller's transaction: move
	 * the qualifying rows, read them back by the push timestamp, then clear the flag on the rows
	 * they replace. The reset must follow the move because it finds items by the rows stamped with
	 * that timestamp. It returns handles for the moved states; if nothing moved it returns an
	 * empty list and skips the later steps.
	 */
	public List<IConfigurationAwareItemHandle> pushChangeSetStatesToStream(UUID changeSetConfigurationId,
					UUID targetStreamId, Timestamp timestamp, EClass itemClass) throws InternalRepositoryException {
		if (versionTables.size() != 1) {
			throw new IllegalArgumentException("This call is only valid on one version table");
		}
		Table versionTable = versionTables.get(0);
		debug("Pushing change set states in version table %s from %s to %s at %s", //$NON-NLS-1$
				versionTable.getQualifiedName(), changeSetConfigurationId, targetStreamId, timestamp);
		int pushCount = 0;
		String targetStreamUuid = targetStreamId.getUuidValue();
		try {
			try (PreparedStatement ps = connection.prepareStatement(getSqlUpdatePushChangeSetStatesToStream(versionTable))) {
				ps.setString(1, targetStreamUuid);
				provider.setTimestampArg(ps, 2, timestamp);
				ps.setString(3, changeSetConfigurationId.getUuidValue());
				ps.setString(4, targetStreamUuid);
				ps.setString(5, targetStreamUuid);
				pushCount = ps.executeUpdate();
				debug("    Pushed %d states to target stream", pushCount); //$NON-NLS-1$
			}
		} catch (SQLException e) {
			throw TeamRepositoryExceptionHelper.wrapInternalException(e);
		}

		if (pushCount == 0) {
			return Collections.emptyList();
		}

		List<IConfigurationAwareItemHandle> handles = new ArrayList<IConfigurationAwareItemHandle>(pushCount);
		try {
			// Reading back by timestamp requires that no other row of the stream already has
			// exactly this CREATED; the count check below turns any difference into an
			// InternalRepositoryException.
			try (PreparedStatement ps = connection.prepareStatement(getSqlSelectPushedStates(versionTable))) {
				ps.setString(1, targetStreamUuid);
				provider.setTimestampArg(ps, 2, timestamp);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						UUID itemId = UUID.valueOf(rs.getString(1));
						UUID stateId = UUID.valueOf(rs.getString(2));
						IConfigurationAwareItemHandle handle = (IConfigurationAwareItemHandle) ItemUtil.createItemHandle(itemClass, itemId, stateId);
						handles.add(handle);
					}
				}
			}
		} catch (SQLException exception) {
			throw TeamRepositoryExceptionHelper.wrapInternalException(exception);
		}

		if (handles.size() != pushCount) {
			throw new InternalRepositoryException(String.format("Expected %d handles but got %d", pushCount, handles.size())); //$NON-NLS-1$
		}

		// Older current or deletion rows of each pushed item drop to 0, leaving the moved row as
		// the item's current or deletion row among rows up to the timestamp.
		try {
			try (PreparedStatement ps = connection.prepareStatement(getSqlUpdateResetPreviousCurrentsInStream(versionTable))) {
				ps.setString(1, targetStreamUuid);
				provider.setTimestampArg(ps, 2, timestamp);
				provider.setTimestampArg(ps, 3, timestamp);
				int resetCount = ps.executeUpdate();
				debug("    Reset %d currents in target stream", resetCount); //$NON-NLS-1$
			}
		} catch (SQLException exception) {
			throw TeamRepositoryExceptionHelper.wrapInternalException(exception);
		}

		return handles;
	}

	/**
	 * Formats the message only when debug logging is on, so callers can pass arguments without
	 * building strings up front.
	 */
	private void debug(String format, Object... args) {
		if (log.isDebugEnabled()) {
			log.debug(String.format(format, args));
		}
	}

	/**
	 * Maps a query type to the configuration table's type values: STREAM gives 0, CHANGE_SET gives
	 * 2 and 3, BASELINE gives 1; anything else throws IllegalArgumentException.
	 */
	private List<Integer> getDataModelIntegers(ConfigurationQueryType configurationQueryType) {
		if (configurationQueryType.equals(ConfigurationQueryType.STREAM)) {
			return Arrays.asList(0);
		}
		else if (configurationQueryType.equals(ConfigurationQueryType.CHANGE_SET)) {
			return Arrays.asList(2, 3);
		}
		else if (configurationQueryType.equals(ConfigurationQueryType.BASELINE)) {
			return Arrays.asList(1);
		}
		throw new IllegalArgumentException("Invalid configurationQueryType"); //$NON-NLS-1$
	}

        /**
         * Pairs a configuration id with an item handle for
         * getConfigsWithMultipleVersionsAsCurrent. It is a non-static inner class, so each
         * instance belongs to a VersionTable instance.
         */
        public class ItemConfigTuple{
            public String configId;
            public ItemHandle itemHandle;
        }

        /**
         * Finds the configurations in which an item has more than one version marked as current.
         * @param itemTypesTable
         * @return the configuration and item of each such case
         * @throws TeamRepositoryException
         */
        public List<ItemConfigTuple> getConfigsWithMultipleVersionsAsCurrent(Table itemTypesTable)
        throws TeamRepositoryException{
            List<ItemConfigTuple> configurations = new ArrayList<ItemConfigTuple>();
            // Uses only the first version table and does not check the size of the list.
            Table versionTable = versionTables.get(0);
            String sql = constructSqlSelectVTableItemCurrentCount(versionTable, itemTypesTable);
            try(PreparedStatement statement = connection.prepareStatement(sql);
                    ResultSet resultSet = statement.executeQuery();) {
                while (resultSet.next()) {
                    String config = resultSet.getString(1);
                    String itemId = resultSet.getString(2);
                    int dbid = resultSet.getInt(3);
                    // The item type dbid from the item types table selects the class of the
                    // handle, which is created without a state id.
                    ItemHandle itemHandle = ItemUtil.createItemHandle(ItemTypesToDBIDs.INSTANCE.getType(dbid), UUID.valueOf(itemId), null);
                    ItemConfigTuple tuple = new ItemConfigTuple();
                    tuple.configId = config;
                    tuple.itemHandle = itemHandle;
                    configurations.add(tuple);
                }
            }  catch (SQLException e) {
                throw TeamRepositoryExceptionHelper.wrapException(e);
            }

            return configurations;
        }

        /**
         * Groups current rows by configuration, item and item type, and keeps groups with more
         * than one row; each group yields one result row. Format order: version table, then item
         * types table.
         */
        private String constructSqlSelectVTableItemCurrentCount(Table versionTable, Table itemTypesTable){
            String columnConfigId = versionTable.getColumnName("CONFIG_ID");
            String columnItemId = versionTable.getColumnName("ITEM_ID");
            String columnIsCurrent = versionTable.getColumnName("IS_CURRENT");
            String tableName = versionTable.getQualifiedName();
            String columnItemTypeDBID = itemTypesTable.getColumnName("ITEM_TYPE_DBID");
            String columnItemUUID = itemTypesTable.getColumnName("ITEM_UUID");
            String sql = new StringBuilder("select DISTINCT v.").append(columnConfigId).append(", v.").append(columnItemId) //$NON-NLS-1$ //$NON-NLS-2$
              .append(", t.").append(columnItemTypeDBID).append(" from %s v join %s t").append(" on v.").append(columnItemId) //$NON-NLS-1$ //$NON-NLS-2$
              .append(" = t.").append(columnItemUUID).append(" where v.").append(columnIsCurrent).append(" = 1 ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
              .append(" group by v.").append(columnConfigId).append(", v.").append(columnItemId).append(", t.").append(columnItemTypeDBID)
              .append(" having count(v.").append(columnItemId).append(") > 1").toString(); //$NON-NLS-1$ //$NON-NLS-2$
            return String.format(sql, tableName, itemTypesTable.getQualifiedName());
        }

        /**
         * Clears IS_CURRENT on each listed row, matched by state, configuration and CREATED, and
         * returns a handle for each one. Any update count other than 1 throws; rows updated before
         * that stay updated, because nothing is rolled back here. Each repaired row is logged at
         * INFO.
         */
        public List<IItemHandle> repairVersions(List <RowData> rowsToUpdate)
        throws TeamRepositoryException{
            // A logger named after the class plus a fixed suffix, with its level set to INFO so
            // that the repair lines are logged.
            Logger tempLogger = Logger.getLogger(VersionTable.class + "repairMultipleVersionsMarkedAsCurrent"); //$NON-NLS-1$
            tempLogger.setLevel(Level.INFO);

            Table versionTable = versionTables.get(0);
            List <IItemHandle> itemHandles = new ArrayList<IItemHandle>();
            if (rowsToUpdate.isEmpty() || rowsToUpdate.size() <= 0){
                return itemHandles;
            }

            for (RowData row : rowsToUpdate){
                String sql = constructSqlUpdateVTableCurrentFlag(versionTable);
                try(PreparedStatement statement = connection.prepareStatement(sql);) {
                    statement.setString(1, row.stateId);
                    statement.setString(2, row.configId);
                    provider.setTimestampArg(statement, 3, row.created);
                    int pushCount = statement.executeUpdate();
                    // CREATED is part of the match, so two current rows of the same state in one
                    // configuration are told apart by their creation time.
                    if (pushCount != 1){                                  //should only update one version each time
                        throw new TeamRepositoryException(String.format("Updated incorrect number of records %d while repairing multi currents.", pushCount));
                    }
                    tempLogger.info(String.format(
                            "Version Table: %s,  Current item with itemId: %s | stateId:%s | configId:%s | created:%s updated sucessfully!", //$NON-NLS-1$
                            versionTable.getQualifiedName(), row.itemId, row.stateId, row.configId, row.created));
                    // Every handle is created with the configuration-aware auditable item type,
                    // whatever the item's real type.
                    @SuppressWarnings("rawtypes")
                    IItemHandle itemHandle = (IItemHandle)IItemType.IRegistry.INSTANCE.
                      getItemType(RepositoryPackage.eINSTANCE.getConfigurationAwareAuditable().getName(), "com.ibm.team.repository").createItemHandle(UUID.valueOf(row.itemId), UUID.valueOf(row.stateId));
                    itemHandles.add(itemHandle);
                } catch (SQLException e) {
                    throw TeamRepositoryExceptionHelper.wrapException(e);
                }
            }

            return itemHandles;

        }

        /**
         * Selects item, state, configuration, CREATED and PREV_CONFIG_ID of the current rows for
         * one item and configuration, newest first. The indexed %1$s, %3$s and %4$s reuse the
         * item, configuration and CREATED column names.
         */
        private String constructSqlSelectVTableForCurrentVersions(Table versionTable) {
            String columnStateId = versionTable.getColumnName(COLUMN_STATE_ID);
            String columnConfigId = versionTable.getColumnName(COLUMN_CONFIG_ID);
            String columnCreated = versionTable.getColumnName(COLUMN_CREATED);
            String columnItemId = versionTable.getColumnName(COLUMN_ITEM_ID);
            String columnIsCurrent = versionTable.getColumnName(COLUMN_IS_CURRENT);
            String columnPrevConfigId = versionTable.getColumnName(COLUMN_PREV_CONFIG_ID);
            String tableName = versionTable.getQualifiedName();
            String sql = String.format("SELECT %s, %s, %s, %s, %s FROM %s WHERE %s = 1 AND %1$s = ? AND %3$s = ? ORDER BY %4$s DESC", columnItemId, columnStateId, columnConfigId, columnCreated, columnPrevConfigId, tableName, columnIsCurrent);
            return sql;
        }

        /**
         * Clears the flag only on rows with the given state, configuration and CREATED, binding
         * them in that order.
         */
        private String constructSqlUpdateVTableCurrentFlag(Table versionTable) {
            String columnStateId = versionTable.getColumnName(COLUMN_STATE_ID);
            String columnConfigId = versionTable.getColumnName(COLUMN_CONFIG_ID);
            String columnCreated = versionTable.getColumnName(COLUMN_CREATED);
            String columnIsCurrent = versionTable.getColumnName(COLUMN_IS_CURRENT);
            String tableName = versionTable.getQualifiedName();
            String sql = String.format("UPDATE %s SET %s = 0 WHERE %s = ? AND %s = ? AND %s = ?", tableName, columnIsCurrent, columnStateId, columnConfigId, columnCreated);
            return sql;
        }

        /**
         * Returns every current row of the item in the configuration, newest first. isCurrent is
         * not selected, so it keeps its default 0 in the returned objects.
         */
        public List<RowData> getCurrentVersions(UUID itemId, UUID configId)
        throws TeamRepositoryException{
            List<RowData> rows = new ArrayList<RowData>();
            String sql = constructSqlSelectVTableForCurrentVersions(versionTables.get(0));
            try(PreparedStatement statement = connection.prepareStatement(sql);) {
                statement.setString(1, itemId.getUuidValue());
                statement.setString(2, configId.getUuidValue());
                try (ResultSet rs = statement.executeQuery();) {
                    while (rs.next()){
                        RowData rowData = new RowData();
                        rowData.itemId = rs.getString(1);
                        rowData.stateId = rs.getString(2);
                        rowData.configId = rs.getString(3);
                        rowData.created = provider.getTimestamp(rs, 4);
                        rowData.prevConfigId = rs.getString(5);
                        rows.add(rowData);
                    }
                }
            } catch (SQLException e) {
                throw TeamRepositoryExceptionHelper.wrapException(e);
            }
            return rows;
        }

        /**
         * Marks all versions of the item in the configuration as current.
         * @param versionTable
         * @param itemId
         * @param configId
         * @return int update count
         * @throws TeamRepositoryException
         */
        public int updateAllVersionsAsCurrent(Table versionTable, UUID itemId, UUID configId)
        throws TeamRepositoryException{
            // Sets IS_CURRENT to 1 on every row of the item in the configuration, superseded and
            // deletion rows included, using the table passed in rather than the instance's list.
            String sql = getSqlUpdateVTableCurrentFlagAllRows(versionTable);
            try(PreparedStatement statement = connection.prepareStatement(sql);) {
                statement.setString(1, itemId.getUuidValue());
                statement.setString(2, configId.getUuidValue());
                return statement.executeUpdate();
            } catch (SQLException e) {
                throw TeamRepositoryExceptionHelper.wrapException(e);
            }
        }

        private String getSqlUpdateVTableCurrentFlagAllRows(Table versionTable) {
            String columnItemId = versionTable.getColumnName(COLUMN_ITEM_ID);
            String columnConfigId = versionTable.getColumnName(COLUMN_CONFIG_ID);
            String columnIsCurrent = versionTable.getColumnName(COLUMN_IS_CURRENT);
            String tableName = versionTable.getQualifiedName();
            String sql = String.format("UPDATE %s SET %s = 1 WHERE %s = ? AND %s = ?", tableName, columnIsCurrent, columnItemId, columnConfigId);
            return sql;
        }

        /**
         * Holder for one version row. Each reader fills only the fields its query selects, so the
         * others keep Java defaults (null or 0).
         */
        public static class RowData {
                public String itemId;
                public String stateId;
                public String configId;
                public String prevConfigId;
                public int    isCurrent;
                public Timestamp created;
        }

}
