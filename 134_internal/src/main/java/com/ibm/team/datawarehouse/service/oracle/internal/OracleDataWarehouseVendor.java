/*
 * Runs the Oracle setup for the data warehouse by executing SQL resource files from this plugin
 * over a supplied JDBC connection, in a fixed order per call. It separately builds the core tables
 * and the CALM tables, and grants read access on each. The two protected hooks rewrite each
 * statement's text. preProcessSql drops four user-creation statements and swaps the &&-prefixed
 * placeholders for fixed schema names, the report user and the base folder. postProcessSql
 * restores a closing semicolon after END.
 */
package com.ibm.team.datawarehouse.service.oracle.internal;

import com.ibm.team.datawarehouse.service.AbstractDataWarehouseVendor;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;

public class OracleDataWarehouseVendor extends AbstractDataWarehouseVendor {
	private static final String PLUGIN_ID = "com.ibm.team.datawarehouse.service.oracle";

	public OracleDataWarehouseVendor() {
	}

	@Override
	public void setupDataWarehouse(Connection connection)
			throws TeamRepositoryException {
		// The tablespace script goes through the error-ignoring variant, unlike the table scripts
		// below.
		executeSqlIgnoringErrors(connection, PLUGIN_ID,
				"/resources/ddl/tbspace.sql");
	}

	@Override
	public void createDataWarehouseCoreTables(Connection connection)
			throws TeamRepositoryException {
		// Only the user script ignores errors. The DDL files run first and the init scripts after
		// them, and the views scripts follow their table scripts, so reordering could run a script
		// before what it refers to exists.
		executeSqlIgnoringErrors(connection, PLUGIN_ID,
				"/resources/ddl/createUsers.sql");
		executeSql(connection, PLUGIN_ID,
				"/resources/ddl/createSTGCFG.ddl");
		executeSql(connection, PLUGIN_ID,
				"/resources/ddl/createNF.ddl");
		executeSql(connection, PLUGIN_ID,
				"/resources/ddl/createRIASSET.ddl");
		executeSql(connection, PLUGIN_ID,
				"/resources/ddl/createRISCHK.ddl");
		executeSql(connection, PLUGIN_ID,
				"/resources/ddl/createSTAR.ddl");
		executeSql(connection, PLUGIN_ID,
				"/resources/ddl/createSTARViews.ddl");
		executeSql(connection, PLUGIN_ID,
				"/resources/scripts/initCONFIG.sql");
		executeSql(connection, PLUGIN_ID,
				"/resources/scripts/initNF.sql");
		executeSql(connection, PLUGIN_ID,
				"/resources/scripts/initRIASSET.sql");
		executeSql(connection, PLUGIN_ID,
				"/resources/scripts/initRISCHK.sql");
		executeSql(connection, PLUGIN_ID,
				"/resources/scripts/initSTAR.sql");
	}

	@Override
	public void createDataWarehouseCALMTables(Connection connection)
			throws TeamRepositoryException {
		executeSqlIgnoringErrors(connection, PLUGIN_ID,
				"/resources/ddl/createCALMUsers.sql");
		executeSql(connection, PLUGIN_ID,
				"/resources/ddl/createCALM.ddl");
		executeSql(connection, PLUGIN_ID,
				"/resources/ddl/createCALMViews.ddl");
		executeSql(connection, PLUGIN_ID,
				"/resources/scripts/initCALM.sql");
	}

	@Override
	protected String preProcessSql(String sql) throws TeamRepositoryException {
		// Statements creating the DBA and report users are skipped
		if (sql.toUpperCase().startsWith("CREATE USER &&DBA_USER")) {
			return null;
		}
		if (sql.toUpperCase().startsWith("GRANT DBA TO &&DBA_USER")) {
			return null;
		}
		if (sql.toUpperCase().startsWith("CREATE USER &&REP_USER")) {
			return null;
		}
		if (sql.toUpperCase().startsWith("GRANT CONNECT TO &&REP_USER")) {
			return null;
		}
		// Dotted forms must be replaced before the bare names: "&&NF_SCHEMA..T" becomes "RIODS.T",
		// whereas the bare rule first would give "RIODS..T".
		sql = replace(sql, "&&NF_SCHEMA..", "RIODS.");
		sql = replace(sql, "&&RIASSET..", "RIASSET.");
		sql = replace(sql, "&&RISCHK..", "RISCHK.");
		sql = replace(sql, "&&STAR_SCHEMA..", "RIDW.");
		sql = replace(sql, "&&RIBA_SCHEMA..", "RIBA.");
		sql = replace(sql, "&&CALM_SCHEMA..", "RICALM.");

		sql = replace(sql, "&&NF_SCHEMA", "RIODS");
		// These replacements only strip the && prefix from names that are already the schema
		// names.
		sql = replace(sql, "&&RIASSET", "RIASSET");
		sql = replace(sql, "&&RISCHK", "RISCHK");
		sql = replace(sql, "&&STAR_SCHEMA", "RIDW");
		sql = replace(sql, "&&RIBA_SCHEMA", "RIBA");
		sql = replace(sql, "&&CALM_SCHEMA", "RICALM");

		sql = replace(sql, "&&REP_USER", getReportUser());
		// The whole data-file path prefix is replaced with getBaseFolder().
		sql = replace(sql, "&&DATA_HOME/oradata/&&ORACLE_SID", getBaseFolder());
		return sql;
	}

	@Override
	protected String postProcessSql(String sql) throws TeamRepositoryException {
		// Blocks ending in END need their terminating semicolon back
		if (sql.endsWith(";END") || sql.endsWith(" END")) {
			sql = sql + ";";
		}
		return sql;
	}

	@Override
	public void grantDataWarehouseCoreReadAccess(Connection connection, boolean ignoreErrors) throws TeamRepositoryException {
		// The same script runs either way, and the flag picks only the error handling.
		if (ignoreErrors)
			executeSqlIgnoringErrors(connection, PLUGIN_ID, "/resources/scripts/star_grants.sql");
		else
			executeSql(connection, PLUGIN_ID, "/resources/scripts/star_grants.sql");
	}

	@Override
	public void grantDataWarehouseCALMReadAccess(Connection connection, boolean ignoreErrors) throws TeamRepositoryException {
		if(ignoreErrors)
			executeSqlIgnoringErrors(connection, PLUGIN_ID, "/resources/scripts/calm_grants.sql");
		else
			executeSql(connection, PLUGIN_ID, "/resources/scripts/calm_grants.sql");
	}
}
