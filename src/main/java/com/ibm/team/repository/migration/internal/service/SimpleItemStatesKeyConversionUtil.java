/*
 * Rewrites the KEY_UUID column of the ITEM_STATES rows of one item type to the current state UUID
 * from ITEM_CURRENTS, matching rows by item UUID. The type's database ID comes from its EClass,
 * and the database provider's name decides between a single set-based statement and a row-by-row
 * loop. All work runs on the caller's connection, so committing or rolling back is left to the
 * caller.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.emf.ecore.EClass;

public enum SimpleItemStatesKeyConversionUtil
 {
    /**
     * A single-instance enum that holds no mutable state, only SQL text and methods.
     */
    INSTANCE;

    private static final String FIX_ENTIRE_ITEM_STATES_TABLE_SQL = "merge into {REPOSITORY.ITEM_STATES S} " //$NON-NLS-1$
            + "using {REPOSITORY.ITEM_CURRENTS C} " + "on {S.ITEM_UUID}={C.ITEM_UUID} and {S.ITEM_TYPE_DBID}=? " //$NON-NLS-1$
            + "when matched then update set {S.KEY_UUID}={C.STATE_UUID} "; //$NON-NLS-1$

    private static final String FIX_ENTIRE_ITEM_STATES_TABLE_ORACLE_SQL = "update (select {S.KEY_UUID} as newval, {C.STATE_UUID} as oldval from {REPOSITORY.ITEM_STATES S} " //$NON-NLS-1$
            + "inner join {REPOSITORY.ITEM_CURRENTS C} " + "on {S.ITEM_UUID}={C.ITEM_UUID} where {S.ITEM_TYPE_DBID}=?) j set j.newval=j.oldval"; //$NON-NLS-1$

    private static final String INCREMENTAL_SELECT_ITEM_STATE_PAIR_SQL = "select {C.STATE_UUID}, {S.ITEM_UUID} from {REPOSITORY.ITEM_STATES S} " //$NON-NLS-1$
            + "join {REPOSITORY.ITEM_CURRENTS C} " + "on {S.ITEM_UUID}={C.ITEM_UUID} where {S.ITEM_TYPE_DBID}=?"; //$NON-NLS-1$

    private static final String INCREMENTAL_UPDATE_ITEM_STATE_ROW_SQL = "update {REPOSITORY.ITEM_STATES} set {KEY_UUID}=? where {KEY_UUID}=?"; //$NON-NLS-1$

    private static final String SYSTEM_PROPERTY_USE_MERGE_ON_DB2I = "com.ibm.team.repository.service.internal.rdb.DatabaseMaintenanceService.useMergeOnDb2i"; //$NON-NLS-1$

    /**
     * Resolves the type's database ID once and passes it as the only bind parameter of whichever
     * strategy the provider supports.
     */
    public void fixItemStatesTable(Connection txConnection, IDbProvider provider,
            RepositoryQueryRewriter queryRewriter, EClass eClass) throws TeamRepositoryException, SQLException {
        int dbid = ItemTypesToDBIDs.INSTANCE.getDBID(eClass);
        if (isMergeSupportedByDb(provider)) {
            fixItemStatesTableUsingMerge(txConnection, provider, queryRewriter, dbid);
        } else {
            fixItemStatesTableIncrementally(txConnection, queryRewriter, dbid);
        }
    }

    /**
     * Provider names are compared ignoring case. Derby and db2z always take the row-by-row path.
     * db2i uses MERGE only when the system property is set to true, because Boolean.getBoolean
     * returns false for an absent or other value. Every other provider uses MERGE.
     */
    public boolean isMergeSupportedByDb(IDbProvider provider) {
        // check if the database supports MERGE, if it does we can use a merge statement to fix
        // the state ID
        if ("derby".equalsIgnoreCase(provider.getName())) {
            return false;
        }

        if ("db2z".equalsIgnoreCase(provider.getName())) {
            return false;
        }

        // on db2i MERGE is only used when enabled by a system property
        if ("db2i".equalsIgnoreCase(provider.getName())) {
            return Boolean.getBoolean(SYSTEM_PROPERTY_USE_MERGE_ON_DB2I);
        }

        return true;
    }

    /**
     * If merge is supported, we can do a single query that will fix to the ITEM_STATES table.
     * 
     * Oracle uses an update of a join instead of a merge statement.
     */
    private void fixItemStatesTableUsingMerge(Connection txConnection, IDbProvider provider,
            RepositoryQueryRewriter queryRewriter, int dbid) throws SQLException {
        // Oracle gets an update of an inline join view that copies the state UUID into KEY_UUID.
        // Every other provider gets the MERGE, and SQL Server also gets a closing semicolon, which
        // it requires after a MERGE statement.
        String sql;
        if ("oracle".equalsIgnoreCase(provider.getName())) {
            sql = FIX_ENTIRE_ITEM_STATES_TABLE_ORACLE_SQL;
        } else {
            sql = FIX_ENTIRE_ITEM_STATES_TABLE_SQL;

            if ("sqlserver".equalsIgnoreCase(provider.getName())) {
                sql = sql + ';';
            }
        }

        // The braced table and column references go through the query rewriter before the
        // statement is prepared.
        sql = queryRewriter.rewriteQuery(sql);

        // The statement is closed in the finally block even when binding or execution throws.
        PreparedStatement ps = txConnection.prepareStatement(sql);
        try {
            ps.setInt(1, dbid);
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /**
     * This alternate method will use an incremental, slow approach for DB's that do not support MERGE.
     */
    private void fixItemStatesTableIncrementally(Connection txConnection,
            RepositoryQueryRewriter queryRewriter, int dbid) throws SQLException {
        // Reads each current state UUID with its item UUID for the type. For each pair, it runs an
        // update that sets KEY_UUID to the state UUID on rows whose KEY_UUID equals the item UUID,
        // one round trip per row. The nested finally blocks close the result set, then the update
        // statement, then the query statement, even when a step throws.
        String querySQL = INCREMENTAL_SELECT_ITEM_STATE_PAIR_SQL;
        String executeSQL = INCREMENTAL_UPDATE_ITEM_STATE_ROW_SQL;
        querySQL = queryRewriter.rewriteQuery(querySQL);
        executeSQL = queryRewriter.rewriteQuery(executeSQL);

        PreparedStatement queryPS = txConnection.prepareStatement(querySQL);
        try {
            PreparedStatement executePS = txConnection.prepareStatement(executeSQL);
            try {
                queryPS.setInt(1, dbid);
                ResultSet rs = queryPS.executeQuery();
                try {
                    while (rs.next()) {
                        String stateId = rs.getString(1);
                        String itemId = rs.getString(2);
                        executePS.setString(1, stateId);
                        executePS.setString(2, itemId);
                        executePS.executeUpdate();
                    }
                } finally {
                    rs.close();
                }
            } finally {
                executePS.close();
            }
        } finally {
            queryPS.close();
        }
    }
}
