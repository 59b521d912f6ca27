/*
 * Supplies the SQL Server dialect for a generic database provider: the driver class and URL
 * prefix, the mapping from JDBC types to column types, the location-string templates, and DDL for
 * primary keys, indexes and temporary tables. Most methods override hooks of AbstractDbProvider,
 * which calls them while building schemas and connections. The REPOSITORY.ITEM_CURRENTS table is
 * special-cased: its primary key is created NONCLUSTERED, and a second index ITEM_CURRENTS_IN2
 * over all its columns is added on create and removed on drop, so both paths must build the same
 * index name. Runtime helpers check the product and versions, read the row-versioning setting and
 * run a statistics update.
 */
package com.ibm.team.repository.jdbcdriver.internal.sqlserver;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.AbstractDbProvider;
import com.ibm.team.repository.service.db.provider.BasicJDBCLocation;
import com.ibm.team.repository.service.db.provider.DropIndexStatement;
import com.ibm.team.repository.service.db.provider.IIndex;
import com.ibm.team.repository.service.db.provider.IIndexStatement;
import com.ibm.team.repository.service.db.provider.IJDBCLocation;
import com.ibm.team.repository.service.db.provider.IPrimaryKey;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.db.provider.ITable;
import com.ibm.team.repository.service.db.provider.IndexStatement;
import com.ibm.team.lpa.common.util.JazzStringBuilder;
import com.ibm.team.repository.service.internal.schemagen.util.DBStringBuffer;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SqlServerProvider extends AbstractDbProvider {

    /**
     * Each row yields one schema name, which getSchemas reads from column 1.
     */
    public static final String GET_SCHEMA_NAMES_SQL = "SELECT SCHEMA_NAME from INFORMATION_SCHEMA.SCHEMATA";
	
	/**
	 * getReservedWords splits this on blanks, so a new word only needs to be inserted with a space
	 * on each side.
	 */
	public static final String SQL_SERVER_RESERVED_WORDS = "ADD EXISTS PRIMARY ALL EXIT PRINT ALTER EXTERNAL PROC AND FETCH PROCEDURE ANY FILE PUBLIC AS FILLFACTOR RAISERROR ASC FOR READ AUTHORIZATION FOREIGN READTEXT BACKUP FREETEXT RECONFIGURE BEGIN FREETEXTTABLE REFERENCES BETWEEN FROM REPLICATION BREAK FULL RESTORE BROWSE FUNCTION RESTRICT BULK GOTO RETURN BY GRANT REVERT CASCADE GROUP REVOKE CASE HAVING RIGHT CHECK HOLDLOCK ROLLBACK CHECKPOINT IDENTITY ROWCOUNT CLOSE IDENTITY_INSERT ROWGUIDCOL CLUSTERED IDENTITYCOL RULE COALESCE IF SAVE COLLATE IN SCHEMA COLUMN INDEX SECURITYAUDIT COMMIT INNER SELECT COMPUTE INSERT SESSION_USER CONSTRAINT INTERSECT SET CONTAINS INTO SETUSER CONTAINSTABLE IS SHUTDOWN CONTINUE JOIN SOME CONVERT KEY STATISTICS CREATE KILL SYSTEM_USER CROSS LEFT TABLE CURRENT LIKE TABLESAMPLE CURRENT_DATE LINENO TEXTSIZE CURRENT_TIME LOAD THEN CURRENT_TIMESTAMP NATIONAL TO CURRENT_USER NOCHECK TOP CURSOR NONCLUSTERED TRAN DATABASE NOT TRANSACTION DBCC NULL TRIGGER DEALLOCATE NULLIF TRUNCATE DECLARE OF TSEQUAL DEFAULT OFF UNION DELETE OFFSETS UNIQUE DENY ON UNPIVOT DESC OPEN UPDATE DISK OPENDATASOURCE UPDATETEXT DISTINCT OPENQUERY USE DISTRIBUTED OPENROWSET USER DOUBLE OPENXML VALUES DROP OPTION VARYING DUMP OR VIEW ELSE ORDER WAITFOR END OUTER WHEN ERRLVL OVER WHERE ESCAPE PERCENT WHILE EXCEPT PIVOT WITH EXEC PLAN WRITETEXT EXECUTE PRECISION";
	/**
	 * Name of the extra ITEM_CURRENTS index; getQualifiedName prefixes it with the schema name
	 * before it reaches any SQL.
	 */
	public static final String ITEM_CURRENTS_IN2 = "ITEM_CURRENTS_IN2";
	public static final String REPOSITORY = "REPOSITORY";
    public static final String ITEM_CURRENTS = "ITEM_CURRENTS";
	/**
	 * The masked template below matches this one except that it replaces the password with xxxxx,
	 * so the two must keep the same layout.
	 */
	private static final String PARSE_STRING_TEMPLATE = "${0}//${address};databasename=${schema};${1}password=${password};${2}";
	private static final String JDBC_STRING_TEMPLATE = null;
	private static final String UNIQUE_STRING_TEMPLATE = "sqlserver:/${address}/${schema}";
	private static final String MASKED_STRING_TEMPLATE = "${0}//${address};databasename=${schema};${1}password=xxxxx;${2}";
	/**
	 * JDBC escape syntax; the leading ? receives the procedure's return code, and
	 * collectStatistics treats 1 as failure.
	 */
	public static final String GATHER_SCHEMA_STATS = "{? = call sp_updatestats}";
	private static final String NLS_STATISTICS_COLLECTION_FAILED = Messages.getServerString("SqlServerProvider.failedUpdateStats");
	public static final String GET_COLLATION_QUERY = "select convert(varchar(128), DATABASEPROPERTYEX(db_name(), 'Collation'))";  
	public static final String PRODUCT_NAME = "Microsoft SQL Server";
	/**
	 * Sent as a connection property pair with ADAPTIVE by dbConnectionProperties.
	 */
	public static final String RESPONSEBUFFERING = "responseBuffering";
	public static final String ADAPTIVE = "adaptive";
	/**
	 * Appended to temp-table column types so their string columns take the current database's
	 * collation and not that of tempdb.
	 */
	private static final String COLLATE_DEFAULT = " COLLATE database_default";
	/**
	 * Yields one row for the current database, whose 0 or 1 isRowVersioned turns into a boolean.
	 */
	private static final String ROW_VERSIONING_QUERY = "select is_read_committed_snapshot_on from sys.databases where database_id = db_id()";

	public static final Log logger = LogFactory.getLog(SqlServerProvider.class);
	
	@Override
	protected String getDriverClassname() {
		return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	}

	@Override
	protected String getConnectionURL(String location) {
		return String.format("jdbc:sqlserver:%s", location);
	}
	
	public String getColumnType(int jdbcType)
	{
		// Any type not listed throws instead of falling back to a default, so a new column type
		// must be added here first.
		switch(jdbcType) {
		  case Types.DOUBLE : return "FLOAT(53)";  //FLOAT used with 53 bits gives you a DOUBLE PRECISION
		  case Types.REAL : return "REAL";
		  case Types.BIGINT: return "BIGINT";
		  case Types.DECIMAL: return "DECIMAL(10, 2)";
		  case Types.INTEGER: return "INT";
		  case Types.SMALLINT: return "SMALLINT";
		  case Types.LONGVARCHAR: return "NVARCHAR(MAX)";
		  case Types.LONGVARBINARY: return "VARBINARY(MAX)";
		  case Types.DATE:
		  // Dates and timestamps become BIGINT, which agrees with storesLongsForTimestamps
		  // returning true.
		  case Types.TIMESTAMP:
		    return "BIGINT";
		  case Types.TINYINT: return "TINYINT";
		  default:
			  throw new IllegalArgumentException(String.format("Unsupported JDBC type %d used", jdbcType));
		}
	}
	
	
	public Set<String> getNonIndexedTypes() {
		String nonIndexedTypes[] = new String[]
		{
			"NVARCHAR(MAX)", "VARBINARY(MAX)"
		};
		// These are the two MAX types that getColumnType returns for LONGVARCHAR and
		// LONGVARBINARY; a fresh unmodifiable set is built on each call.
		return Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(nonIndexedTypes)));
	}
	
	public String getQualifiedName(IIndex index)
	{
		// For example schema REPOSITORY and index ITEM_CURRENTS_IN2 give
		// REPOSITORY_ITEM_CURRENTS_IN2, while a null schema name leaves the index name unchanged.
		String schemaName = getSchemaName(index.getTable().getSchema());
		// Check for default schema
		if (schemaName == null)
			return index.getName();
		return String.format(Locale.ENGLISH, "%s_%s", schemaName, index.getName());
	}
	
	@Override
	protected Set<String> getSchemas(Connection connection) throws SQLException {
		// A set collapses duplicate names; the nested finally blocks close the result set before
		// the statement even when reading throws.
		Set<String> aList = new HashSet<String>();
		PreparedStatement querystatement = connection.prepareStatement(GET_SCHEMA_NAMES_SQL);
		try {
			ResultSet names = querystatement.executeQuery();
			try {
				while ( names.next() )  {
					aList.add( names.getString(1));
				}
			} finally {
				names.close();
			}
		} finally {
			querystatement.close();
		}
		return aList;
	}
	
	
	public boolean storesLongsForTimestamps()
	{
		return true;
	}

	public Set<String> getReservedWords() {
		// Builds a new set from the blank-delimited list on every call.
		return Collections.unmodifiableSet(new HashSet<String>(new StringReader(SQL_SERVER_RESERVED_WORDS).asBlankDelimitedSubstrings()));
	}

	@Override
	public boolean usesSetBytesForBlobTypes() {
		return true;
	}
	
    /**
     * Only REPOSITORY.ITEM_CURRENTS is excluded, and isItemCurrentsTable makes that decision.
     */
    private boolean useClusteredIndexOnPK(ITable aTable) {
        if (isItemCurrentsTable(aTable)) {
        	return false;
        }
        return true;
    }	
	
	// for PK, try to use clustered index if possible; clustered index is not used in the following cases:
	//   1. REPOSITORY.ITEM_CURRENTS
	@Override
	protected String createPK(IPrimaryKey key) {
        if (useClusteredIndexOnPK(key.getTable())) {
        	return super.createPK(key);
        }
        // ITEM_CURRENTS gets its key as a separate NONCLUSTERED constraint.
        return createNonClusteredPK(key);
	}
	
    protected String createNonClusteredPK(IPrimaryKey key) {
        // Produces ALTER TABLE on the qualified table, adds the named constraint as PRIMARY KEY
        // NONCLUSTERED, and then lists the key columns in parentheses.
        DBStringBuffer sb = DBStringBuffer.alterTable(getQualifiedName(key.getTable()))
        .space().addConstraint(key.getName())
        .space("PRIMARY KEY").space().append("NONCLUSTERED").space().openParen();
        appendCommaDelimmitedString(key.getColumns(), sb, true);
        sb.closeParen();
        return sb.toString();
    }	
	
	public String getUuidStringColumnType(int len)
	{
		StringBuffer b = new StringBuffer();
		// For example len 36 gives NCHAR(36).
		b.append("NCHAR(").append(len).append(")");
		return b.toString();
	}
	
	@Override
	protected IJDBCLocation createLocationFromUrl(String location) throws TeamRepositoryException
	{
		IJDBCLocation loc = new BasicJDBCLocation(PARSE_STRING_TEMPLATE, 
				JDBC_STRING_TEMPLATE, UNIQUE_STRING_TEMPLATE, MASKED_STRING_TEMPLATE);
		// Matching is set to case-insensitive before parsing, and parsing may throw
		// TeamRepositoryException for a string that does not fit the template.
		loc.setCaseSensitive(false);
		loc.parseLocationString(location);
		return loc;
	}
	
	@Override
	public int getMaxIndexableVariableStringLength()
	{
		// Upper bound on the variable string length that this provider reports as indexable.
		return 900;
	}
	
	@Override
	public String getVariableStringTypeName()
	{
		return "NVARCHAR";
	}
	
	@Override
	public String getFixedStringTypeName()
	{
		return "NCHAR";
	}
	
	@Override
	protected DropIndexStatement dropIndex(IIndex index) {
		String qualifiedIndexName = getQualifiedName(index);
		// Builds DROP INDEX with the schema-prefixed index name followed by ON and the qualified
		// table, matching the name getIndexName gives at creation.
		DBStringBuffer sb = DBStringBuffer.dropIndex(qualifiedIndexName).space().on(getQualifiedName(index.getTable()));
		return new DropIndexStatement(index, sb.toString());
	}

	/**
	 * Provides SQL platform specific code to collect statistics
	 * @param schema not used; statistics are updated for the whole database
	 */
	public void collectStatistics(ISchema schema, Connection connection) {
		CallableStatement cs = null;
		// Stays -1 if preparing or executing the call throws.
		int r = -1; // Nothing done.
		try {
			cs = connection.prepareCall(GATHER_SCHEMA_STATS);
			cs.registerOutParameter(1, java.sql.Types.INTEGER);
			try {
				cs.execute();
				r = cs.getInt(1);
				// Only a return code of 1 is logged; other codes pass silently.
				if ( r == 1 ) {
					logger.error(NLS_STATISTICS_COLLECTION_FAILED);
				}
			} finally {
				cs.close();
			}
		} catch (SQLException e) {
			// The SQLException is logged and not rethrown, so a failed statistics update never
			// aborts the caller.
			logger.error(NLS_STATISTICS_COLLECTION_FAILED,e);
		}		
	}

	@Override
	protected void assertUTF8Encoding(Connection connection) throws TeamRepositoryException {
		// No encoding check is done for SQL Server
	}
	
	public void assertRequiredVersion(Connection connection) throws TeamRepositoryException, SQLException{
		DatabaseMetaData metaData = connection.getMetaData();
		
		String productVersion = metaData.getDatabaseProductVersion();
		String productName = metaData.getDatabaseProductName();
		
		// Make sure it is the correct RDMS
		if (!productName.equalsIgnoreCase(PRODUCT_NAME)) {
			throw new TeamRepositoryException(NLS.bind(Messages.getServerString("SqlServerProvider.productNameMismatch"), productName, new Object[0])); //$NON-NLS-1$
		}
		
		// Check that this a supported version of SQL Server
		int v = Integer.valueOf(productVersion.substring(0,productVersion.indexOf('.')));
		if (v < 9) {
			throw new TeamRepositoryException(NLS.bind(Messages.getServerString("SqlServerProvider.SqlServerLessThan9"), productVersion, new Object[0])); //$NON-NLS-1$
		}
		
		// Check the version of the Microsoft SQL Server JDBC driver
		String driverVersionString = metaData.getDriverVersion();
		// The first three characters are read as a number, for example 1.2.2828.100 gives 1.2 and
		// 3.0.1301 gives 3.0.
		float driverVersionMajor = Float.valueOf(driverVersionString.substring(0,3));
		if (driverVersionMajor < 1.2) {
			throw new TeamRepositoryException(NLS.bind(Messages.getServerString("SqlServerProvider.BadJDBCDriverVersion"), driverVersionString, new Object[0])); //$NON-NLS-1$
		}
	}

	@Override
	protected String getIndexName(IIndex index) {
		// Created indexes carry the same schema-prefixed names that dropIndex later uses.
		return getQualifiedName(index);
	}
	
    public Properties dbConnectionProperties() {
    	Properties info = new Properties();
    	info.put(RESPONSEBUFFERING, ADAPTIVE);
    	return info;
    }  
    
    /**
     * ITEM_CURRENTS table for SqlServer gets an additional index besides primary key index. 
     * 
     */
    @Override
    protected List<IndexStatement> createIndices(ITable table) {
		// The base class's indexes come first, and the extra ITEM_CURRENTS index is appended after
		// them.
		List<IndexStatement> allStatements = super.createIndices(table);
		if (isItemCurrentsTable(table)) {
			allStatements.addAll(itemCurrentsCreateIndices(table));
		}
		return allStatements;	
    }
    
    @Override
    protected List<IIndexStatement> dropIndices(ITable table) {
		// Mirrors createIndices so that the extra index is also dropped with the table.
		List<IIndexStatement> allStatements = super.dropIndices(table);
		if (isItemCurrentsTable(table)) {
			allStatements.addAll(itemCurrentsDropIndices(table));
		}
		return allStatements;
    }
    
    private List<IndexStatement> itemCurrentsCreateIndices(ITable aTable) {
		// The SqlServerIndex only carries the table and the name, so getQualifiedName can derive
		// the schema prefix.
		IIndex index = new SqlServerIndex(aTable);
		((SqlServerIndex)index).setName(ITEM_CURRENTS_IN2);
		DBStringBuffer sb = new DBStringBuffer();
        // For example CREATE NONCLUSTERED INDEX REPOSITORY_ITEM_CURRENTS_IN2 ON followed by the
        // qualified table and all its columns in parentheses.
        sb.append("CREATE NONCLUSTERED INDEX ").append(getQualifiedName(index)).append(" ON ");
        sb.append(getQualifiedName(aTable));
        sb.openParen();
        appendCommaDelimmitedString(aTable.getColumns(), sb, true);
        sb.closeParen();
		List aList = new ArrayList();
		aList.add(new IndexStatement(index, sb.toString()));
		return aList;	
    }

    protected List<DropIndexStatement> itemCurrentsDropIndices(ITable aTable) {
    	// The name must be rebuilt exactly as in itemCurrentsCreateIndices, or the DROP targets an
    	// index that does not exist.
    	IIndex index = new SqlServerIndex(aTable);
    	((SqlServerIndex)index).setName(ITEM_CURRENTS_IN2);
    	String qualifiedIndexName = getQualifiedName(index);
    	DBStringBuffer sb = DBStringBuffer.dropIndex(qualifiedIndexName).space().on(getQualifiedName(index.getTable()));
		List aList = new ArrayList();
		aList.add(new DropIndexStatement(index, sb.toString()));
		return aList;
    }
        
    private boolean isItemCurrentsTable(ITable aTable) {
    	// Schema and table names are compared exactly, with case, against REPOSITORY and
    	// ITEM_CURRENTS.
    	if (aTable.getSchema().getName().equals("REPOSITORY") && aTable.getName().equals(ITEM_CURRENTS)) {
    		return true;
    	}
    	return false;
    }

    /**
     * Updates an ITEM_CURRENTS row with an explicit row-level lock.
     */
    @Override
	public String getUpdateItemCurrentRowStmt() {
		// The ROWLOCK hint asks for row locks; because STATE_UUID appears in the WHERE clause, the
		// row changes only if it still holds the expected state, so an update count of zero shows
		// a concurrent change.
		return "Update {REPOSITORY.ITEM_CURRENTS} WITH (ROWLOCK) Set {STATE_UUID} = ? Where {ITEM_UUID} = ? And {STATE_UUID} = ?";
	}

	@Override
	public boolean supportsSetSchema() {
		return false;
	}

	@Override
	protected String genTempTableName() {
		// For example a count of 3 gives REPOSITORY.##TEMP_3; the ## prefix makes SQL Server
		// create a global temporary table.
		final JazzStringBuilder b = new JazzStringBuilder();
		final String aSchema = tempTableSchema();
		if (aSchema != null)
		{
			b.append(tempTableSchema()).dot();
		}
        b.pound().pound().append("TEMP_").append(tempTableCount());
        return b.toString();
	}
	
	public String tempTableSchema() {
		return "REPOSITORY";
	}

	@Override
    protected String createInputArgTempTableStatement(String tableName, String columnType)
	{
		final JazzStringBuilder b = new JazzStringBuilder();

		// For example CREATE TABLE REPOSITORY.##TEMP_3(INPUT_ARG_COL followed by the column type
		// and a closing parenthesis.
		b.append("CREATE TABLE").space().append(tableName).openParen()
		 .append("INPUT_ARG_COL").space().append(columnType).closeParen();

		return b.toString();
	}
	
	@Override
	protected String uuidColumnForTempTable()
	{
		final JazzStringBuilder b = new JazzStringBuilder();
		// The collation suffix lets the temp column be compared with permanent-table columns.
		b.append(getUuidTypeName()).append(COLLATE_DEFAULT);
		return b.toString();
	}

	@Override
	protected String varcharColumnForTempTable(int size)
	{
		final JazzStringBuilder b = new JazzStringBuilder();
		b.append(getVariableStringColumnType(size)).append(COLLATE_DEFAULT);
		return b.toString();
	}

	@Override
	protected String keepAliveSql()
	{
		// A constant query that reads no table, so it works in any database.
		return "select 1"; // self-dependent SQL statement
	}
	
	public boolean isRowVersioned(Connection c) throws SQLException
	{
		boolean result;
		PreparedStatement ps = c.prepareStatement(ROW_VERSIONING_QUERY);
		try
		{
			ResultSet rs = ps.executeQuery();
			try
			{
				// The query must return exactly one row holding 0 or 1; anything else throws
				// IllegalStateException.
				if (!rs.next())
				{
					throw new IllegalStateException("Must have at least 1 result");
				}
				int v = rs.getInt(1);
				switch(v)
				{
				case(0):
					result = false;
					break;
				case(1):
					result = true;
					break;
				default:
					throw new IllegalStateException("Unexpected value " + v);
				}
				if (rs.next())
				{
					throw new IllegalStateException("Must only have 1 result");
				}
				// Closing and then nulling on success lets the finally block skip a second close;
				// on the exception path close errors are swallowed so that the original exception
				// propagates.
				rs.close();
				rs = null;
			}
			finally
			{
				if (rs != null)
				{
					try
					{
						rs.close();
					}
					catch (SQLException ignore)
					{
						// ignore this leaked resource
					}
				}
			}
			// The statement uses the same close-then-null pattern as the result set.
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
				catch (SQLException ignore)
				{
					// ignore this leaked resource
				}
			}
		}
		return result;
	}
}
