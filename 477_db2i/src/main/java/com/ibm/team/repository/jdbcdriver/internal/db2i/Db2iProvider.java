/*
 * Adapts the shared Db2 provider to Db2 for IBM i by overriding only the points where that
 * platform differs: the JDBC driver and URL form, a forced schema drop, name-length limits,
 * tablespaces, and character-column encoding. Several version, encoding, statistics and
 * configuration hooks become no-ops. All schema work targets one schema whose name comes from
 * configuration. The isSchemaCreated flag makes the schema-creation prefix appear at most once for
 * each provider instance.
 */
package com.ibm.team.repository.jdbcdriver.internal.db2i;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.jdbcdriver.internal.db2.Db2Provider;
import com.ibm.team.repository.service.db.provider.IColumn;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.db.provider.ITable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Db2iProvider extends Db2Provider {
	
	/**
	 * Message key resolved through Messages and bound with the schema name when the drop fails.
	 */
	private static final String NLS_FAILED_TO_DROP_SCHEMA = "Db2iProvider.FailedToDropSchema";

	String CHAR="CHAR";
	String VARCHAR="VARCHAR";
	String CLOB="CLOB";
	String CCSID_1208="CCSID 1208";
	String CONFIG_PROPERTY_DB_DB2I_SCHEMA_NAME = "db.db2i.schema.name";
	/**
	 * Set by the first generateStatements call and never reset, so later calls on the same
	 * instance skip CREATE SCHEMA.
	 */
	private boolean isSchemaCreated = false;

	
	public static Log logger = LogFactory.getLog(Db2iProvider.class);
	
	public Db2iProvider() {
		super();
	}
	
	@Override
	protected String getDriverClassname() {
		return "com.ibm.as400.access.AS400JDBCDriver";
	}

	protected String getConnectionURL(String location) {
		return String.format("jdbc:as400:%s",
				             location);
	}

	@Override
	public void dropSchema(String schema, Connection connection, boolean force) throws TeamRepositoryException {
		try {
			// Runs a CHGJOB command through QSYS.QCMDEXC that sets the job's inquiry-message reply
			// to *DFT, then drops the schema.
			String chgReply = "call QSYS.QCMDEXC('CHGJOB INQMSGRPY(*DFT)      ' , 0000000023.00000)";
			executeStatement(connection, chgReply);
			// The drop is always requested with force set to true, and any SQLException from
			// either step becomes a TeamRepositoryException.
			super.dropSchema(schema,connection,true);
		} catch (SQLException e) {
			String pattern = Messages.getString(NLS_FAILED_TO_DROP_SCHEMA);
			String message = NLS.bind(pattern, new Object[] {schema});
			throw new TeamRepositoryException(message, e);
		}
	}
	
	@Override
    protected boolean shouldDropView(String schema, String view) {
		// Views whose names start with 'SYS' are skipped
        return !view.startsWith("SYS");
    }

	@Override
	protected boolean supportsDeadlockMonitor(Connection connection) {
		return false;
	}

	@Override
	protected boolean shouldCreateNewContentTablespace(
			Connection txConnection) throws TeamRepositoryException {
		return false;
	}
	
	@Override
	protected List<String> generateStatements(ISchema sch) {
		List<String> allStatements = new ArrayList<String>();
		
		// useSingleSchema always returns true, so only the flag decides whether the prefix is
		// added. The first call yields CREATE SCHEMA X, SET SCHEMA X, then the inherited
		// statements. Later calls yield the inherited statements alone.
		if ( useSingleSchema() && !this.isSchemaCreated) {
			allStatements.add(String.format("CREATE SCHEMA %s", getSingleSchemaName()));
			allStatements.add(String.format("SET SCHEMA %s", getSingleSchemaName()));
			this.isSchemaCreated = true;
		}
		
		allStatements.addAll(super.generateStatements(sch));
		return allStatements;
	}
	 
	@Override
	protected List<String> generateSchemaCreateStatements(ISchema sch) {
		List<String> results = super.generateSchemaCreateStatements(sch);
		
		// Appended after the inherited create statements so that later unqualified statements
		// resolve against the new schema.
		results.add(String.format("SET SCHEMA %s", sch.getName()));
		
		return results;
	}
	@Override
	protected String getTablespaceForTable(ITable table){
		// A null tablespace leaves table placement to the system.
		return null;
	}
	@Override
	public int getMaxSchemaNameLength() {
		return 10;
	}
	public int getMaxTableNameLength() {
		return 10;
	}
	@Override
	public String getSingleSchemaName() {
		// Reads db.db2i.schema.name and upper-cases it, so "repo" becomes REPO.
		String schemaName = getStringConfigProperty(CONFIG_PROPERTY_DB_DB2I_SCHEMA_NAME);
		return schemaName.toUpperCase();
	}
	@Override
	public boolean useSingleSchema() {
		return true;
	}
	
	@Override
	public boolean supportsBatchUpdatesWithRowCounts(Connection conn) throws SQLException {
		return false;
	}
	@Override
	public void collectStatistics(ISchema schema, Connection connection) { 
	}
	
	@Override
	protected void assertRequiredVersion(Connection connection) throws TeamRepositoryException {
	}
	 
	@Override
	protected boolean requiresColumnEncoding() {
		return true;
	}
	
	@Override
	protected String getColumnEncodingToAppend(IColumn aCol) {
		// Upper-cased first, so "varchar(250)" matches VARCHAR and gets CCSID 1208, while "BIGINT"
		// matches nothing and gets null. A CHARACTER type also matches the CHAR prefix.
		String colDbType = aCol.getDbType().toUpperCase();
		if((colDbType.startsWith(VARCHAR) || colDbType.startsWith(CLOB) || colDbType.startsWith(CHAR))){
	    	return CCSID_1208;
		}
	    return null;
	}
	@Override
	protected void assertUTF8Encoding(Connection connection) throws TeamRepositoryException {
	}
	 
	@Override
	protected void updateDatabaseConfig(Connection connection, String key, int value) throws SQLException {
	}
}
