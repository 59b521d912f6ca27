/*
 * Supplies the DB2 specifics for the inherited data warehouse setup. Each operation runs a fixed,
 * ordered list of SQL resource files from this plugin through the base class helpers.
 * preProcessSql overrides the base hook that rewrites script text: it fills schema placeholders
 * with fixed DB2 schema names, and fills the report user and base folder with values from the base
 * class.
 */
package com.ibm.team.datawarehouse.service.db2.internal;

import com.ibm.team.datawarehouse.service.AbstractDataWarehouseVendor;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;

public class DB2DataWarehouseVendor extends AbstractDataWarehouseVendor {

	/**
	 * Plugin identifier passed with every resource path to the execution helpers.
	 */
	private static final String PLUGIN_ID = "com.ibm.team.datawarehouse.service.db2";
	
	@Override
	public void setupDataWarehouse(Connection connection) throws TeamRepositoryException {
		// The bufferpool script runs before the tablespace script, and both go through the
		// error-ignoring helper rather than executeSql.
		executeSqlIgnoringErrors(connection, PLUGIN_ID, "/resources/createDB/bufferpool.sql");
		executeSqlIgnoringErrors(connection, PLUGIN_ID, "/resources/createDB/tbspace.sql");
	}
	
	@Override
	public void createDataWarehouseCoreTables(Connection connection) throws TeamRepositoryException {
		// Order is kept: all DDL runs first, each views script comes after its tables script, and
		// the init scripts run last.
		executeSql(connection, PLUGIN_ID, "/resources/ddl/createSTGCFG.ddl");
		executeSql(connection, PLUGIN_ID, "/resources/ddl/createNF.ddl");
		executeSql(connection, PLUGIN_ID, "/resources/ddl/createRIASSET.ddl");
		executeSql(connection, PLUGIN_ID, "/resources/ddl/createRISCHK.ddl");
		executeSql(connection, PLUGIN_ID, "/resources/ddl/createSTAR.ddl");
		executeSql(connection, PLUGIN_ID, "/resources/ddl/createSTARViews.ddl");
		executeSql(connection, PLUGIN_ID, "/resources/scripts/initCONFIG.sql");
		executeSql(connection, PLUGIN_ID, "/resources/scripts/initNF.sql");
		executeSql(connection, PLUGIN_ID, "/resources/scripts/initRIASSET.sql");
		executeSql(connection, PLUGIN_ID, "/resources/scripts/initRISCHK.sql");
		executeSql(connection, PLUGIN_ID, "/resources/scripts/initSTAR.sql");
	}
	
	@Override
	public void createDataWarehouseCALMTables(Connection connection) throws TeamRepositoryException {
		// Same pattern as the core tables: tables, then views, then the init script.
		executeSql(connection, PLUGIN_ID, "/resources/ddl/createCALM.ddl");
		executeSql(connection, PLUGIN_ID, "/resources/ddl/createCALMViews.ddl");
		executeSql(connection, PLUGIN_ID, "/resources/scripts/initCALM.sql");
	}
	
	@Override
	public void grantDataWarehouseCoreReadAccess(Connection connection, boolean ignoreErrors) throws TeamRepositoryException {
		// The caller's flag only picks the helper; the same grants script runs either way.
		if (ignoreErrors) {
			executeSqlIgnoringErrors(connection, PLUGIN_ID, "/resources/scripts/star_grants.sql");
		} else {
			executeSql(connection, PLUGIN_ID, "/resources/scripts/star_grants.sql");
		}
	}
	
	@Override
	public void grantDataWarehouseCALMReadAccess(Connection connection, boolean ignoreErrors) throws TeamRepositoryException {
		if (ignoreErrors) {
			executeSqlIgnoringErrors(connection, PLUGIN_ID, "/resources/scripts/calm_grants.sql");
		} else {
			executeSql(connection, PLUGIN_ID, "/resources/scripts/calm_grants.sql");
		}
	}
	
	@Override
	protected String preProcessSql(String sql) throws TeamRepositoryException {
		// The schema names are fixed here, so every script gets the same DB2 schemas.
		sql = replace(sql, "$NF_SCHEMA", "RIODS");
		sql = replace(sql, "$RIASSET", "RIASSET");
		sql = replace(sql, "$RISCHK", "RISCHK");
		sql = replace(sql, "$STAR_SCHEMA", "RIDW");
		sql = replace(sql, "$RIBA_SCHEMA", "RIBA");
		sql = replace(sql, "$CALM_SCHEMA", "RICALM");
		sql = replace(sql, "$REP_USER", getReportUser());
		String baseFolder = getBaseFolder();
		// A base folder of "data" becomes "data/", while an empty folder replaces $BASEDIR with
		// nothing, so no stray leading slash appears.
		sql = replace(sql, "$BASEDIR", baseFolder.length() == 0 ? "" : baseFolder+"/");
		return sql;
	}
}
