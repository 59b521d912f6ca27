/*
 * Adapts the DB2 provider to Db2 on z/OS, where tables go into a fixed tablespace inside a
 * database named by configuration, and no schema DDL is produced. Table DDL is extended so that
 * each LOB column gets its own LOB tablespace, auxiliary table and index. Each primary key gets a
 * unique index placed before the parent's statements. Two instance counters number these objects
 * across calls, so generated names depend on how many LOB columns and keys this instance has
 * already processed. Initialization drops leftover JLOBTS tablespaces after the parent's
 * preparation, and statistics collection runs RUNSTATS through the DSNUTILS stored procedure.
 */
package com.ibm.team.repository.jdbcdriver.internal.db2z;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.jdbcdriver.internal.db2.Db2Provider;
import com.ibm.team.repository.service.db.provider.IColumn;
import com.ibm.team.repository.service.db.provider.IIndex;
import com.ibm.team.repository.service.db.provider.IPrimaryKey;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.db.provider.ITable;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Db2zProvider extends Db2Provider {

    /**
     * Message key for the error raised by dropAllLobTablespaces when its query or any of its drops
     * fails.
     */
    private static final String NLS_FAILED_TO_DELETE_LOB_TABLESPACES = "Db2zProvider.FailedToDeleteLobTablespaces"; //$NON-NLS-1$

    /**
     * Configuration key for the database name; it is read again on every use rather than cached.
     */
    private static final String CONFIG_PROPERTY_DB_DB2_DSN_DBNAME = "db.db2.dsn.dbname"; //$NON-NLS-1$

    /**
     * Bufferpool key; unlike the storage group, it gets no default when unset.
     */
    private static final String CONFIG_PROPERTY_DB_DB2_DSN_BUFFERPOOL = "db.db2.dsn.bufferpool"; //$NON-NLS-1$

    private static final String CONFIG_PROPERTY_DB_DB2_DSN_STOGROUP = "db.db2.dsn.stogroup"; //$NON-NLS-1$

    /**
     * Counts LOB columns seen by generateStatements(ITable); it is only ever incremented here, so
     * JLOBTS, AUX_ and LOB_INDX suffixes keep growing across tables.
     */
    private int LOB_Counter = 0;

    /**
     * Counts primary keys seen by generateStatements(IPrimaryKey); it supplies the IND suffix and,
     * like LOB_Counter, is only incremented.
     */
    private int PK_Counter = 0;

    /**
     * Single content tablespace name, used for creation, the size query, table placement and
     * RUNSTATS.
     */
    protected String getTablespaceName() {
        return "JAZZTS"; //$NON-NLS-1$
    }

    protected List<String> generateSchemaCreateStatements(ISchema schema) {
        // No schemas on Db2z, so nothing to do
        return Collections.emptyList();
    }

    protected String getDropSchemaStatement(String aName) throws SQLException {
        // Nothing to do
        return null;
    }

    /**
     * The configured database name is spliced directly into the string literal rather than bound
     * as a parameter.
     */
    protected String getTablespacesQuery() {
        String dbName = getStringConfigProperty(CONFIG_PROPERTY_DB_DB2_DSN_DBNAME);
        return new StringBuilder("select name from sysibm.systablespace where dbname = '") //$NON-NLS-1$
                .append(dbName).append('\'').toString();
    }

    private String getDBName() {
        String dbName = getStringConfigProperty(CONFIG_PROPERTY_DB_DB2_DSN_DBNAME);
        return dbName;
    }

    private String getBufferpoolName() {
        String bufferpool = getStringConfigProperty(CONFIG_PROPERTY_DB_DB2_DSN_BUFFERPOOL);
        return bufferpool;
    }

    /**
     * Falls back to the SYSDEFLT storage group when the property is unset.
     */
    private String getStogroupName() {
        String stogroup = getStringConfigProperty(CONFIG_PROPERTY_DB_DB2_DSN_STOGROUP);
        if (stogroup == null) {
            stogroup = "SYSDEFLT"; //$NON-NLS-1$
        }
        return stogroup;
    }

    /**
     * Names are gathered into a list and the query statement is closed before any DROP runs, so no
     * result set is being read while the drops execute. Any SQLException, from the query or from a
     * drop, is wrapped with a localized message.
     */
    private void dropAllLobTablespaces(Connection connection) throws TeamRepositoryException {

        try {
            List<String> lobTablespacesToDrop = new ArrayList<String>();
            // The JLOBTS prefix matches the LOB tablespace names that generateStatements(ITable)
            // creates.
            String q = new StringBuilder("SELECT NAME FROM SYSIBM.SYSTABLESPACE WHERE DBNAME = '") //$NON-NLS-1$
                    .append(getDBName()).append("' AND NAME LIKE 'JLOBTS%'").toString(); //$NON-NLS-1$
            PreparedStatement ps = connection.prepareStatement(q);
            try {
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    lobTablespacesToDrop.add(rs.getString(1));
                }
            } finally {
                ps.close();
            }
            for (String tsToDrop : lobTablespacesToDrop) {
                executeStatement(connection, getDropTablespaceStatement(tsToDrop));
            }
        } catch (SQLException e) {
            String message = Messages.getString(NLS_FAILED_TO_DELETE_LOB_TABLESPACES);
            throw new TeamRepositoryException(message, e);
        }
    }

    /**
     * NACTIVE is the number of active pages; the query filters on the content tablespace name
     * alone.
     */
    protected String constructSQLToFindContentTablespaceSize(String dbName) {
        // number of active pages of the content tablespace
        StringBuffer findContentTablespaceSQL = new StringBuffer("select nactive from SYSIBM.SYSTABLESPACE "); //$NON-NLS-1$
        findContentTablespaceSQL.append(new StringBuilder("where name = '").append(getTablespaceName()).append('\'').toString()); //$NON-NLS-1$
        return findContentTablespaceSQL.toString();
    }

    /**
     * Every table maps to the same place, for example database D1 gives D1.JAZZTS.
     */
    protected String getTablespaceForTable(ITable table) {
        return new StringBuilder(String.valueOf(getDBName())).append('.').append(getTablespaceName())
                .toString();
    }

    /**
     * Produces, for example, DROP TABLESPACE D1.JLOBTS03.
     */
    protected String getDropTablespaceStatement(String tablespace) {
        return String.format("DROP TABLESPACE %s.%s", getDBName(), tablespace); //$NON-NLS-1$
    }

    /**
     * Bufferpool and storage group come from configuration, with the storage group defaulting as
     * in getStogroupName.
     */
    protected String getContentTablespaceCreateString() {
        return String
                .format(
                        "CREATE TABLESPACE %s IN %s BUFFERPOOL %s USING STOGROUP %s ERASE NO CLOSE NO CCSID UNICODE", //$NON-NLS-1$
                        getTablespaceName(), getDBName(), getBufferpoolName(), getStogroupName());
    }

    /** {@inheritDoc} */
    @Override
    protected List<String> generateStatements(ITable table) {
        List<String> statements = new ArrayList<String>();
        // Parent statements come first, so the base table exists before any auxiliary table that
        // stores one of its columns.
        statements.addAll(super.generateStatements(table));

        for (IColumn column : table.getColumns()) {
            // Matches any type containing LOB, such as BLOB or CLOB, in any letter case.
            if (column.getDbType().toUpperCase().contains("LOB")) { //$NON-NLS-1$
                LOB_Counter++;

                String indexString = ""; //$NON-NLS-1$
                // Pads to two digits: a counter of 3 gives "03" and 12 gives "12". From 100 upward
                // the suffix simply grows to three digits.
                if (LOB_Counter < 10) {
                    indexString = new StringBuilder(String.valueOf(indexString)).append('0').toString();
                }

                indexString = new StringBuilder(String.valueOf(indexString)).append(LOB_Counter)
                        .toString();

                // For example, JLOBTS03.
                String lobTsName = new StringBuilder("JLOBTS").append(indexString).toString(); //$NON-NLS-1$
                statements.add(String.format(
                        "CREATE LOB TABLESPACE %s IN %s USING STOGROUP %s ERASE NO BUFFERPOOL %s", //$NON-NLS-1$
                        lobTsName, getDBName(), getStogroupName(), getBufferpoolName()));
                // Creates, for example, S.AUX_03 in D1.JLOBTS03, storing the column of the
                // qualified base table. The auxiliary table takes the schema name, not the
                // database name.
                statements
                        .add(String
                                .format(
                                        "CREATE AUX TABLE %s IN %s STORES %s COLUMN %s", //$NON-NLS-1$
                                        new StringBuilder(String.valueOf(table.getSchema().getName()))
                                                .append(".AUX_").append(indexString).toString(), //$NON-NLS-1$
                                        new StringBuilder(String.valueOf(getDBName())).append('.')
                                                .append(lobTsName).toString(),
                                        getQualifiedName(table), column.getName()));

                // The index name uses the unpadded counter, so counter 3 gives LOB_INDX3 on
                // S.AUX_03.
                statements.add(String.format(
                        "CREATE INDEX %s ON %s", new StringBuilder("LOB_INDX").append(LOB_Counter) //$NON-NLS-1$
                                .toString(), new StringBuilder(String.valueOf(table.getSchema()
                                .getName())).append(".AUX_").append(indexString).toString())); //$NON-NLS-1$

            }
        }
        return statements;
    }

    /** {@inheritDoc} */
    @Override
    protected List<String> generateStatements(IPrimaryKey key) {
        // The returned list must accept insertion at position 0, because the unique index is added
        // at the front.
        List<String> statements = super.generateStatements(key);
        PK_Counter++;
        String indexString = ""; //$NON-NLS-1$
        if (PK_Counter < 10) {
            indexString = new StringBuilder(String.valueOf(indexString)).append('0').toString();
        }

        indexString = new StringBuilder(String.valueOf(indexString)).append(PK_Counter).toString();

        String qualifiedTableName = getQualifiedName(key.getTable());
        int position = qualifiedTableName.indexOf("."); //$NON-NLS-1$
        // Takes the text after the first dot: for S.TAB this yields TAB, so the index becomes
        // TAB.IND01. With no dot, indexOf returns -1 and the whole name is used.
        String schemaName = qualifiedTableName.substring(position + 1);

        List<? extends IColumn> columns = key.getColumns();

        // The capacity is only an initial size estimate of ten characters per column.
        StringBuffer columnList = new StringBuffer(10 * columns.size());
        for (int i = 0; i < columns.size(); i++) {
            if (i != 0) {
                columnList.append(", "); //$NON-NLS-1$
            }
            columnList.append(columns.get(i).getName());
        }
        // Builds, for example, CREATE UNIQUE INDEX TAB.IND01 ON S.TAB(ID, NAME), listing columns
        // in key order.
        String stmt_ind = new StringBuilder("CREATE UNIQUE INDEX ").append(schemaName) //$NON-NLS-1$
                .append(".IND").append(indexString).append(" ON ").append(qualifiedTableName) //$NON-NLS-1$ //$NON-NLS-2$
                .append('(').append(columnList).append(')').toString();
        // Inserting at index 0 makes the unique index run before the parent's key statements.
        statements.add(0, stmt_ind);
        return statements;

    }

    @Override
    public void prepareDbForInitialization(Connection connection) throws TeamRepositoryException {
        // The parent's preparation runs first; the JLOBTS drops follow only if it does not throw.
        super.prepareDbForInitialization(connection);
        dropAllLobTablespaces(connection);
    }

    /**
     * Overrides the parent so that no database configuration update is issued.
     */
    protected void updateDatabaseConfig(Connection connection, String key, int value)
            throws SQLException {
        // nothing to do on Db2z
    }

    /**
     * Reporting false tells callers that this platform has no deadlock monitor.
     */
    protected boolean supportsDeadlockMonitor(Connection connection) {
        return false;
    }

    /**
     * Reporting false tells callers not to rely on row counts from batch updates.
     */
    public boolean supportsBatchUpdatesWithRowCounts(Connection conn) throws SQLException {
        return false;
    }

    /**
     * Calls DSNUTILS with 41 parameters. Parameter 1 is the fixed identifier JAZZRUNSTAT, 3 is the
     * full utility statement and 5 is the utility name. Parameters 6 to 41 form twelve groups of
     * string, string, int, all left empty or zero. The statement is closed even when execution
     * throws, and the SQLException reaches the caller.
     */
    private void runRunstatsProcedure(Connection connection, String tablespaceName,
            String parameters) throws SQLException {
        String empty = ""; //$NON-NLS-1$
        String statementString = "CALL SYSPROC.DSNUTILS(?, ?,?, ?, ?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )"; //$NON-NLS-1$
        CallableStatement cstmt = connection.prepareCall(statementString);
        cstmt.setString(1, "JAZZRUNSTAT"); //$NON-NLS-1$
        cstmt.setString(2, empty);
        // Produces, for example, RUNSTATS TABLESPACE(D1.JAZZTS) TABLE(S.TAB).
        cstmt
                .setString(3,
                        String.format("RUNSTATS TABLESPACE(%s) %s", tablespaceName, parameters)); //$NON-NLS-1$
        cstmt.setInt(4, 0);
        cstmt.setString(5, "RUNSTATS TABLESPACE"); //$NON-NLS-1$
        cstmt.setString(6, empty);
        cstmt.setString(7, empty);
        cstmt.setInt(8, 0);
        cstmt.setString(9, empty);
        cstmt.setString(10, empty);
        cstmt.setInt(11, 0);
        cstmt.setString(12, empty);
        cstmt.setString(13, empty);
        cstmt.setInt(14, 0);
        cstmt.setString(15, empty);
        cstmt.setString(16, empty);
        cstmt.setInt(17, 0);
        cstmt.setString(18, empty);
        cstmt.setString(19, empty);
        cstmt.setInt(20, 0);
        cstmt.setString(21, empty);
        cstmt.setString(22, empty);
        cstmt.setInt(23, 0);
        cstmt.setString(24, empty);
        cstmt.setString(25, empty);
        cstmt.setInt(26, 0);
        cstmt.setString(27, empty);
        cstmt.setString(28, empty);
        cstmt.setInt(29, 0);
        cstmt.setString(30, empty);
        cstmt.setString(31, empty);
        cstmt.setInt(32, 0);
        cstmt.setString(33, empty);
        cstmt.setString(34, empty);
        cstmt.setInt(35, 0);
        cstmt.setString(36, empty);
        cstmt.setString(37, empty);
        cstmt.setInt(38, 0);
        cstmt.setString(39, empty);
        cstmt.setString(40, empty);
        cstmt.setInt(41, 0);
        try {
            cstmt.execute();
        } finally {
            cstmt.close();
        }
    }

    /**
     * Finds the auxiliary table that stores the column through SYSAUXRELS, then reads that
     * auxiliary table's tablespace from SYSTABLES. When no row matches, it logs a warning and
     * returns null, which makes collectStatistics skip that column.
     */
    private String getLOBTablespaceName(Connection connection, ISchema schema, ITable table,
            IColumn column) throws SQLException {
        String query = "Select TSNAME from SYSIBM.SYSTABLES where NAME=(SELECT AUXTBNAME from SYSIBM.SYSAUXRELS where (TBOWNER = ? and TBNAME=? and COLNAME=?))"; //$NON-NLS-1$
        PreparedStatement statement = connection.prepareStatement(query);
        try {
            statement.setString(1, schema.getName());
            statement.setString(2, table.getName());
            statement.setString(3, column.getName());
            ResultSet set = statement.executeQuery();
            if (set.next()) {
                return set.getString(1);
            }
            String message = NLS.bind(Messages.getString("Db2zProvider.FailedToFindLobTablespace"), //$NON-NLS-1$
                    new Object[] { getQualifiedName(table), column.getName() });
            logger.warn(message);
        } finally {
            statement.close();
        }
        return null;
    }

    /**
     * Runs one RUNSTATS per table, one per index and one per LOB tablespace found. The first
     * SQLException ends the whole loop, so later tables get no statistics. The failure is logged
     * as a warning plus an info entry carrying the exception, and is not rethrown.
     */
    public void collectStatistics(ISchema schema, Connection connection) {
        String qualifiedTableSpaceName = new StringBuilder(String.valueOf(getDBName())).append('.')
                .append(getTablespaceName()).toString();
        String tableParam = "TABLE(%s)"; //$NON-NLS-1$
        String indexParam = "TABLE(%s) INDEX(%s)"; //$NON-NLS-1$

        try {
            for (ITable table : schema.getTables()) {
                String tableName = getQualifiedName(table);
                String formattedTableParam = String.format(tableParam, tableName);
                // Table statistics run against the shared content tablespace, for example
                // TABLE(S.TAB).
                runRunstatsProcedure(connection, qualifiedTableSpaceName, formattedTableParam);
                for (IIndex indice : table.getIndices()) {
                    String indexName = getQualifiedName(indice);
                    String formattedIndexParam = String.format(indexParam, tableName, indexName);
                    // Each index run repeats the table, for example TABLE(S.TAB) INDEX(S.IX1).
                    runRunstatsProcedure(connection, qualifiedTableSpaceName, formattedIndexParam);
                }
                for (IColumn column : table.getColumns()) {
                    if (column.getDbType().toUpperCase().contains("LOB")) { //$NON-NLS-1$
                        String lobTableSpaceName = getLOBTablespaceName(connection, schema, table,
                                column);
                        if (lobTableSpaceName != null) {
                            String qualifiedLobTablespaceName = new StringBuilder(String.valueOf(
                                    getDBName())).append('.').append(lobTableSpaceName).toString();
                            // LOB tablespaces are run with the INDEX option only, against the
                            // database-qualified LOB tablespace name.
                            String formattedIndexParam = "INDEX"; //$NON-NLS-1$
                            runRunstatsProcedure(connection, qualifiedLobTablespaceName,
                                    formattedIndexParam);
                        }
                    }
                }
            }
        } catch (SQLException e) {
            String message = NLS.bind(Messages.getString("Db2zProvider.StatisticCollectionFailed"), //$NON-NLS-1$
                    new Object[] { schema.getName() });

            logger.warn(message);
            logger.info(Messages.getString("Db2zProvider.ReasonForStatisticCreation"), e);  //$NON-NLS-1$
        }
    }

    /**
     * Overrides the parent's encoding check with a method that does nothing on this platform.
     */
    protected void assertUTF8Encoding(Connection connection) throws TeamRepositoryException{
        // Not applicable for zOS
    }
}
