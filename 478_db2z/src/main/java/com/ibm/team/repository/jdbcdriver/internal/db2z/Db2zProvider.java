/*
 * Adapts the DB2 provider to DB2 for z/OS, where content lives in tablespaces inside a configured
 * database rather than in schemas created by the repository. Table creation places every table in
 * one shared content tablespace and adds a LOB tablespace, auxiliary table and index for each LOB
 * column. Primary keys get a leading unique index. Initialization drops the LOB tablespaces named
 * with the JLOBTS prefix so these numbered names can be created again. Statistics are gathered by
 * calling the DSNUTILS stored procedure once per table, index and LOB tablespace.
 */
package com.ibm.team.repository.jdbcdriver.internal.db2z;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.jdbcdriver.internal.db2.Db2Provider;
import com.ibm.team.repository.service.db.provider.BasicJDBCLocation;
import com.ibm.team.repository.service.db.provider.IColumn;
import com.ibm.team.repository.service.db.provider.IIndex;
import com.ibm.team.repository.service.db.provider.IJDBCLocation;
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
	
	private final static String NLS_FAILED_TO_DELETE_LOB_TABLESPACES = "Db2zProvider.FailedToDeleteLobTablespaces";
	private final static String NLS_ERROR_BUFFERPPOL_PAGESIZE = "Db2zProvider.ErrorWithBufferPoolPageSize";
	
	private static final String CONFIG_PROPERTY_DB_DB2_DSN_DBNAME = "db.db2.dsn.dbname";
    private static final String CONFIG_PROPERTY_DB_DB2_DSN_BUFFERPOOL = "db.db2.dsn.bufferpool";
    private static final String CONFIG_PROPERTY_DB_DB2_DSN_STOGROUP = "db.db2.dsn.stogroup";

	/**
	 * Connection string templates handed to ICLocation by createLocationFromUrl; the masked form
	 * replaces the password with a fixed mask.
	 */
	private final static String PARSE_STRING_TEMPLATE= "${0}//${address}/${1}password=${password};${2}";
    private final static String JDBC_STRING_TEMPLATE= null;
    private final static String UNIQUE_STRING_TEMPLATE= "db2z:/${address}/${dB2zSchemaName}";
    private final static String MASKED_STRING_TEMPLATE= "${0}//${address}/${dB2zSchemaName}/${1}password=xxxxx;${2}";
    
    /**
     * Instance-wide counter shared across every table this provider generates, so LOB object names
     * stay distinct between tables.
     */
    private int LOB_Counter = 0;
    /**
     * Instance-wide counter for primary key indexes, numbered independently of LOB_Counter.
     */
    private int PK_Counter = 0;

    @Override
    protected String getTablespaceName() {
     return "JAZZTS";
    }
    
    @Override
	protected List<String> generateSchemaCreateStatements(ISchema schema) {
		// No CREATE SCHEMA statements are produced for this platform.
		return Collections.emptyList();
	}
	
    @Override
    protected String getDropSchemaStatement(String aName) throws SQLException {
        return null;
    }
    
    @Override
	protected void dropTablespaces(Connection connection) throws SQLException {
		// The superclass drop is followed by an explicit commit so the drops persist.
		super.dropTablespaces(connection);
		connection.commit();
	}

	@Override
	protected String getTablespacesQuery() {
		// Lists every tablespace in the configured database, not only those this provider created.
		final String dbName = getStringConfigProperty(CONFIG_PROPERTY_DB_DB2_DSN_DBNAME);
		StringBuilder stmt = new StringBuilder ("select name from sysibm.systablespace where dbname = '")
				.append(dbName)
				.append('\'');
		return stmt.toString();
	}
	
	private String getDBName()
	{
		final String dbName =  getStringConfigProperty(CONFIG_PROPERTY_DB_DB2_DSN_DBNAME);
		return dbName;
	}
	
	private String getBufferpoolName()
	{
		final String bufferpool =  getStringConfigProperty(CONFIG_PROPERTY_DB_DB2_DSN_BUFFERPOOL);
		return bufferpool;
	}

	private String getStogroupName()
	{
		String stogroup =  getStringConfigProperty(CONFIG_PROPERTY_DB_DB2_DSN_STOGROUP);
		// Falls back to the SYSDEFLT storage group when the property is not configured.
		if(stogroup == null)
		{
			stogroup = "SYSDEFLT";
		}
		return stogroup;
	}
	
	private void dropAllLobTablespaces(Connection connection) throws TeamRepositoryException {

		try {
			// Names are collected first and the query statement is closed before any DROP runs, so
			// the catalogue result set is never read while the drops are executing.
			final List<String> lobTablespacesToDrop = new ArrayList<String>();
			final String q = "SELECT NAME FROM SYSIBM.SYSTABLESPACE WHERE DBNAME = '" + getDBName() + "' AND NAME LIKE 'JLOBTS%'";
			PreparedStatement ps = connection.prepareStatement(q);
			try {
				ResultSet rs = ps.executeQuery();
				while (rs.next())
				{
					lobTablespacesToDrop.add(rs.getString(1));
				}
			}
			finally {
				ps.close();
			}

			for (String tsToDrop : lobTablespacesToDrop) {
				executeStatement(connection, getDropTablespaceStatement(tsToDrop));
			}
			// One commit covers all the drops; a failure on any drop leaves the later names
			// undropped and is rethrown as TeamRepositoryException.
			connection.commit();
		} 
		catch (SQLException e) {
			final String message = Messages.getString(NLS_FAILED_TO_DELETE_LOB_TABLESPACES);
			throw new TeamRepositoryException(message, e);
		}
	}
	
	@Override
	protected String constructSQLToFindContentTablespaceSize(String dbName) {
		// Reads NACTIVE for the row whose name matches the content tablespace.
		StringBuffer findContentTablespaceSQL = new StringBuffer("select nactive from SYSIBM.SYSTABLESPACE ");
		findContentTablespaceSQL.append("where name = '" + getTablespaceName() + '\'');
		return findContentTablespaceSQL.toString();
	}

    @Override
    protected String getTablespaceForTable(ITable t) {
    	// Every table is placed in DBNAME.JAZZTS whatever the table is; a null database name
    	// yields the text "null".
    	return new StringBuilder(String.valueOf(getDBName())).append('.').append(getTablespaceName()).toString();
    }
    
	@Override
	protected String getDropTablespaceStatement(String tablespace) {
		return String.format("DROP TABLESPACE %s.%s", getDBName(), tablespace);
	}

	@Override
	protected String getContentTablespaceCreateString() {
		// Builds the content tablespace DDL from the database, buffer pool and storage group
		// configuration values.
		return String.format("CREATE TABLESPACE %s IN %s BUFFERPOOL %s USING STOGROUP %s ERASE NO CLOSE NO CCSID UNICODE", 
				getTablespaceName(), getDBName(), getBufferpoolName(), getStogroupName());
	}
	
	@Override
    protected List<String> generateStatements(ITable table) {
		List<String> statements=new ArrayList<String>();
		// The superclass statements come first, so the base table exists before its LOB objects
		// are created.
		statements.addAll(super.generateStatements(table));

		for(IColumn column:table.getColumns()) {
			// A column counts as a LOB when its type name contains LOB in any case, for example
			// BLOB or clob.
			if(column.getDbType().toUpperCase().contains("LOB")){
				LOB_Counter++;
				String indexString = "";
				// Counts below 10 are padded with one zero: the third LOB column gives JLOBTS03
				// and AUX_03, while the index uses the raw counter as LOB_INDX3. From 100 upward
				// the suffix has three digits.
				if(LOB_Counter<10) {
					indexString += '0';
				}

				indexString += LOB_Counter;
				String lobTsName = "JLOBTS" + indexString;
				String stmt_tblspc = String.format("CREATE LOB TABLESPACE %s IN %s USING STOGROUP %s ERASE NO BUFFERPOOL %s", 
						lobTsName, getDBName(), getStogroupName(), getBufferpoolName());
				statements.add(stmt_tblspc);

				// The auxiliary table lives in the new LOB tablespace and stores the values of
				// this one column of the base table.
				String stmt_aux = String.format("CREATE AUX TABLE %s IN %s STORES %s COLUMN %s",
						table.getSchema().getName() + ".AUX_" + indexString,
						getDBName() + '.' + lobTsName, 
						getQualifiedName(table),
						column.getName());
				statements.add(stmt_aux);

				// Indexes the auxiliary table just created.
				String stmt_ind = String.format("CREATE INDEX %s ON %s",
						table.getSchema().getName() + ".LOB_INDX" + LOB_Counter, table.getSchema().getName() + ".AUX_" + indexString);
				statements.add(stmt_ind);
			}
		}
		
		return statements;
	}
    
    @Override
    protected List<String> generateStatements(IPrimaryKey key) {
    	List<String> statements = super.generateStatements(key);

    	// Padded the same way as LOB names: the first key gives IND01, the twelfth IND12.
    	PK_Counter++;
    	String indexString = "";
    	if(PK_Counter<10) {
    		indexString += '0';
    	}

    	indexString += PK_Counter;
    	
    	String qualifiedTableName = getQualifiedName(key.getTable());
    	String schemaName = getSchemaName(key.getTable().getSchema());

    	List<? extends IColumn> columns = key.getColumns();
    	// Initial capacity is a rough estimate of ten characters per column name.
    	StringBuffer columnList = new StringBuffer(10*columns.size());
    	for (int i = 0; i < columns.size(); i++) {
    		if(i!=0){
    			columnList.append(", ");
    		}

    		columnList.append(columns.get(i).getName());
    	}

    	String stmt_ind = "CREATE UNIQUE INDEX " + schemaName + ".IND" + indexString + 
				" ON " + qualifiedTableName + '(' + columnList + ')';
    	// Inserted at position 0 so the unique index is created before the superclass key
    	// statements run.
    	statements.add(0, stmt_ind);
    	return statements;
    }
    
    @Override
    public void prepareDbForInitialization(Connection connection) throws TeamRepositoryException {
    	// Runs the superclass preparation, then removes leftover JLOBTS tablespaces from earlier
    	// runs.
    	super.prepareDbForInitialization(connection);
    	
		dropAllLobTablespaces(connection);
    }

	@Override
	protected void updateDatabaseConfig(Connection connection, String key,
			int value) throws SQLException {
		// Database configuration updates are ignored on this platform.
		return;
	}
	
	@Override
    protected boolean supportsDeadlockMonitor(Connection connection) {
    	return false;
    }
    
    private void runRunstatsProcedure (Connection connection, String tablespaceName, String parameters) throws SQLException {
    	final String empty="";
    	// Forty-one placeholders, each bound below.
    	final String statementString="CALL SYSPROC.DSNUTILS(?, ?,?, ?, ?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )"; 
    	         
    	CallableStatement cstmt = connection.prepareCall(statementString);
    	// Parameter 1 is the utility id and parameter 3 the full RUNSTATS statement, for example
    	// RUNSTATS TABLESPACE(DB.JAZZTS) TABLE(S.T).
    	cstmt.setString(1, "JAZZRUNSTAT");
		cstmt.setString(2, empty);
		cstmt.setString(3, String.format("RUNSTATS TABLESPACE(%s) %s", tablespaceName, parameters));
		cstmt.setInt(4, 0);
		cstmt.setString(5, "RUNSTATS TABLESPACE");
		// Parameters 6 to 41 are set in repeating groups of two empty strings followed by a zero.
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
		}
		finally {
			cstmt.close();
		}
    }
    
    private String getLOBTablespaceName(Connection connection, ISchema schema, ITable table, IColumn column) throws SQLException {
    	// Follows the catalogue from the base table column through SYSAUXRELS to its auxiliary
    	// table, then to the tablespace holding that auxiliary table.
    	final String query = "Select TSNAME from SYSIBM.SYSTABLES where NAME=(SELECT AUXTBNAME from SYSIBM.SYSAUXRELS where (TBOWNER = ? and TBNAME=? and COLNAME=?))";
    	PreparedStatement statement = connection.prepareStatement(query);
    	try {
    		statement.setString(1, schema.getName());
    		statement.setString(2, table.getName());
    		statement.setString(3, column.getName());
    		
    		ResultSet set = statement.executeQuery();
    		if(set.next()) {
    			return set.getString(1);
    		}
    		else {
    			// A missing catalogue row is only logged, and null is returned so the caller skips
    			// this column.
    			String message = NLS.bind(Messages.getString("Db2zProvider.FailedToFindLobTablespace"),
    					getQualifiedName(table), column.getName());
    			logger.warn(message);
    		}
    	} finally {
    		statement.close();
    	}
    	
    	return null;
	}

	@Override
	public void collectStatistics(ISchema schema, Connection connection) {
    	// Table and index statistics run against the shared content tablespace, matching where
    	// getTablespaceForTable places tables.
    	final String qualifiedTableSpaceName = new StringBuilder(String.valueOf(getDBName())).append('.').append(getTablespaceName()).toString();	
    	final String tableParam = "TABLE(%s)";
    	final String indexParam = "TABLE(%s) INDEX(%s)";
    	
    	try {
    		for(ITable table:schema.getTables()) {
    			final String tableName=getQualifiedName(table);
    			final String formattedTableParam = String.format(tableParam, tableName);
    			runRunstatsProcedure(connection, qualifiedTableSpaceName, formattedTableParam);
    			
    			for(IIndex indice:table.getIndices()) {
    				final String indexName = getQualifiedName(indice);
    				final String formattedIndexParam = String.format(indexParam, tableName, indexName);
    				// One utility call per index, each naming both the table and the index.
    				runRunstatsProcedure(connection, qualifiedTableSpaceName, formattedIndexParam);
    			}
    			
    			// with db2/z each LOB column has its own LOB table space that also needs to have statitics
    			for(IColumn column:table.getColumns()) {
    				if(column.getDbType().toUpperCase().contains("LOB")){
    					String lobTableSpaceName = getLOBTablespaceName(connection, schema, table, column);
    					if(lobTableSpaceName != null) {
    						final String qualifiedLobTablespaceName = new StringBuilder(String.valueOf(getDBName())).append('.').append(lobTableSpaceName).toString();
    						// LOB tablespaces are run with INDEX as the only option.
    						final String formattedIndexParam = "INDEX";
    						runRunstatsProcedure(connection, qualifiedLobTablespaceName, formattedIndexParam);
    					}
    				}
    			}
    		}
    
    	}
    	catch(SQLException e){
    		// Any SQLException ends collection for the remaining tables and is logged, not thrown.
    		final String message = NLS.bind(Messages.getString("Db2zProvider.StatisticCollectionFailed"),
    				schema.getName());
    		logger.error(message, e);
    	}
	}
	
    @Override
    public boolean supportsBatchUpdatesWithRowCounts(Connection conn) throws SQLException {
    	// Batch updates are reported as not returning row counts on this platform.
    	return false;
    }
    
    /**
     * The UTF-8 encoding check is skipped for this platform.
     */
    @Override
    protected void assertUTF8Encoding(Connection connection)
    		throws TeamRepositoryException {
    }
    
	@Override
	protected IJDBCLocation createLocationFromUrl(String location)
	throws TeamRepositoryException {
		// JDBC_STRING_TEMPLATE is passed as null alongside the other templates.
		return new Db2zProvider.ICLocation(location,
				PARSE_STRING_TEMPLATE, JDBC_STRING_TEMPLATE,
				UNIQUE_STRING_TEMPLATE, MASKED_STRING_TEMPLATE);
	}
	
    /**
     * Non-static inner class so that its accessor can read the configuration of the enclosing
     * provider.
     */
    public class ICLocation extends BasicJDBCLocation{
        
        public ICLocation(){
            super();
        }
        public ICLocation(String locationString, String parsingTemplate,
                String jdbcStringTemplate, 
                String uniqueLocationTemplate, 
                String maskedLocationTemplate) throws TeamRepositoryException {
            super(locationString, parsingTemplate, jdbcStringTemplate, uniqueLocationTemplate,
                    maskedLocationTemplate);
        }

        
        public String getDB2zSchemaName(){
            // Returns the configured database name from the enclosing provider.
            return Db2zProvider.this.getDBName();
        }
    }
	
    /**
     * The case sensitivity check is skipped for this platform.
     */
    @Override
    protected void assertCaseSensitivity(Connection connection)
    		throws TeamRepositoryException {
    }
    
    @Override
    protected void validateDatabasePageSize(Connection connection)
    		throws TeamRepositoryException {
		String bufferpoolName = getBufferpoolName();
		String requiredBpPrefix = "bp8";

		//if the bufferpool name does not start with 'bp8' or 'BP8' then throw an error
		if(!bufferpoolName.toLowerCase().startsWith(requiredBpPrefix))
		{
			final String message = NLS.bind(Messages.getString(NLS_ERROR_BUFFERPPOL_PAGESIZE), bufferpoolName);
	    	throw new TeamRepositoryException(message);
		}
    }
}
