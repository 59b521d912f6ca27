/*
 * Checks that the database compares strings case-sensitively by creating a scratch table,
 * inserting three values that differ only in letter case, and querying each value first with "="
 * and then with "like", expecting exactly one row every time. testCaseSensitivity drives the
 * sequence: setupTestTable, then both query loops through resultSetSize and checkResultSetSize,
 * then tearDownTestTable in a finally block. The schema and table names depend on the provider's
 * useSingleSchema setting, so every statement builder goes through getSchemaName and getTableName.
 * Any SQLException during the check is rethrown as a TeamRepositoryException, while errors during
 * cleanup are swallowed.
 */
package com.ibm.team.repository.service.db.provider;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.schemagen.ISchemaGenConstants;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class CaseSensitivityValidator implements ISchemaGenConstants{
	
	/**
	 * The values differ only in case, so a case-insensitive database matches all three for any one
	 * of them; querying "John Smith" there returns 3 rows and the check fails.
	 */
	static final String[] TEST_STRINGS = { "john smith" , "John Smith" , "JOHN SMITH"};
	
	static final String FAILED_CASE_SENSITIVITY =
		"The database is not set to support case-sensitivity in string comparison operations";
	static final String FAILED_TRYING_TO_TEST_CASE_SENSITIVITY =
		"Sql Exception thrown while testing case sensitivity of the database";

	
	private static final String SPACE = " ";
	private static final String NOT_NULL = " not null)";
	private static final String OPEN_PAREN = "(";
	private static final String ARG = " (?)";
	private static final String LIKE_ARG = " like ?";
	private static final String EQUALS_ARG = " = ?";
	private static final String TABLE_NAME = "STRING_TEST";
	private static final String SCHEMA_NAME = "REPO_TEST";
	private static final String COLUMN_NAME = "TEST_VALUE";
	private static final String ALT_TABLE_NAME = "REPOSITORY_STRING_TEST";
	
	private IDbProvider fDbProvider;
	
	
	public CaseSensitivityValidator(IDbProvider aDbProvider) {
		provider(aDbProvider);
	}
	
	public void provider(IDbProvider aDbProvider) {
		fDbProvider = aDbProvider;
	}

	/**
	 * The cast is needed because the helpers call getUuidStringColumnType, getSchemas and
	 * getDropSchemaStatement, which IDbProvider does not declare.
	 */
	public AbstractDbProvider getProvider() {
		return (AbstractDbProvider) fDbProvider;
	}
	
	/**
	 * In single-schema mode the table goes into the provider's schema under a longer, distinct
	 * name instead of its own REPO_TEST schema.
	 */
	private String getTableName() {
		if (getProvider().useSingleSchema()){
			return ALT_TABLE_NAME;
		}
		return TABLE_NAME;		
	}
	
	private String getSchemaName() {
		if (getProvider().useSingleSchema()){
			return getProvider().getSingleSchemaName();
		}
		return SCHEMA_NAME;
	}

	private boolean doesTableExist(Connection connection)
			throws SQLException {
		ResultSet tables = null;
		try {
			DatabaseMetaData metaData = connection.getMetaData();
			tables = metaData.getTables(null, getSchemaName(), getTableName(), null);
			// Any row returned by the metadata lookup counts as the table existing.
			if (!tables.next()) return false;
		}
		finally {
			if (tables != null) tables.close();
		}
		return true;
	}

	private boolean doesSchemaExist(Connection connection)
			throws SQLException {
		// In single-schema mode the schema is assumed present, so it is never created here, and
		// tearDownTestTable never drops it.
		if (getProvider().useSingleSchema()) return true;
		List schemas = getProvider().getSchemas(connection);
		return schemas.contains(getSchemaName());
	}
	
	private String qualifyName(String qualifier, String name){
		StringBuffer buffer = new StringBuffer();
		buffer.append(qualifier).append('.').append(name);
		return buffer.toString();
	}
	
	private String getQualifiedTableName() {
		// getSingleSchemaName may return null, and then the table name is used unqualified.
		if (getSchemaName() == null) return getTableName() ;
		return qualifyName(getSchemaName(), getTableName());
	}
	
	private String getValueColumnType()
	{
		// Each test string is exactly 10 characters long, for example "john smith", so a length-10
		// column holds all three.
		return getProvider().getUuidStringColumnType(10);
	}
	
	private String getValueColumnName()
	{
		return COLUMN_NAME;
	}
	
	/**
	 * Builds, for example, "CREATE TABLE REPO_TEST.STRING_TEST(TEST_VALUE <type> not null)"
	 * outside single-schema mode.
	 */
	private String tableCreateStmt() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("CREATE TABLE").append(SPACE).append(getQualifiedTableName())
		.append(OPEN_PAREN).append(getValueColumnName())
		.append(SPACE).append(getValueColumnType()).append(NOT_NULL);
		return buffer.toString();
	}
	
	private String schemaCreateStmt() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("CREATE SCHEMA").append(SPACE).append(getSchemaName());
		return buffer.toString();
	}
	
	private String tableDropStmt() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("DROP TABLE").append(SPACE).append(getQualifiedTableName());
		return buffer.toString();
	}
	
	private String schemaDropStmt() throws SQLException {
		return getProvider().getDropSchemaStatement(getSchemaName());
	}
	
	private String insertStmt() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("INSERT INTO").append(SPACE).append(getQualifiedTableName()).append(SPACE).append("VALUES")
		.append(ARG);
		return buffer.toString();
	}
	
	/**
	 * The buffer is left ending at "WHERE TEST_VALUE " so that each caller appends its own
	 * comparison operator and parameter.
	 */
	private void readStmtOn(StringBuffer buffer){
		buffer.append("SELECT").append(SPACE).append(getValueColumnName()).append(SPACE).append("FROM").append(SPACE)
		.append(getQualifiedTableName()).append(SPACE)
		.append("WHERE").append(SPACE)
		.append(getValueColumnName()).append(SPACE);
	}
	
	private String readStmtWithLike() {
		StringBuffer buffer = new StringBuffer();
		readStmtOn(buffer);
		buffer.append(LIKE_ARG);
		return buffer.toString();
	}
	
	private String readStmtWithEquals() {
		StringBuffer buffer = new StringBuffer();
		readStmtOn(buffer);
		buffer.append(EQUALS_ARG);
		return buffer.toString();
	}
	
	/**
	 * A table left by an earlier run is dropped first so CREATE TABLE does not clash; outside
	 * single-schema mode that also drops the schema, which the next step then recreates.
	 */
	private void setupTestTable(Connection connection) throws SQLException {
		if (doesTableExist(connection)) tearDownTestTable(connection);
		if (!doesSchemaExist(connection)) createSchema(connection);
		buildTable(connection);
	}
	
	private void buildTable(Connection connection) throws SQLException {
		PreparedStatement ps = null;
		try {
			ps = connection.prepareStatement(tableCreateStmt());
			ps.executeUpdate();
			ps.close();
			ps = connection.prepareStatement(insertStmt());
			// One prepared insert is reused, with its single parameter rebound for each of the
			// three strings.
			for (int i = 0; i < TEST_STRINGS.length; i++) {
				ps.setString(1, TEST_STRINGS[i]);
				ps.executeUpdate();
			}
		}
		finally {
			if (ps != null) ps.close();
		}
	}
	
	private void createSchema(Connection connection) throws SQLException {
		PreparedStatement ps = null;
		try {
			ps = connection.prepareStatement(schemaCreateStmt());
			ps.executeUpdate();
			ps.close();
		}
		finally {
			if (ps != null) ps.close();
		}
	}
	
	/**
	 * The table is dropped before the schema, and the schema is dropped only outside single-schema
	 * mode.
	 */
	private void tearDownTestTable(Connection connection) throws SQLException {
		PreparedStatement ps = null;
		try {
			ps = connection.prepareStatement(tableDropStmt());
			ps.executeUpdate();
			if (!getProvider().useSingleSchema()) {
				ps.close();
				ps = connection.prepareStatement(schemaDropStmt());
				ps.executeUpdate();
			}
		}
		finally {
			if (ps != null) ps.close();
		}
	}
	
	/**
	 * Both 0 rows and more than 1 row fail, so only an exact single match passes.
	 */
	private void checkResultSetSize(int size) throws TeamRepositoryException {
		if (size != 1)
			throw new TeamRepositoryException(FAILED_CASE_SENSITIVITY);
	}
		
	public void testCaseSensitivity(Connection connection)
			throws TeamRepositoryException {
		PreparedStatement ps = null ;
		try {
			setupTestTable( connection) ;
			ps = connection.prepareStatement(readStmtWithEquals());
			for (int j = 0; j < TEST_STRINGS.length; j++) {
				checkResultSetSize(resultSetSize(ps, TEST_STRINGS[j]));
			}
			ps.close();
			// The test strings contain no wildcards, so "like" must also behave as an exact,
			// case-sensitive match.
			ps = connection.prepareStatement(readStmtWithLike());
			for (int j = 0; j < TEST_STRINGS.length; j++) {
				checkResultSetSize(resultSetSize(ps, TEST_STRINGS[j]));
			}
		}
		catch (SQLException e){
			throw new TeamRepositoryException(FAILED_TRYING_TO_TEST_CASE_SENSITIVITY , e);
		}
		finally {
			// Cleanup runs after both success and failure, and its SQL errors are ignored so that
			// they do not replace the result or the original exception.
			try {
				if (ps != null) ps.close();
				tearDownTestTable(connection);
			}
			catch (SQLException e){
				// cleanup failures are ignored
			}
		}
	}

	private int resultSetSize(PreparedStatement ps, String arg) throws SQLException {
		ResultSet rs = null;
		int count = 0;
		try {
			ps.setString(1, arg);
			rs = ps.executeQuery();
			while (rs.next() ) {
				// The value is read but discarded; only the number of rows matters.
				rs.getString(1) ;
				count++;
			}
			return count ;
		}
		finally {
			if (rs != null) rs.close();
		}
	}
}
