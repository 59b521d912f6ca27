/*
 * Stages a list of short string values in a per-connection declared global temporary table, so
 * that a query can select them by a generated list id instead of carrying a long "in" list.
 * createTempTable declares the table once per connection and records the outcome in a weak,
 * synchronized map keyed by connection. fillTempTable requires that record to be TRUE, clears
 * read-only and auto-commit, batch-inserts every value under a fresh list id, and returns an
 * instance bound to that connection and id. Callers build a subquery from
 * getSelectUpToFilterOperator and getListIdValue, and deleteList removes that list's rows.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstraction for creating and using temporary table for long lists of UUIDs
 * instead of huge "in" lists. This can significantly speed up access to the
 * datbase. This can be disabled by setting the disabled field to true or
 * overriding the canUseTableTable method on the database provider.
 */
public class UUIDListTempTable implements IDataAccessConstants {
    static final String FAILED_READ_ONLY_MSG = Messages.getServerString("UUIDListTempTable.failedRestoreReadOnly"); //$NON-NLS-1$
    static final String FAILDED_AUTOCOMMIT_MSG = Messages.getServerString("UUIDListTempTable.failedRestoreAutoCommit"); //$NON-NLS-1$
    public static Log logger = LogFactory.getLog(UUIDListTempTable.class);
    /**
     * While this is true, isOkToUseTempTable returns false without asking the database provider,
     * so createTempTable and shouldUseTempTable both return false and fillTempTable returns null.
     */
    private static boolean DISABLED = true;

    /**
     * Weak keys let an unreferenced connection drop out of the map, and the synchronized wrapper
     * lets concurrent callers share it.
     */
    private static Map<Connection, Boolean> createdTempTable = Collections
            .synchronizedMap(new WeakHashMap<Connection, Boolean>());

    private final Connection conn;
    private final UUID listId;

    public UUIDListTempTable(Connection conn, UUID listId, boolean wasReadOnly, boolean wasAutoCommit) {
        this.conn = conn;
        this.listId = listId;
    }

    public static boolean isOkToUseTempTable() {
        if (DISABLED) {
            return false;
        }
        return RepositoryDatabase.getCurrentDatabase().getDbProvider().canUseTableTable();
    }

    public static boolean createTempTable(Connection conn) throws SQLException {
        if (!UUIDListTempTable.isOkToUseTempTable()) {
            return false;
        }
        // TRUE means the table is already declared on this connection. FALSE means an earlier
        // attempt failed or is still running, and it is not retried.
        Boolean didIt = createdTempTable.get(conn);
        if (didIt != null) {
            return didIt.booleanValue();
        }
        // The entry is set to FALSE before the DDL runs, so if executeUpdate throws, later calls
        // see FALSE and do not declare the table again.
        createdTempTable.put(conn, Boolean.FALSE);
        Statement ddlStmt = conn.createStatement();
        try {
            ddlStmt.executeUpdate(
                    "declare global temporary table SESSION.UUID_LIST_TEMP_TABLE (XYZ_UUID_LIST_ID char(23) not null, XYZ_UUID_VALUE char(23) not null) on commit delete rows not logged on rollback delete rows"); //$NON-NLS-1$
            // Nulling the reference after a normal close leaves the finally block to close the
            // statement only after an exception. A failure in that close is logged, so it does not
            // replace the original exception.
            ddlStmt.close();
            ddlStmt = null;
        } finally {
            if (ddlStmt != null) {
                try {
                    ddlStmt.close();
                    ddlStmt = null;
                } catch (SQLException e) {
                    logger.error(e);
                }
            }
        }
        createdTempTable.put(conn, Boolean.TRUE);
        return true;
    }

    /**
     * Returns true only for a TRUE entry; an absent entry and a FALSE entry both give false.
     */
    public static boolean didCreateTempTable(Connection conn) {
        Boolean didIt = createdTempTable.get(conn);
        if (didIt == null) {
            return false;
        }
        if (didIt.booleanValue()) {
            return true;
        }
        return false;
    }

    /**
     * The feature must be enabled and there must be at least two parameters, each a non-null
     * String of at most 23 characters to fit the char(23) column. For example, {"a","b"} passes,
     * while {"a"}, {"a",null} or a 24-character string fails.
     */
    public static boolean shouldUseTempTable(Object[] parameters) {
        if (!isOkToUseTempTable()) {
            return false;
        }
        if (parameters == null) {
            return false;
        }
        if (parameters.length < 2) {
            return false;
        }
        String s;
        for (int i = 0; i < parameters.length; i++) {
            Object param = parameters[i];
            if (param == null) {
                return false;
            }
            if (!(param instanceof String)) {
                return false;
            }
            s = (String) param;
            if (s.length() > 23) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null when conn is null, the parameters are unsuitable, the table was not declared on
     * this connection, or the connection is closed.
     */
    public static UUIDListTempTable fillTempTable(Connection conn, Object[] parameters) throws InternalRepositoryException {
        if (conn == null) {
            return null;
        }
        if (!shouldUseTempTable(parameters)) {
            return null;
        }
        if (!didCreateTempTable(conn)) {
            return null;
        }
        boolean wasReadOnly = false;
        boolean wasAutoCommit = false;
        boolean success = false;
        try {
            if (conn.isClosed()) {
                return null;
            }
            wasReadOnly = conn.isReadOnly();
            // The inserts need a writable connection.
            if (wasReadOnly) {
                conn.setReadOnly(false);
            }
            wasAutoCommit = conn.getAutoCommit();
            // Auto-commit is turned off because the table deletes its rows on commit; each
            // auto-committed insert would clear the list it had just added.
            if (wasAutoCommit) {
                conn.setAutoCommit(false);
            }
            // A fresh id keeps this list's rows apart from other lists held in the same session
            // table.
            final UUID listId = UUID.generate();
            final String listIdValue = listId.getUuidValue();
            BatchUpdate bu = new BatchUpdate() {
                @Override
                public void setParams(PreparedStatement ps, Object arg, int index) throws SQLException {
                    ps.setString(1, listIdValue);
                    ps.setString(2, (String) arg);
                }

                @Override
                public boolean resultMustBe1() {
                    return true;
                }
            };
            bu.execute(conn, "Insert Into SESSION.UUID_LIST_TEMP_TABLE (XYZ_UUID_LIST_ID, XYZ_UUID_VALUE) values (?, ?)", //$NON-NLS-1$
                    parameters);
            UUIDListTempTable result = new UUIDListTempTable(conn, listId, wasReadOnly, wasAutoCommit);
            success = true;
            return result;
        } catch (SQLException ex) {
            throw TeamRepositoryExceptionHelper.wrapInternalException(ex);
        } finally {
            // The original read-only and auto-commit settings are restored only on failure,
            // including a wrapped SQLException. On success they stay changed, so the inserted rows
            // remain until the next commit.
            if (!success) {
                if (wasReadOnly) {
                    try {
                        conn.setReadOnly(true);
                    } catch (SQLException ex) {
                        logger.warn(FAILED_READ_ONLY_MSG, ex);
                    }
                }
                if (wasAutoCommit) {
                    try {
                        conn.setAutoCommit(true);
                    } catch (SQLException ex) {
                        logger.warn(FAILDED_AUTOCOMMIT_MSG, ex);
                    }
                }
            }
        }
    }

    /**
     * The string stops after the list-id column, so the caller supplies the comparison against the
     * list id.
     */
    public String getSelectUpToFilterOperator() {
        return "Select XYZ_UUID_VALUE From SESSION.UUID_LIST_TEMP_TABLE Where XYZ_UUID_LIST_ID "; //$NON-NLS-1$
    }

    public String getListIdValue() {
        return listId.getUuidValue();
    }

    /**
     * Deletes only the rows under this list id and returns how many were removed; the count is
     * zero if a commit has already cleared them.
     */
    public int deleteList() throws SQLException {
        PreparedStatement stmt = conn.prepareStatement("Delete From SESSION.UUID_LIST_TEMP_TABLE Where XYZ_UUID_LIST_ID = ?"); //$NON-NLS-1$
        try {
            stmt.setString(1, listId.getUuidValue());
            int rowCount = stmt.executeUpdate();
            stmt.close();
            stmt = null;
            return rowCount;
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                    stmt = null;
                } catch (SQLException e) {
                    logger.error(e);
                }
            }
        }
    }

}
