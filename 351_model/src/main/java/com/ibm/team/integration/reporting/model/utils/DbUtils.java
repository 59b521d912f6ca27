/*
 * Builds database access properties from endpoint beans and uses connections from the shared
 * DbConnectionService to validate SQL, list result column names, compare two queries' column
 * metadata, test connectivity and dump schemas. Any encoded password is decoded before it goes
 * into the properties. Before a statement is prepared, queries are rewritten through a schema
 * mapping derived from the connection's schema prefix, when one is set. Validation and column
 * listing obtain connections through getDataSourceConnection, which retries once on retryable
 * errors and otherwise marks the endpoint URL as unreachable for five minutes in a shared
 * synchronized map. The validation, column-listing, comparison and connection-test methods release
 * statements and connections in finally blocks; updateQueryForValidation only rewrites strings.
 */
package com.ibm.team.integration.reporting.model.utils;

import com.ibm.team.integration.reporting.common.utils.PasswordUtils;
import com.ibm.team.integration.reporting.db.connection.DbAccessProperties;
import com.ibm.team.integration.reporting.db.connection.IDbConnection;
import com.ibm.team.integration.reporting.db.connection.IDbConnectionService;
import com.ibm.team.integration.reporting.db.connection.impl.DbConnectionService;
import com.ibm.team.integration.reporting.db.exception.DbAccessException;
import com.ibm.team.integration.reporting.db.exception.DbRetrayableAccessException;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.exceptions.InvalidEndpointException;
import com.ibm.team.integration.reporting.model.exceptions.SparqlParseException;
import com.ibm.team.integration.reporting.model.exceptions.SqlParseException;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;
import com.ibm.team.integration.reporting.model.sqlparser.SqlQueryParser;
import com.ibm.team.integration.reporting.model.sqlparser.SqlSelect;
import com.ibm.team.integration.reporting.model.sqlparser.SqlSelectItem;

import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Utility methods used to access databases.
 */
public class DbUtils {
    private static Logger logger = Logger.getLogger(DbUtils.class.getName());

    // Timeout used to keep track of SQL data sources that cannot be connected to.
    // Recheck a bad connection after this timeout, and allow for connection attempts again.
    private static int INVALID_DATA_SOURCE_TIMEOUT = 300000; // Set to 5 minutes
    /**
     * Maps an endpoint URL to the epoch-millisecond time until which no connection is attempted
     * for it. Entries are added after a non-retryable or final failure and removed lazily when a
     * later lookup finds them expired. All access synchronizes on the map itself.
     */
    private static Map<String, Long> dsConnectTimeout = new HashMap<String, Long>();

    /**
     * Creates the parameters needed to access an external database endpoint.
     * A null DbAccessProperties object is returned if the data source is null.
     *
     * @param dataSource EndpointBean object containing database information.
     * @return Parameters used to access the database.
     */
    public static DbAccessProperties createDbAccessProperties(EndpointBean dataSource) {
        DbAccessProperties dbProperties = null;
        if (dataSource != null) {
            String location = dataSource.getEndpointURL();
            String vendorName = dataSource.getDatabaseVendorName();
            String password = dataSource.getDataSourcePassword();
            // A stored password may be encoded, so it is decoded before being handed to
            // DbAccessProperties.
            if (PasswordUtils.isEncoded(password)) {
                password = PasswordUtils.decodeValue(password);
            }
            dbProperties = new DbAccessProperties(vendorName, location, password);
            // The prefix is set only when the bean flags that it has one, so an unflagged bean's
            // prefix value is ignored.
            if (dataSource.getHasDatabaseSchemaPrefix()) {
                dbProperties.setSchemaPrefix(dataSource.getDatabaseSchemaPrefix());
            }
        }
        return dbProperties;
    }

    /**
     * Same as the bean overload but built from raw values. Returns null if any of the three
     * arguments is null, and never sets a schema prefix.
     */
    public static DbAccessProperties createDbAccessProperties(String vendorName, String location, String password) {
        DbAccessProperties dbProperties = null;
        if ((vendorName != null) && (location != null) && (password != null)) {
            if (PasswordUtils.isEncoded(password)) {
                password = PasswordUtils.decodeValue(password);
            }
            dbProperties = new DbAccessProperties(vendorName, location, password);
        }
        return dbProperties;
    }
    
    /**
     * Checks a query by preparing it against the endpoint's database and requesting the
     * statement's result metadata, so a query the database rejects fails there. A null or empty
     * query, or an unavailable connection (including an endpoint still inside its unreachable
     * timeout), returns without any error.
     */
    public static void validateSQLQuery(String sqlQuery, EndpointBean endpoint) throws SqlParseException {
        if ((sqlQuery != null) && (sqlQuery.length() > 0)) {   
        	SqlQueryParser initParser = new SqlQueryParser(sqlQuery);
            // The first rewrite uses a null mapping; its output is what the second parser works on
            // if a prefix mapping is found.
            String modifiedSQL = initParser.getModifiedSQL(endpoint, null);
            SqlQueryParser parser = new SqlQueryParser(modifiedSQL);
            IDbConnectionService dbService = DbConnectionService.getInstance();
            IDbConnection dbConnection = getDataSourceConnection(dbService, endpoint);
            if (dbConnection != null) {
                PreparedStatement statement = null;
                try {
                    Map<String, String> schemaMapping = getSchemaMappingTable(dbConnection);
                    if  (schemaMapping != null && parser != null) {
                        sqlQuery = parser.getModifiedSQL(endpoint, schemaMapping);
                    }
                	statement = dbConnection.prepareStatement(sqlQuery);
                    statement.getMetaData();
                }
                catch (Exception e) {
                    // Any failure, whether from rewriting, preparing or describing, is wrapped
                    // with its class name and message, logged together with the query text, and
                    // rethrown.
                    SqlParseException spe = new SqlParseException("AddQuery_CatchExceptionWhenValidateSql", e, e
                            .getClass().getName(), e.getMessage());
                    logger.error(spe.getMessage(), spe.getCause());
                    logger.error("The query that caused the exception is:\n" + sqlQuery);
                    throw spe;
                }
                finally {
                    // Cleanup errors are swallowed so they cannot replace the validation exception
                    // or turn a passing check into a failure.
                    try {
                        if (statement != null) {
                            statement.close();
                        }
                        if (dbConnection != null) {
                            dbService.releaseConnection(dbConnection);
                        }
                    }
                    catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * A null endpoint yields null properties, which are passed on unchanged to the other overload.
     */
    public static void testSQLConnection(EndpointBean endpoint) throws InvalidEndpointException {
        DbAccessProperties dbProperties = DbUtils.createDbAccessProperties(endpoint);
        testSQLConnection(dbProperties);
    }

    /**
     * Test the connection to the specified database
     *
     * @param dbProperties Parameters used to access the database.
     * @throws InvalidEndpointException If the connection cannot be made successfully.
     */
    public static void testSQLConnection(DbAccessProperties dbProperties) throws InvalidEndpointException {
        IDbConnectionService dbService = DbConnectionService.getInstance();
        IDbConnection dbConnection = null;
        try {
            // A temporary connection is requested only to prove that one can be opened; it is
            // released immediately in the finally block.
            dbConnection = dbService.getTempConnection(dbProperties);
        } catch (Exception e) {
            InvalidEndpointException endpointEx = new InvalidEndpointException("TestSQLCOnnection_Invalid",
                                                                               e, e.getClass().getName(),
                                                                               e.getMessage());
            logger.error(endpointEx.getMessage(), endpointEx.getCause());
            throw endpointEx;
        }
        finally {
            try {
                if (dbConnection != null) {
                    dbService.releaseConnection(dbConnection);
                }
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Returns the database's column labels for the query, lower-cased, in column order. If no
     * connection is available or the database cannot describe the query, names come from the
     * parsed select lists instead, and those are not lower-cased here. A null or empty query gives
     * an empty list.
     */
    public static List<String> getVariablesFromSQLQuery(String sqlQuery, EndpointBean endpoint)
            throws SparqlParseException {
        List<String> varNames = new ArrayList<String>(0);
        if ((sqlQuery != null) && (sqlQuery.length() > 0)) {
            SqlQueryParser parser = new SqlQueryParser(sqlQuery);
            IDbConnectionService dbService = DbConnectionService.getInstance();
            IDbConnection dbConnection = getDataSourceConnection(dbService, endpoint);
            if (dbConnection == null) {
                varNames = getVariablesFromSqlParser(parser);
            }
            else {
                PreparedStatement statement = null;
                try {
                    Map<String, String> schemaMapping = getSchemaMappingTable(dbConnection);
                    if  (schemaMapping != null && parser != null) {
                        sqlQuery = parser.getModifiedSQL(endpoint, schemaMapping);
                    }
                	statement = dbConnection.prepareStatement(sqlQuery);
                    ResultSetMetaData metaData = statement.getMetaData();
                    int numColumns = metaData.getColumnCount();
                    for (int columnIndex = 1; columnIndex <= numColumns; columnIndex++) {
                    	String columnName = metaData.getColumnLabel(columnIndex).toLowerCase(Locale.ENGLISH);
                        varNames.add(columnName);
                    }
                }
                catch (Exception e) {
                    // The database could not describe the query. Get the column names directly from the parser.
                    varNames = getVariablesFromSqlParser(parser);
                }
                finally {
                    try {
                        if (statement != null) {
                            statement.close();
                        }
                        if (dbConnection != null) {
                            dbService.releaseConnection(dbConnection);
                        }
                    }
                    catch (Exception e) {
                    }
                }
            }
        }
        return varNames;
    }

    /**
     * Returns null without trying while the URL's unreachable timeout is still running. Otherwise
     * it makes up to two attempts: a retryable failure on the first attempt sleeps 50 ms and
     * retries; any other failure, or a failure on the second attempt, records now plus the timeout
     * and returns null. Example: a failure at 1,000,000 ms stores 1,300,000, and calls up to and
     * including that time skip the database.
     */
    private static IDbConnection getDataSourceConnection(IDbConnectionService dbService, EndpointBean endpoint) {
        String dsLocation = endpoint.getEndpointURL();
        IDbConnection dbConnection = null;
        boolean ignoreDS = false;
        // Only the lookup and removal are locked; the connection attempt runs outside the lock, so
        // concurrent callers can both try an unreachable URL before either records it.
        synchronized (dsConnectTimeout) {
            Long dsTimeout = dsConnectTimeout.get(dsLocation);
            if (dsTimeout != null) {
                long currentTime = System.currentTimeMillis();
                // A current time equal to the stored value still counts as blocked.
                ignoreDS = (currentTime <= dsTimeout);
                if (!ignoreDS) {
                    dsConnectTimeout.remove(dsLocation);
                }
            }
        }
        if (!ignoreDS) {
            int connectAttempts = 2;
            while ((dbConnection == null) && (connectAttempts > 0)) {
                try {
                    connectAttempts--;
                    // Properties are rebuilt from the endpoint on each attempt.
                    DbAccessProperties dbProperties = createDbAccessProperties(endpoint);
                    dbConnection = dbService.getConnection(dbProperties);
                }
                catch (DbAccessException e) {
                    // With two attempts this allows exactly one retry.
                    if ((e instanceof DbRetrayableAccessException) && (connectAttempts > 0)) {
                        try {
                            Thread.sleep(50);
                        }
                        catch (InterruptedException e1) {
                            // Ignore and attempt the connection
                        }
                    }
                    else {
                        dbConnection = null;
                        // Zeroing the counter ends the loop without another attempt.
                        connectAttempts = 0;
                        Long dsTimeout = System.currentTimeMillis() + INVALID_DATA_SOURCE_TIMEOUT;
                        synchronized (dsConnectTimeout) {
                            dsConnectTimeout.put(dsLocation, dsTimeout);
                        }
                    }
                }
            }
        }
        return dbConnection;
    }

    /**
     * Compares two SQL queries to determine if they result in the same table of values. Only the metadata describing the table is
     * compared, including the column count, column names, database schema names, and database table names from which the column
     * values come.
     *
     * @param sqlQuery1 First query to examine.
     * @param sqlQuery2 Second query to examine.
     * @param endpoint SQL endpoint describing the database against which the two queries would be executed.
     * @return True if the two queries have the same column meta data details, or false if they are different.
     */
    public static boolean compareSQLQueries(String sqlQuery1, String sqlQuery2, EndpointBean endpoint) {
        // Starts as true, so a null or empty query, or a null connection, reports the queries as
        // equal without comparing anything; any exception during comparison reports false.
        boolean queriesEqual = true;
        if ((sqlQuery1 != null) && (sqlQuery1.length() > 0) && (sqlQuery2 != null) && (sqlQuery2.length() > 0)) {   
            IDbConnectionService dbService = DbConnectionService.getInstance();
            IDbConnection dbConnection = null;
            PreparedStatement statement1 = null;
            PreparedStatement statement2 = null;
            try {
                DbAccessProperties dbProperties = createDbAccessProperties(endpoint);
                dbConnection = dbService.getConnection(dbProperties);
                if (dbConnection != null) {
                    // Both queries are rewritten with the same mapping so their metadata describe
                    // the same prefixed schemas.
                    Map<String, String> schemaMapping = getSchemaMappingTable(dbConnection);
                    if  (schemaMapping != null) {
                        SqlQueryParser parser1 = new SqlQueryParser(sqlQuery1);
                        SqlQueryParser parser2 = new SqlQueryParser(sqlQuery2);
                        sqlQuery1 = parser1.getModifiedSQL(endpoint, schemaMapping);
                        sqlQuery2 = parser2.getModifiedSQL(endpoint, schemaMapping);
                    }
                    statement1 = dbConnection.prepareStatement(sqlQuery1);
                    statement2 = dbConnection.prepareStatement(sqlQuery2);
                    ResultSetMetaData metaData1 = statement1.getMetaData();
                    ResultSetMetaData metaData2 = statement2.getMetaData();
                    int numColumns = metaData1.getColumnCount();
                    // Different column counts make the queries unequal before any column is
                    // inspected.
                    queriesEqual = (metaData2.getColumnCount() == numColumns);
                    // The loop stops at the first mismatch. Example: with three columns each, a
                    // name difference in column 2 ends it with false and column 3 is never read.
                    for (int columnIndex = 1; queriesEqual && (columnIndex <= numColumns); columnIndex++) {
                    	queriesEqual = metaData1.getColumnName(columnIndex).equals(metaData2.getColumnName(columnIndex))
                        	&& metaData1.getSchemaName(columnIndex).equals(metaData2.getSchemaName(columnIndex))
                        	&& metaData1.getTableName(columnIndex).equals(metaData2.getTableName(columnIndex));
                    }
                }
            }
            catch (Exception e) {
                queriesEqual = false;
            }
            finally {
                try {
                    if (statement1 != null) {
                        statement1.close();
                    }
                    if (statement2 != null) {
                        statement2.close();
                    }
                    if (dbConnection != null) {
                        dbService.releaseConnection(dbConnection);
                    }
                }
                catch (Exception e) {
                }
            }
        }
        return queriesEqual;
    }

    /**
     * Collects variable names from every select statement's items, skipping items flagged as
     * all-columns and items without a name. Duplicates keep only their first position, so two
     * unioned selects that both name id yield id once.
     */
    private static List<String> getVariablesFromSqlParser(SqlQueryParser parser) {
        List<String> varNames = new ArrayList<String>();
        for (SqlSelect select : parser.getSelectStatements()) {
            for (SqlSelectItem selectItem : select.getSelectItems()) {
                if (!selectItem.isAllColumns()) {
                    String varName = selectItem.getVariableName();
                    if ((varName != null) && !varNames.contains(varName)) {
                        varNames.add(varName);
                    }
                }
            }
        }
        return varNames;
    }

    /**
     * Dumps the database schemas, tables, and columns to the stdout.
     *
     * @param endpoint SQL endpoint describing the database to dump.
     * @throws DbAccessException If the database cannot be accessed.
     */
    public static void dumpDatabaseMetadata(EndpointBean endpoint) throws DbAccessException {
        IDbConnectionService dbService = DbConnectionService.getInstance();
        IDbConnection dbConnection = null;
        DbAccessProperties dbProperties = createDbAccessProperties(endpoint);
        // Null properties, as for a null endpoint bean, leave the connection null and lead to the
        // not-SQL message.
        if (dbProperties != null) {
            dbConnection = dbService.getConnection(dbProperties);
        }
        if (dbConnection != null) {
            System.out.println("Dump of database tables for endpoint '"+endpoint.getTitle()+"'.");
            Set<String> schemaNames = dbConnection.getSchemas();
            for (String schemaName : schemaNames) {
                System.out.println(" ** Schema: "+schemaName);
                Set<String> tableNames = dbConnection.tablesInSchema(schemaName);
                for (String tableName : tableNames) {
                    System.out.println("    Table: "+tableName);
                    List<IDbConnection.ColumnData> columns =
                        dbConnection.columnsInTable(schemaName, tableName, null);
                    StringBuilder buf = new StringBuilder();
                    for (IDbConnection.ColumnData column : columns) {
                        // The first column on a line gets an eight-space indent; later ones are
                        // separated by a comma.
                        buf.append(buf.length() == 0 ? "        " : ", ");
                        buf.append(column.name+"("+column.dataTypeName+")");
                    }
                    System.out.println(buf.toString());
                }
            }
            dbService.releaseConnection(dbConnection);
        }
        else {
            System.out.println("Endpoint '"+endpoint.getTitle()+"' is not an SQL database.");
        }
    }

	/**
	 * Maps seven fixed schema names to the connection's prefix plus a fixed suffix, for example
	 * prefix P1_ turns RIODS into P1_ODS and CONFIG into P1_CFG. Returns null when the prefix is
	 * null or empty, which callers use to skip rewriting.
	 */
	public static Map<String,String> getSchemaMappingTable(IDbConnection dbConnection) {
		Map<String,String> schemaMapping = null;
		String prefix = dbConnection.getSchemaPrefix();
		if (prefix != null && prefix.length() > 0) { // starts with a non-empty prefix
			schemaMapping = new HashMap<String, String>();
			schemaMapping.put("CONFIG",prefix + "CFG");
			schemaMapping.put("RIODS",prefix + "ODS");
			schemaMapping.put("RIDW", prefix + "DW");
			schemaMapping.put("RICALM", prefix + "CALM");
			schemaMapping.put("RIBA", prefix + "BA");
			schemaMapping.put("RISCHK", prefix + "SCHK");
			schemaMapping.put("RIASSET", prefix + "ASSET");
		}
		return schemaMapping;
	}

    /**
     * Does not allow instantiation of the class.
     */
    private DbUtils() {
    }
    
    // Replaces each rank() select item by its table column so the query can be validated.
    // Returns the modified query followed by pairs of replacement and original text.
    public static String[] updateQueryForValidation(String queryString) {
        String [] result = null;
        // A first pass counts the rank() occurrences case-insensitively so the result array can be
        // sized at twice that count plus one. With two occurrences it has five slots: the
        // rewritten query, then the first replacement and its original text, then the second
        // replacement and its original text.
        int index = queryString.toLowerCase(Locale.ENGLISH).indexOf("rank()");
        int total = 0;
        while (index > -1) {
            total++;
            index = queryString.toLowerCase(Locale.ENGLISH).indexOf("rank()", index + 1);
        }
        index = queryString.toLowerCase(Locale.ENGLISH).indexOf("rank()");
        int i = 0;
        while (index > -1) {
            // The item ends at the earlier of the next " as " and the next comma after rank().
            int endIndex = queryString.toLowerCase(Locale.ENGLISH).indexOf(" as ", index);
            int firstComaIndex = queryString.indexOf(QueryBuilderConstants.comma, index);
            if (firstComaIndex > -1) {
                endIndex = Math.min(endIndex, firstComaIndex);
            } 
            // The item starts just after the last comma before its end. When there is none it is
            // the first item of the select list, which starts after "distinct " if that word is
            // present and otherwise at a fixed offset of 8.
            int startIndex = queryString.substring(0, endIndex).lastIndexOf(QueryBuilderConstants.comma) + 1;
            if (startIndex == 0) {
                startIndex = queryString.toLowerCase(Locale.ENGLISH).indexOf("distinct");
                if (startIndex == -1) {
                    startIndex = 8;
                } else {
                    startIndex += "distinct ".length();
                }
            } 
            String partToReplace = queryString.substring(startIndex, endIndex);
            // The column reference is taken around the item's first dot: it ends at the next
            // space, or else at the next closing brace, and starts just after the later of the
            // last space and the last open brace before the dot.
            int dotIndex = partToReplace.indexOf(QueryBuilderConstants.dot);
            int tableColumnEndIndex = partToReplace.indexOf(" ", dotIndex);
            if (tableColumnEndIndex == -1) {
                tableColumnEndIndex = partToReplace.indexOf(QueryBuilderConstants.closedBrace, dotIndex);
            }
            int tableColumnStartIndex = partToReplace.substring(0, dotIndex).lastIndexOf(" ");
            if (tableColumnStartIndex > -1) {
                tableColumnStartIndex = Math.max(tableColumnStartIndex, partToReplace.substring(0, dotIndex).lastIndexOf(QueryBuilderConstants.openBrace)) + 1 ;
            }
            String replacedPart = partToReplace.substring(tableColumnStartIndex, tableColumnEndIndex);
            if (result == null) {
                result = new String[total * 2 + 1];
                // String.replace substitutes every occurrence of the item text, and later items
                // are applied to the already rewritten query in result[0].
                result[0] = queryString.replace(partToReplace, replacedPart);
            } else {
                result[0] = result[0].replace(partToReplace, replacedPart);
            }
            result[i + 1] = replacedPart;
            result[i + 2] = partToReplace;
            // Positions are always searched in the unmodified queryString; when it contains no
            // rank() the method returns null.
            index = queryString.toLowerCase(Locale.ENGLISH).indexOf("rank()", index + 1);
            i = i + 2;
        }
        return result;
    }
}
