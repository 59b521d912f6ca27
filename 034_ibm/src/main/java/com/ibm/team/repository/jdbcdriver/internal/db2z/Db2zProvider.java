/*
 * Adapts the DB2 provider it extends to DB2 for z/OS, where a configured database name (read on
 * each call from db.db2.dsn.dbname) takes the place of schema creation and tablespaces. The
 * existence, encoding and buffer-pool checks all query the SYSIBM catalog tables with that name as
 * a filter. Statistics collection looks up each table's tablespace and any LOB tablespaces, then
 * runs RUNSTATS through the SYSPROC.DSNUTILS stored procedure. Several base hooks are turned into
 * no-ops or constant answers, and VALUES tables are written as UNIONs of single-row SELECTs from
 * sysibm.sysdummy1. Transactions are committed explicitly: after the base initialization, and
 * before statistics are collected.
 */
package com.ibm.team.repository.jdbcdriver.internal.db2z;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.jdbcdriver.internal.db2.Db2Provider;
import com.ibm.team.repository.service.db.provider.BasicJDBCLocation;
import com.ibm.team.repository.service.db.provider.IColumn;
import com.ibm.team.repository.service.db.provider.IJDBCLocation;
import com.ibm.team.repository.service.db.provider.IPrimaryKey;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.db.provider.ITable;
import com.ibm.team.lpa.common.util.JazzStringBuilder;
import com.ibm.team.repository.service.internal.query.crud.util.SymbolLookup;
import com.ibm.team.repository.service.internal.schemagen.IndexDescriptor;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The goal of this provider is to mimic the DB2 database provider in behavior.
 */

public class Db2zProvider extends Db2Provider
{
    /**
     * Message key bound with the buffer pool name when validateDatabasePageSize rejects a pool
     * whose name matches neither the tolerated nor the allowed prefixes.
     */
    private static final String NLS_ERROR_BUFFERPPOL_PAGESIZE = "Db2zProvider.ErrorWithBufferPoolPageSize"; //$NON-NLS-1$

    // Must create a 16k or 32k buffer pool in sysplex
    private static final String NLS_ERROR_VALIDATING_PAGE_SIZE = "Db2zProvider.ErrorValidatingPageSize"; //$NON-NLS-1$

    /**
     * Message key for the warning logged when the commit after base initialization fails; that
     * failure is not rethrown.
     */
    private static final String NLS_ERROR_FAILED_TO_COMMIT = "Db2zProvider.FailedToCommit"; //$NON-NLS-1$

    /**
     * Message key, bound with the qualified table name, that is logged as an error when SYSTABLES
     * has no tablespace row for a table.
     */
    private static final String NLS_ERROR_FAILED_TO_FIND_TABLESPACE = "Db2zProvider.FailedToFindTablespace"; //$NON-NLS-1$

    /**
     * Message key, bound with the table and column names, that is logged only as a warning when no
     * LOB tablespace is found for a LOB column.
     */
    private static final String NLS_ERROR_FAILED_TO_FIND_LOB_TABLESPACE = "Db2zProvider.FailedToFindLobTablespace"; //$NON-NLS-1$

    /**
     * Message key, bound with the schema name, that is logged when any SQLException ends
     * statistics collection.
     */
    private static final String NLS_ERROR_STATISTIC_COLLECTION_FAILED = "Db2zProvider.StatisticCollectionFailed"; //$NON-NLS-1$

    /**
     * Message key bound with the encoding scheme that was found and the required one.
     */
    private static final String NLS_ERROR_WRONG_CODE_PAGE = "Db2zProvider.CodePageIsWrong"; //$NON-NLS-1$

    /**
     * Message key used when an SQLException stops the encoding scheme from being read.
     */
    private static final String NLS_ERROR__CODE_PAGE_NOT_DETECTED = "Db2zProvider.CodePageCouldNotBeDetected"; //$NON-NLS-1$

    /**
     * Message key bound with the major and minor versions that the strict version check rejected.
     */
    private static final String NLS_ERROR_DB_VERSION_INCORRECT = "Db2zProvider.DBVersionIncorrect"; //$NON-NLS-1$

    private static final String NLS_ERROR_FAILED_TO_CHECK_SCHEMA = "Db2zProvider.FailedToCheckSchema"; //$NON-NLS-1$

    /**
     * Message key bound with the schema name and the configured database name when an existing
     * table's creator is not found in that database.
     */
    private static final String NLS_ERROR_SCHEMA_AND_DATABASE_NAME_DONT_MATCH = "Db2zProvider.SchemaAndDatabaseNameDontMatch"; //$NON-NLS-1$
    
    /**
     * Message key for the warning issued for a tolerated 8k buffer pool.
     */
    private static final String NLS_WARNING_PAGE_SIZE_LOWER_16K = "DB2zProvider.DbPageSize16KWarn"; //$NON-NLS-1$
    
    /**
     * Message key bound with the database name when SYSIBM.SYSDATABASE has no row for it.
     */
    private static final String NLS_ERROR_DB_DOES_NOT_EXISTS = "DB2zProvider.DbDoesNotExist"; //$NON-NLS-1$

    /**
     * Configuration key whose value is the z/OS database name; every catalog query here filters on
     * it, and it also forms the qualifier of RUNSTATS tablespace names.
     */
    private static final String CONFIG_PROPERTY_DB_DB2_DSN_DBNAME = "db.db2.dsn.dbname";//$NON-NLS-1$

    /**
     * Parsing template for location strings: positional segments ${0}, ${1} and ${2} surround the
     * ${address} and ${password} fields.
     */
    private static final String PARSE_STRING_TEMPLATE = "${0}//${address}/${1}password=${password};${2}";//$NON-NLS-1$

    /**
     * Passed as the JDBC string template argument when a location is built in
     * createLocationFromUrl.
     */
    private static final String JDBC_STRING_TEMPLATE = null;

    /**
     * Unique-location template made of the address and a dB2zSchemaName placeholder; ICLocation
     * offers a matching getter that returns the configured database name.
     */
    private static final String UNIQUE_STRING_TEMPLATE = "db2z:/${address}/${dB2zSchemaName}";//$NON-NLS-1$

    /**
     * Same shape as the parsing template, except that it adds the dB2zSchemaName segment and
     * writes xxxxx in place of the password.
     */
    private static final String MASKED_STRING_TEMPLATE = "${0}//${address}/${dB2zSchemaName}/${1}password=xxxxx;${2}";//$NON-NLS-1$

    /**
     * Compared without regard to case against ENCODING_SCHEME in assertUTF8Encoding; any other
     * value, or null, fails the check.
     */
    private static final String REQUIRED_CODEPAGE = "U";//$NON-NLS-1$

    /**
     * Opening of the statement built by createInputArgTempTableStatement; PRESERVE_ROWS closes it.
     */
    private static final String DECLARE_TEMP_TABLE = "DECLARE GLOBAL TEMPORARY TABLE ";//$NON-NLS-1$

    /**
     * With ON COMMIT PRESERVE ROWS, the declared temporary table keeps its rows across commits
     * instead of being emptied.
     */
    private static final String PRESERVE_ROWS = " ON COMMIT PRESERVE ROWS";//$NON-NLS-1$

    /**
     * Space-separated pairs, each an ISO 639 language code followed by a UCA400R1 collation name;
     * the UNKNOWN entry maps to the same name as EN. defaultISO639LanguageToCollationNames wraps
     * this table.
     */
    public final static String ISO639_LANGUAGE_TO_DB2_ZOS_UCA4_NAMES = 
        "UNKNOWN UCA400R1_LEN AF UCA400R1_LAF AM UCA400R1_LAM AR UCA400R1_LAR BE UCA400R1_LBE BG UCA400R1_LBG BN UCA400R1_LBN CA UCA400R1_LCA CS UCA400R1_LCS DA UCA400R1_LDA DE UCA400R1_LDE EL UCA400R1_LEL EN UCA400R1_LEN EO UCA400R1_LEO ES UCA400R1_LES ET UCA400R1_LET EU UCA400R1_LEU FA UCA400R1_LFA FI UCA400R1_LFI FO UCA400R1_LFO FR UCA400R1_LFR GA UCA400R1_LGA GL UCA400R1_LGL GU UCA400R1_LGU GV UCA400R1_LGV HE UCA400R1_LHE HI UCA400R1_LHI HR UCA400R1_LHR HU UCA400R1_LHU HY UCA400R1_LHY ID UCA400R1_LID IS UCA400R1_LIS IT UCA400R1_LIT IW UCA400R1_LIW JA UCA400R1_LJA KL UCA400R1_LKL KN UCA400R1_LKN KO UCA400R1_LKO KW UCA400R1_LKW LT UCA400R1_LLT LV UCA400R1_LLV MK UCA400R1_LMK MR UCA400R1_LMR MT UCA400R1_LMT NB UCA400R1_LNB NL UCA400R1_LNL NN UCA400R1_LNN OM UCA400R1_LOM PL UCA400R1_LPL PT UCA400R1_LPT RO UCA400R1_LRO RU UCA400R1_LRU SH UCA400R1_LSH SK UCA400R1_LSK SL UCA400R1_LSL SO UCA400R1_LSO SQ UCA400R1_LSQ SR UCA400R1_LSR SV UCA400R1_LSV SW UCA400R1_LSW TA UCA400R1_LTA TE UCA400R1_LTE TH UCA400R1_LTH TI UCA400R1_LTI TR UCA400R1_LTR UK UCA400R1_LUK VI UCA400R1_LVI ZH UCA400R1_LZH";//$NON-NLS-1$

    /**
     * Same pairing using UCA410 collation names, with one added K1 entry between KO and KW.
     */
    public final static String ISO639_LANGUAGE_TO_DB2_ZOS_UCA4_1_NAMES = "UNKNOWN UCA410_LEN AF UCA410_LAF AM UCA410_LAM AR UCA410_LAR BE UCA410_LBE BG UCA410_LBG BN UCA410_LBN CA UCA410_LCA CS UCA410_LCS DA UCA410_LDA DE UCA410_LDE EL UCA410_LEL EN UCA410_LEN EO UCA410_LEO ES UCA410_LES ET UCA410_LET EU UCA410_LEU FA UCA410_LFA FI UCA410_LFI FO UCA410_LFO FR UCA410_LFR GA UCA410_LGA GL UCA410_LGL GU UCA410_LGU GV UCA410_LGV HE UCA410_LHE HI UCA410_LHI HR UCA410_LHR HU UCA410_LHU HY UCA410_LHY ID UCA410_LID IS UCA410_LIS IT UCA410_LIT IW UCA410_LIW JA UCA410_LJA KL UCA410_LKL KN UCA410_LKN KO UCA410_LKO K1 UCA410_LK1 KW UCA410_LKW LT UCA410_LLT LV UCA410_LLV MK UCA410_LMK MR UCA410_LMR MT UCA410_LMT NB UCA410_LNB NL UCA410_LNL NN UCA410_LNN OM UCA410_LOM PL UCA410_LPL PT UCA410_LPT RO UCA410_LRO RU UCA410_LRU SH UCA410_LSH SK UCA410_LSK SL UCA410_LSL SO UCA410_LSO SQ UCA410_LSQ SR UCA410_LSR SV UCA410_LSV SW UCA410_LSW TA UCA410_LTA TE UCA410_LTE TH UCA410_LTH TI UCA410_LTI TR UCA410_LTR UK UCA410_LUK VI UCA410_LVI ZH UCA410_LZH";//$NON-NLS-1$

    /**
     * the name of the system property holding the DB2z jdbc driver path
     */
    private static final String DB2Z_JDBC_PROPERTY_NAME = "DB2Z_JDBC"; //$NON-NLS-1$
    
    /**
     * Padded with a space on each side so it can be appended directly after FROM; sysibm.sysdummy1
     * is DB2's one-row catalog table, so each generated SELECT yields exactly one row.
     */
    private static final String SYSDUMMY1 = " sysibm.sysdummy1 ";//$NON-NLS-1$

    /**
     * Returns an empty list, so no CREATE SCHEMA statement is ever issued for this provider.
     */
    protected List<String> generateSchemaCreateStatements(final ISchema schema)
    {
        // Schema creation is dependent on the database so this is actually taken care of as a result of a connection
        // connecting to the database as specified by the schema name.
        return Collections.emptyList();
    }

    /**
     * Returns null instead of a DROP statement; the provider never produces schema drop SQL.
     */
    protected String getDropSchemaStatement(final String name) throws SQLException
    {
        // Schemas do not have a lifetime mapped to the database - instead table lifetimes
        // can map to it.
        return null;
    }

    /**
     * Runs the database check only when the base check finds the table; a missing table returns
     * false with no catalog query.
     */
    @Override
    public boolean doesTableExist(ITable table, Connection connection) throws TeamRepositoryException {
        boolean result = super.doesTableExist(table, connection);
        if(result) {
            // A table that exists but is not recorded under the configured database turns into an
            // error, so a schema that lives in another database is never used silently.
            if(!doesSchemaBelongToDatabase(table.getSchema().getName(), connection)) {
                String message = NLS.bind(Messages.getString(NLS_ERROR_SCHEMA_AND_DATABASE_NAME_DONT_MATCH), table.getSchema().getName(), new Object[] {getDBName()});
                logger.error(message);
                throw new TeamRepositoryException(message);
            }
        }
        return result;
    }

    /**
     * True as soon as SYSTABLES has any row whose creator is the schema and whose DBNAME is the
     * configured database; no row gives false, and an SQLException is wrapped in a
     * TeamRepositoryException.
     */
    private boolean doesSchemaBelongToDatabase(String schema, Connection connection) throws TeamRepositoryException {
        String query = "Select DBNAME from SYSIBM.SYSTABLES where (CREATOR = ? AND DBNAME = ?)";//$NON-NLS-1$
        try {
            PreparedStatement statement = connection.prepareStatement(query);
            try {
                statement.setString(1, schema);
                statement.setString(2, getDBName());
                ResultSet set = statement.executeQuery();
                if(set.next()) {
                    return true;
                }
            } finally {
                // Closing the statement in finally also covers the early return on a match.
                statement.close();
            }

        } catch (SQLException e) {
            String message = Messages.getString(NLS_ERROR_FAILED_TO_CHECK_SCHEMA);
            throw new TeamRepositoryException(message, e);
        }
        return false;
    }

    private String getDBName() {
        // Read fresh from configuration on every call, so each method here sees the current value.
        String dbName = getStringConfigProperty(CONFIG_PROPERTY_DB_DB2_DSN_DBNAME);
        return dbName;
    }

    /**
     * Returns a DATABASE clause instead of a tablespace name; for example, with dbname JAZZDB the
     * result is "DATABASE JAZZDB".
     */
    protected String getTablespaceForTable(final ITable table)
    {
        // DATABASEs correspond to tablespaces in db2z/os.
        return String.format("DATABASE %s", getDBName());//$NON-NLS-1$
    }

    /**
     * Adds a unique index over the key's columns to the base statements. For key PK_T over columns
     * A and B in schema S, the added statement is "CREATE UNIQUE INDEX
     * S.PK_T_CUSTOM_PRIMARY_KEY_INDEX ON <qualified table>(A, B)".
     */
    @Override
    protected List<String> generateStatements(final IPrimaryKey key)
    {
        // The list from the base class must be modifiable, because add(0, ...) below inserts into
        // it.
        List<String> statements = super.generateStatements(key);
        // Additionally create a unique index over the primary key columns.

        final String indexString = key.getName() + "_CUSTOM_PRIMARY_KEY_INDEX";//$NON-NLS-1$

        final String qualifiedTableName = getQualifiedName(key.getTable());
        // The index name is qualified with the schema name, while the table takes its full
        // qualified name.
        final String schemaName = getSchemaName(key.getTable().getSchema());

        final List<? extends IColumn> columns = key.getColumns();
        // Ten characters per column is only the buffer's starting capacity; it grows as needed.
        StringBuffer columnList = new StringBuffer(10 * columns.size());
        for (int i = 0; i < columns.size(); i++)
        {
            // A separator is written before each column except the first, so there is no trailing
            // comma; one column gives "(A)".
            if (i != 0)
            {
                columnList.append(", ");//$NON-NLS-1$
            }

            columnList.append(columns.get(i).getName());
        }
        final String indexStatement = new StringBuilder("CREATE UNIQUE INDEX ").append(schemaName).append(".").append(indexString).append(" ON ").append(qualifiedTableName).append('(').append(columnList).append(')').toString(); //$NON-NLS-1$ //$NON-NLS-2$

        // Inserting at position 0 places the unique index first, ahead of every statement the base
        // class generated.
        statements.add(0, indexStatement);
        return statements;
    }

    /**
     * Commits right after the base preparation; a failed commit is only logged as a warning, so
     * initialization carries on.
     */
    @Override
    public void prepareDbForInitialization(Connection connection) throws TeamRepositoryException
    {
        // Commit explicitly after the base preparation.
        super.prepareDbForInitialization(connection);
        try
        {
            connection.commit();
        }
        catch (SQLException s)
        {
            logger.warn(Messages.getString(NLS_ERROR_FAILED_TO_COMMIT), s);
        }
    }

    protected boolean shouldCreateNewDataTablespace(final Connection txConnection) 
    throws TeamRepositoryException 
    {
        // Always false, so no new data tablespace is created.
        return false;
    }

    /**
     * Empty: database configuration parameters are never updated here.
     */
    protected void updateDatabaseConfig(final Connection connection, final String configDbParam, final int size) 
    throws SQLException
    {
    }

    protected boolean supportsDeadlockMonitor(final Connection c) 
    {
        // Deadlock monitoring is always reported as unsupported.
        return false;
    }

    @Override
    protected boolean supportsTempTablespaces() 
    {
        // Temporary tablespaces are always reported as unsupported.
        return false;
    }

    /**
     * Runs RUNSTATS on the given tablespace through the SYSPROC.DSNUTILS stored procedure.
     */
    private void runRunstatsProcedure(final Connection connection, final String tablespaceName, final String parameters) throws SQLException{

        final String empty = "";//$NON-NLS-1$
        // Forty-one parameter markers. Parameter 1 is the utility id JAZZRUNSTAT, 2 is empty, 3 is
        // the RUNSTATS statement, 4 is 0 and 5 is the utility name. Parameters 6 to 41 form twelve
        // triples of empty string, empty string and 0.
        String statementString = "CALL SYSPROC.DSNUTILS(?, ?," + //$NON-NLS-1$
                "?, ?, ?," + //$NON-NLS-1$
                "?, ?, ?, ?, ?, " + //$NON-NLS-1$
                "?, ?, ?, ?, ?, " + //$NON-NLS-1$
                "?, ?, ?, ?, ?, " + //$NON-NLS-1$
                "?, ?, ?, ?, ?, " + //$NON-NLS-1$
                "?, ?, ?, ?, ?, " + //$NON-NLS-1$
                "?, ?, ?, ?, ?, " + //$NON-NLS-1$
                "?, ?, ?, ?, ?, " + //$NON-NLS-1$
                "? )"; //$NON-NLS-1$
        CallableStatement cstmt = connection.prepareCall(statementString);

        cstmt.setString(1, "JAZZRUNSTAT");//$NON-NLS-1$
        cstmt.setString(2, empty);
        // For tablespace JAZZDB.TS1 and parameters " TABLE(ALL)" this gives "RUNSTATS TABLESPACE
        // JAZZDB.TS1  TABLE(ALL)"; the leading space in the parameter produces the double space.
        String command = String.format("RUNSTATS TABLESPACE %s %s", tablespaceName, parameters);//$NON-NLS-1$
        cstmt.setString(3, command);
        cstmt.setInt(4, 0);
        cstmt.setString(5, "RUNSTATS TABLESPACE");//$NON-NLS-1$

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

        try{
            // The result set is never read; the statement is closed in finally whether or not the
            // call fails, and SQLExceptions reach the caller.
            cstmt.executeQuery();
        }finally{
            cstmt.close();
        }
    }

    /**
     * Returns the TSNAME of the first SYSTABLES row matching table name, creator and configured
     * database. With no match it logs an error and returns null, and collectStatistics then skips
     * that table.
     */
    private String getTablespaceName(
            final Connection connection, 
            final ISchema schema, 
            final ITable table) 
    throws SQLException
    {
        // We need to know which table space this belongs to..
        String query = "Select TSNAME from SYSIBM.SYSTABLES where (NAME=? and CREATOR=? and DBNAME=?)";//$NON-NLS-1$
        PreparedStatement statement = connection.prepareStatement(query);
        try{
            statement.setString(1, table.getName());
            statement.setString(2, schema.getName());
            statement.setString(3, getDBName());
            ResultSet set = statement.executeQuery();
            if(set.next()){
                return set.getString(1);
            }
            final String message = NLS.bind(Messages.getString(NLS_ERROR_FAILED_TO_FIND_TABLESPACE), getQualifiedName(table));
            logger.error(message);
        }finally{
            statement.close();
        }
        return null;
    }

    /**
     * The inner query finds the auxiliary table that SYSAUXRELS records for this owner, table and
     * column, and the outer query returns that table's TSNAME. With no row it only warns and
     * returns null, so that column's LOB statistics are skipped.
     */
    private String getLOBTablespaceName(
            final Connection connection, 
            final ISchema schema, 
            final ITable table, 
            final IColumn column) 
    throws SQLException
    {
        // We need to know which table space this belongs to..
        String query = "Select TSNAME from SYSIBM.SYSTABLES where NAME=(SELECT AUXTBNAME from SYSIBM.SYSAUXRELS where (TBOWNER = ? and TBNAME=? and COLNAME=?))";//$NON-NLS-1$
        PreparedStatement statement = connection.prepareStatement(query);
        try{
            statement.setString(1, schema.getName());
            statement.setString(2, table.getName());
            statement.setString(3, column.getName());
            ResultSet set = statement.executeQuery();
            if(set.next()){
                return set.getString(1);
            }
            final String message = NLS.bind(Messages.getString(NLS_ERROR_FAILED_TO_FIND_LOB_TABLESPACE), getQualifiedName(table), column.getName());
            logger.warn(message);
        }finally{
            statement.close();
        }
        return null;
    }

    /**
     * Runs RUNSTATS TABLE(ALL) and then INDEX(ALL) on each table's tablespace, and RUNSTATS INDEX
     * on the LOB tablespace of every LOB-typed column. The first SQLException ends the whole loop,
     * so later tables get no statistics; it is logged and not rethrown.
     */
    public void collectStatistics(final ISchema schema, final Connection connection) 
    {
        final String tableAllParam = " TABLE(ALL)";
        final String indexAllParam = " INDEX(ALL)";
        final String indexParam = "INDEX";

        try{
            /*
             * End any current transaction before running the RUNSTATS stored procedure.
             */
            connection.commit();

            // For each table, run RUNSTATS on the tablespace.
            for(ITable table : schema.getTables()){
                final String tablespaceName = getTablespaceName(connection, schema, table);
                if(tablespaceName != null){
                    // The tablespace is qualified with the database name; database JAZZDB and
                    // tablespace TS1 give "JAZZDB.TS1".
                    String qualifiedTablespaceName = new StringBuilder(String.valueOf(getDBName())).append('.').append(tablespaceName).toString();//$NON-NLS-1$
                    runRunstatsProcedure(
                            connection, 
                            qualifiedTablespaceName, 
                            tableAllParam);
                    // run indexes too
                    runRunstatsProcedure(
                            connection, 
                            qualifiedTablespaceName, 
                            indexAllParam);

                    for(IColumn column : table.getColumns()){
                        // The type is upper-cased and checked for containing LOB, so types such as
                        // BLOB or clob both count.
                        if(column.getDbType().toUpperCase().contains("LOB")){//$NON-NLS-1$
                            String lobTableSpaceName = getLOBTablespaceName(connection, schema, table, column);
                            if(lobTableSpaceName != null){
                                String qualifiedLobTablespaceName = new StringBuilder(String.valueOf(getDBName())).append('.').append(lobTableSpaceName).toString();//$NON-NLS-1$
                                runRunstatsProcedure(
                                        connection, 
                                        qualifiedLobTablespaceName, 
                                        indexParam);
                            }
                        }
                    }
                }
            }
        }catch(SQLException e){
            final String message = NLS.bind(Messages.getString(NLS_ERROR_STATISTIC_COLLECTION_FAILED), schema.getName());
            logger.error(message, e);
        }
    }

    /**
     * Never rejects a driver; it only logs the driver version at debug level.
     */
    @Override
    protected void assertRequiredJDBCDriverVersion(final Connection c) 
    throws TeamRepositoryException, SQLException 
    {
        // The driver version is not checked, only logged for diagnosis.
        logDebugJDBCDriverVersionMessage(c);
    }

    /**
     * Delegates with strict set to false, so this override never rejects a database version.
     */
    @Override
    public void assertRequiredVersion(final Connection connection) 
    throws TeamRepositoryException, SQLException
    {
        // The version is only checked in strict mode.
        assertRequiredVersion(connection, false);
    }

    /**
     * Non-strict calls return at once. In strict mode, major version 10 passes with any minor
     * version and 9 passes only with minor 1; for example, 9.5 or 11.1 throws with both numbers in
     * the message.
     */
    public void assertRequiredVersion(
            final Connection connection, 
            final boolean strict) 
    throws TeamRepositoryException, SQLException
    {
        if(!strict){
            return;
        }
        final DatabaseMetaData metaData = connection.getMetaData();
        final int majorVersion = metaData.getDatabaseMajorVersion();
        if (majorVersion == 10)
            return;

        // The minor version is read only after the major version fails to be 10.
        final int minorVersion = metaData.getDatabaseMinorVersion();
        if (majorVersion == 9 && minorVersion == 1)
            return;

        String pattern = Messages.getString(NLS_ERROR_DB_VERSION_INCORRECT);
        String message = NLS.bind(pattern, majorVersion, minorVersion);
        throw new TeamRepositoryException(message);
    }

    /**
     * Batch updates with row counts are disabled for DB2z, whose JDBC driver does not return
     * row counts for batched updates.
     */
    public boolean supportsBatchUpdatesWithRowCounts(Connection conn) throws SQLException
    {
        return false;
    }

    /**
     * Looks up ENCODING_SCHEME for the configured database. A missing row throws "does not exist",
     * and a null or non-matching value throws the wrong-code-page error. An SQLException from
     * preparing, executing or closing is kept and rethrown afterwards as "could not be detected".
     */
    @Override
    protected void assertUTF8Encoding(Connection connection) throws TeamRepositoryException
    {
        SQLException e = null;
        String codeset = null;

        try
        {
            PreparedStatement querystatement = connection.prepareStatement("SELECT ENCODING_SCHEME FROM SYSIBM.SYSDATABASE WHERE NAME = ?");//$NON-NLS-1$
            try
            {
                querystatement.setString(1, getDBName());
                ResultSet values = querystatement.executeQuery();
                try
                {
                    if (values.next())
                    {
                        codeset = values.getString(1);
                    }
                    else
                    {
                        // A TeamRepositoryException thrown here still runs both finally blocks,
                        // and it is not caught below, because only SQLException is handled there.
                        throw new TeamRepositoryException(NLS.bind(Messages.getString(NLS_ERROR_DB_DOES_NOT_EXISTS), getDBName(), new Object[0]));
                    }
                    if (codeset == null || !codeset.equalsIgnoreCase(REQUIRED_CODEPAGE))
                    {
                        throw new TeamRepositoryException(NLS.bind(Messages.getString(NLS_ERROR_WRONG_CODE_PAGE), codeset, REQUIRED_CODEPAGE));
                    }
                }
                finally
                {
                    values.close();
                }
            }
            finally
            {
                querystatement.close();
            }

        }
        catch (SQLException exp)
        {
            // The SQLException is saved and turned into a TeamRepositoryException after the try
            // block, once both close calls have run.
            e = exp;
        }

        if (e != null)
        {
            // Exception thrown from preparedStatement or resultSet or querystatement, re-throw
            String message = Messages.getString(NLS_ERROR__CODE_PAGE_NOT_DETECTED);
            throw new TeamRepositoryException(message, e);
        }

    }

    /**
     * Builds an ICLocation from the raw location string and the four templates declared at the top
     * of the class.
     */
    @Override
    protected IJDBCLocation createLocationFromUrl(final String location) 
    throws TeamRepositoryException 
    {
        return new ICLocation(
                location, 
                PARSE_STRING_TEMPLATE, 
                JDBC_STRING_TEMPLATE, 
                UNIQUE_STRING_TEMPLATE, 
                MASKED_STRING_TEMPLATE);
    }

    /**
     * Non-static inner class, so every instance is bound to an enclosing provider, whose
     * configured database name it reports.
     */
    public class ICLocation extends BasicJDBCLocation
    {
        public ICLocation(){}

        public ICLocation(
                final String locationString, 
                final String parsingTemplate, 
                final String jdbcStringTemplate,
                final String uniqueLocationTemplate, 
                final String maskedLocationTemplate) 
        throws TeamRepositoryException
        {
            super(
                    locationString, 
                    parsingTemplate, 
                    jdbcStringTemplate, 
                    uniqueLocationTemplate, 
                    maskedLocationTemplate);
        }

        public String getDB2zSchemaName()
        {
            return Db2zProvider.this.getDBName();
        }
    }

    /**
     * Empty override: no case-sensitivity check is made.
     */
    @Override
    protected void assertCaseSensitivity(Connection connection) throws TeamRepositoryException
    {
    // Case sensitivity is not checked for DB2Z
    }

    /**
     * Logs the 8k warning with the pool name and lets validation succeed.
     */
    private void logDatabaseNotUsing16KPageSize(final String bufferPoolName)
    {
        String pattern = Messages.getString(NLS_WARNING_PAGE_SIZE_LOWER_16K);
        String message = NLS.bind(pattern, bufferPoolName, new Object[0]);
        logger.warn(message);
    }

    /**
     * Find out the buffer pool which makes up this database. A 16k or 32k buffer pool is accepted, an 8k
     * buffer pool only logs a warning, and any other buffer pool is rejected.
     * 
     * @throws TeamRepositoryException
     */
    protected void validateDatabasePageSize(Connection connection) throws TeamRepositoryException
    {
        PreparedStatement querystatement = null;
        String currentBufferpool = null;
        try
        {
            // A missing database row leaves currentBufferpool null, which fails below. An
            // SQLException is wrapped, and an error while closing the statement is ignored.
            querystatement = connection.prepareStatement("SELECT BPOOL FROM SYSIBM.SYSDATABASE WHERE NAME= ?");//$NON-NLS-1$
            querystatement.setString(1, getDBName());
            ResultSet values = querystatement.executeQuery();
            try
            {
                if (values.next())
                {
                    currentBufferpool = values.getString(1);
                }

            }
            finally
            {
                values.close();
            }

        }
        catch (SQLException e)
        {
            String message = Messages.getString(NLS_ERROR_VALIDATING_PAGE_SIZE);
            throw new TeamRepositoryException(message, e);
        }
        finally
        {
            try
            {
                if (null != querystatement)
                    querystatement.close();
            }
            catch (SQLException e)
            {
            }
        }

        // Pools are matched by lower-cased prefix. "BP8K0" starts with bp8k and passes with a
        // warning; "BP16K1" and "BP32K" pass quietly; "BP0" matches neither list and is rejected.
        final String[] toleratedOnlyBufferPools = { "bp8k" };//$NON-NLS-1$
        final String[] allowedBufferPools = { "bp16k", "bp32k" }; //$NON-NLS-1$ //$NON-NLS-2$

        // No SYSDATABASE row for the configured name ends in the same validation error as a query
        // failure, but without a cause.
        if (null == currentBufferpool)
        {
            String message = Messages.getString(NLS_ERROR_VALIDATING_PAGE_SIZE);
            throw new TeamRepositoryException(message);
        }

        for (final String bpPrefix : toleratedOnlyBufferPools)
        {
            if (currentBufferpool.toLowerCase().startsWith(bpPrefix))
            {
                logDatabaseNotUsing16KPageSize(currentBufferpool);
                return;
            }
        }

        for (final String requiredBpPrefix : allowedBufferPools)
        {
            if (currentBufferpool.toLowerCase().startsWith(requiredBpPrefix))
            {
                return;
            }
        }

        String message = NLS.bind(Messages.getString(NLS_ERROR_BUFFERPPOL_PAGESIZE), currentBufferpool, new Object[0]);
        throw new TeamRepositoryException(message);
    }

    @Override
    protected String createInputArgTempTableStatement(String tableName, String columnType)
    {
        // Declares a global temporary table whose single column, INPUT_ARG_COL, has the given
        // type, ending with the preserve-rows clause.
        JazzStringBuilder b = new JazzStringBuilder();
        b.append(DECLARE_TEMP_TABLE).append(tableName).openParen().append("INPUT_ARG_COL").space().append(columnType).closeParen().append(PRESERVE_ROWS); //$NON-NLS-1$
        return b.toString();
    }

    public String[] getLockTableQueries()
    {
        // An empty array, so no table-lock statements are produced.
        return new String[0];
    }

    /**
     * Empty: reorganizing a table is a no-op here.
     */
    protected void reorgTable(IColumn column, Connection connection) throws TeamRepositoryException
    {
        // Table reorganization is not supported for DB2Z.
    }

    public String getJDBCDriverFilePath()
    {
        // Returns the DB2Z_JDBC system property; System.getProperty gives null when it is not set.
        return System.getProperty(DB2Z_JDBC_PROPERTY_NAME);
    }

    /**
     * Fills the two caller-supplied maps in place. indexMap maps a table name to index descriptors
     * keyed to index names, taken from non-primary indexes owned by schemaName on tables listed in
     * the given table-map table. keyMap maps a table name to its primary-key constraint name. An
     * existing entry for the same table is overwritten.
     */
    public void getIndexDescriptorAndKeyMapForSchema(Connection c, String schemaName, String jazzTableMapTable, String tableMapTableNameCol, String tableMapSchemaNameCol, Map<String, Map<IndexDescriptor, String>> indexMap, Map<String, String> keyMap)
    throws SQLException
    {
        // A null schema name is rejected before any SQL runs.
        if (schemaName == null)
        {
            throw new IllegalArgumentException();
        }

        StringBuilder q = new StringBuilder();
        q.append("select idx.NAME, idx.TBNAME, idx.UNIQUERULE, idxcol.COLNAME from SYSIBM.SYSINDEXES idx join SYSIBM.SYSKEYS idxcol on idx.NAME = idxcol.IXNAME and idx.CREATOR = idxcol.IXCREATOR join "); //$NON-NLS-1$
        q.append(jazzTableMapTable);
        q.append(" jtm on idx.CREATOR = jtm."); //$NON-NLS-1$
        q.append(tableMapSchemaNameCol);
        q.append(" and idx.TBNAME = jtm."); //$NON-NLS-1$
        q.append(tableMapTableNameCol);
        // The order by table, index and then column sequence is what lets the loop below group
        // rows in a single pass.
        q.append(" where idx.UNIQUERULE <> 'P' and idx.CREATOR = idx.TBCREATOR and idx.CREATOR = ? order by idx.TBNAME, idx.NAME, idxcol.COLSEQ asc"); //$NON-NLS-1$

        PreparedStatement ps = c.prepareStatement(q.toString());
        try
        {
            ps.setString(1, schemaName);

            ResultSet rs = ps.executeQuery();
            try
            {
                String curTableName = null;
                HashMap<IndexDescriptor, String> indices = null;

                String curIndexName = null;
                IndexDescriptor curIndexDescriptor = null;

                while (rs.next())
                {
                    String indName = rs.getString(1);
                    String tabName = rs.getString(2);
                    String uniqueRule = rs.getString(3);
                    boolean isUnique;
                    // U marks a unique index and D a non-unique one; any other rule value aborts
                    // with IllegalArgumentException.
                    if (uniqueRule.equals("U"))//$NON-NLS-1$
                    {
                        isUnique = true;
                    }
                    else if (uniqueRule.equals("D"))//$NON-NLS-1$
                    {
                        isUnique = false;
                    }
                    else
                    {
                        throw new IllegalArgumentException("Unknown unique rule " + uniqueRule); //$NON-NLS-1$
                    }
                    String colName = rs.getString(4);

                    // A new index name closes the previous descriptor into the current table's
                    // map. This happens before the table check, so a finished index lands in its
                    // own table's map even when the table changes on the same row.
                    if (!indName.equals(curIndexName))
                    {
                        if (curIndexName != null)
                        {
                            indices.put(curIndexDescriptor, curIndexName);
                        }

                        curIndexName = indName;
                        curIndexDescriptor = new IndexDescriptor();
                        curIndexDescriptor.setName(indName);
                        curIndexDescriptor.setUnique(isUnique);
                    }

                    // A new table name stores the previous table's map in indexMap and starts an
                    // empty map for the new table.
                    if (!tabName.equals(curTableName))
                    {
                        if (curTableName != null)
                        {
                            indexMap.put(curTableName, indices);
                        }

                        curTableName = tabName;
                        indices = new HashMap<IndexDescriptor, String>();
                    }

                    // Columns are appended in COLSEQ order. A descriptor is put into its map only
                    // after all its columns are added, so a hash key is never changed after
                    // insertion.
                    curIndexDescriptor.getColumns().add(colName);
                }

                // Flushes the last index and table. For rows (IX1,T1,U,A), (IX1,T1,U,B),
                // (IX2,T2,D,C) the result is T1 -> {IX1 unique [A,B]} and T2 -> {IX2 [C]}.
                if (curIndexName != null)
                {
                    indices.put(curIndexDescriptor, curIndexName);
                    indexMap.put(curTableName, indices);
                }

                rs.close();
                // References are set to null after each close so that the finally blocks do not
                // close them a second time.
                rs = null;

                ps.close();
                ps = null;

                /*
                 * Get the names of the primary keys
                 */
                q.setLength(0);
                q.append("select c.CONSTNAME, c.TBNAME from SYSIBM.SYSTABCONST "); //$NON-NLS-1$
                q.append("c join "); //$NON-NLS-1$
                q.append(jazzTableMapTable);
                q.append(" jtm on c.TBCREATOR = jtm."); //$NON-NLS-1$
                q.append(tableMapSchemaNameCol);
                q.append(" and c.TBNAME = jtm."); //$NON-NLS-1$
                q.append(tableMapTableNameCol);
                // TYPE 'P' limits the rows to primary-key constraints of the schema's tables that
                // appear in the table map.
                q.append(" where c.TYPE = 'P' and c.TBCREATOR = ?"); //$NON-NLS-1$

                ps = c.prepareStatement(q.toString());
                ps.setString(1, schemaName);

                rs = ps.executeQuery();
                while (rs.next())
                {
                    String pkName = rs.getString(1);
                    String tbName = rs.getString(2);
                    // Each table has at most one primary key, so each put records that table's
                    // constraint name.
                    keyMap.put(tbName, pkName);
                }

                rs.close();
                rs = null;
            }
            finally
            {
                // Reached only when an exception skipped the normal close; errors while closing
                // here are swallowed, so the original exception is the one that propagates.
                if (rs != null)
                {
                    try
                    {
                        rs.close();
                    }
                    catch (SQLException ignored)
                    {
                    }
                }
            }

            ps.close();
            ps = null;
        }
        finally
        {
            if (ps != null)
            {
                try
                {
                    ps.close();
                }
                catch (SQLException ignored)
                {
                }
            }
        }
    }

    public boolean requiresCommitToClearPendingDrop()
    {
        // Always true for this provider.
        return true;
    }

    @Override
    protected SymbolLookup defaultISO639LanguageToCollationNames()
    {
        // Uses the UCA400R1 table as the default language-to-collation lookup.
        return new SymbolLookup(ISO639_LANGUAGE_TO_DB2_ZOS_UCA4_NAMES);
    }
    
    @Override
    public boolean isRowVersioned(Connection c) throws SQLException
    {
        // Row versioning is always reported as unsupported.
        return false;
    }
    
    @Override
    public String getTrimOperator()
    {
        // STRIP is the trim function name returned for this database.
        return "STRIP";//$NON-NLS-1$
    }
    
    /*
     * db2z doesn't support the VALUES clause directly so this method works around that issue by joining
     * all the elements of the VALUES list using UNION.
     * The method consumes a "table" passed as a linear list of lists of values (each row is a linear list) and returns 
     * a SQL SELECT statement that implements the table.
     * The statement contains a list of UNION clauses, one for each row in the "table", 
     * which in turn return "rows".
     */
    @Override
    public String getValuesTableExpression(List<List<String>> values)
    {
       // Joins one single-row SELECT per row with UNION, which also removes duplicate rows. For
       // rows [x,y] and [z,w], after conversion, this gives "SELECT x, y FROM  sysibm.sysdummy1
       // UNION SELECT z, w FROM  sysibm.sysdummy1  ". An empty list returns a single space.
       int count = values.size();
       StringBuffer buffer = new StringBuffer();
       for (int i = 0; i < count; i++)
       {
          buffer.append(getIndividualValuesExpression(values.get(i)));
          // UNION goes only between rows, never after the last one.
          if(i < count - 1)
          {
             buffer.append(" ").append("UNION").append(" "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
          }
       }
       buffer.append(" "); //$NON-NLS-1$
       return buffer.toString();

    }
    
    /*
     * db2z doesn't support the VALUES clause directly so this method works around that issue.
     * The method consumes a "row" passed as a linear list of values and returns a SQL
     * SELECT statement that implements the row.
     * The returned statement is combined with the similar ones of other rows to
     * provide the same functionality provided by the VALUES clause by other databases.    
     */
    @Override
    protected String getIndividualValuesExpression(List<String> values)
    {
       // Each value passes through convertInputStringData before it is written, and the values are
       // separated by ", ". An empty list leaves nothing between SELECT and FROM.
       int count = values.size();
       StringBuffer buffer = new StringBuffer();
       buffer.append("SELECT").append(" "); //$NON-NLS-1$ //$NON-NLS-2$
       for(int i = 0; i < count; i++)
       {
          String value = values.get(i);
          String convertedValue = convertInputStringData(value);
          buffer.append(convertedValue);
          if(i < count - 1)
          {
             buffer.append(", "); //$NON-NLS-1$
          }
       }
       buffer.append(" ").append("FROM").append(" "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
       buffer.append(SYSDUMMY1);
       return buffer.toString();
    }
    
    @Override
    public String selectValuesTableExpression(List<List<String>> values)
    {
        // Returns exactly what getValuesTableExpression builds for the same rows.
        return getValuesTableExpression(values);
    }
}
