/*
 * Builds a SQL Server data warehouse by running bundled SQL and DDL resources through the
 * inherited executeSql and executeSqlIgnoringErrors helpers, keyed by this plug-in's id. Before a
 * statement runs, preProcessSql swaps placeholders for fixed schema names, the database name read
 * from the JDBC location, the report user and the base folder. Within each method, scripts run in
 * a fixed order: schema creation, then table and view DDL, then initialization scripts.
 * getSeparator returns GO, the SQL Server batch separator.
 */
package com.ibm.team.datawarehouse.service.sqlserver.internal;

import com.ibm.team.datawarehouse.service.AbstractDataWarehouseVendor;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class SqlServerDataWarehouseVendor extends AbstractDataWarehouseVendor {
	private static final String PLUGIN_ID = "com.ibm.team.datawarehouse.service.sqlserver"; //$NON-NLS-1$

	@Override
	public void setupDataWarehouse(Connection connection) throws TeamRepositoryException {
		// The filegroup and file scripts use the error-ignoring helper, so a failure in either
		// does not abort setup.
		executeSqlIgnoringErrors(connection, PLUGIN_ID, "/resources/createDB/createFileGroup.sql"); //$NON-NLS-1$
		executeSqlIgnoringErrors(connection, PLUGIN_ID, "/resources/createDB/createFile.sql"); //$NON-NLS-1$
	}
	
	@Override
	public void createDataWarehouseCoreTables(Connection connection) throws TeamRepositoryException {
		// Only schema creation ignores errors; every DDL and init script below goes through
		// executeSql instead.
		executeSqlIgnoringErrors(connection, PLUGIN_ID, "/resources/createDB/createSchema.sql"); //$NON-NLS-1$
		executeSql(connection, PLUGIN_ID, "/resources/ddl/createSTGCFG.ddl"); //$NON-NLS-1$
		executeSql(connection, PLUGIN_ID, "/resources/ddl/createNF.ddl"); //$NON-NLS-1$
		executeSql(connection, PLUGIN_ID, "/resources/ddl/createRIASSET.ddl"); //$NON-NLS-1$
		executeSql(connection, PLUGIN_ID, "/resources/ddl/createRISCHK.ddl"); //$NON-NLS-1$
		executeSql(connection, PLUGIN_ID, "/resources/ddl/createSTAR.ddl"); //$NON-NLS-1$
		executeSql(connection, PLUGIN_ID, "/resources/ddl/createSTARViews.ddl"); //$NON-NLS-1$
		
		// Initialization scripts start only after every DDL script above has run.
		executeSql(connection, PLUGIN_ID, "/resources/scripts/initCONFIG.sql"); //$NON-NLS-1$
		executeSql(connection, PLUGIN_ID, "/resources/scripts/initNF.sql"); //$NON-NLS-1$
		executeSql(connection, PLUGIN_ID, "/resources/scripts/initRIASSET.sql"); //$NON-NLS-1$
		executeSql(connection, PLUGIN_ID, "/resources/scripts/initRISCHK.sql"); //$NON-NLS-1$
		executeSql(connection, PLUGIN_ID, "/resources/scripts/initSTAR.sql"); //$NON-NLS-1$
		
		//Special handling for setup: enable identity insert on RIDW.D_DATE
		setupIdentityInsert(connection);
	}

	@Override
	public void createDataWarehouseCALMTables(Connection connection) throws TeamRepositoryException {
		executeSqlIgnoringErrors(connection, PLUGIN_ID, "/resources/createDB/createCALMSchema.sql"); //$NON-NLS-1$
		executeSql(connection, PLUGIN_ID, "/resources/ddl/createCALM.ddl"); //$NON-NLS-1$
		executeSql(connection, PLUGIN_ID, "/resources/ddl/createCALMViews.ddl"); //$NON-NLS-1$
		executeSql(connection, PLUGIN_ID, "/resources/scripts/initCALM.sql"); //$NON-NLS-1$
	}

	@Override
	public void grantDataWarehouseCoreReadAccess(Connection connection, boolean ignoreErrors) throws TeamRepositoryException {
		// The flag only chooses which helper runs the same grants script.
		if (ignoreErrors) {
			executeSqlIgnoringErrors(connection, PLUGIN_ID, "/resources/scripts/star_grants.sql"); //$NON-NLS-1$
		} else {
			executeSql(connection, PLUGIN_ID, "/resources/scripts/star_grants.sql"); //$NON-NLS-1$
		}
	}

	@Override
	public void grantDataWarehouseCALMReadAccess(Connection connection, boolean ignoreErrors) throws TeamRepositoryException {
		if (ignoreErrors) {
			executeSqlIgnoringErrors(connection, PLUGIN_ID, "/resources/scripts/calm_grants.sql"); //$NON-NLS-1$
		} else {
			executeSql(connection, PLUGIN_ID, "/resources/scripts/calm_grants.sql"); //$NON-NLS-1$
		}
	}
	
	@Override
	protected String preProcessSql(String sql) throws TeamRepositoryException {
		// Only this exact text returns null. Any other text goes through substitution, including
		// the same statement with different spacing.
		if (sql.equals("CREATE SCHEMA [$(CURRENT_SCHEMA)] AUTHORIZATION [db_owner]")) { //$NON-NLS-1$
			return null;
		} else {
			// For example, a JDBC location containing ";databaseName=DW;" turns "$(DBNAME)" into
			// "DW".
			sql = replace(sql, "$(DBNAME)", getDBName()); //$NON-NLS-1$
			sql = replace(sql, "$(NF_SCHEMA)", "RIODS"); //$NON-NLS-1$ //$NON-NLS-2$
			sql = replace(sql, "$(RIASSET)", "RIASSET"); //$NON-NLS-1$ //$NON-NLS-2$
			sql = replace(sql, "$(RISCHK)", "RISCHK"); //$NON-NLS-1$ //$NON-NLS-2$
			sql = replace(sql, "$(STAR_SCHEMA)", "RIDW"); //$NON-NLS-1$ //$NON-NLS-2$
			sql = replace(sql, "$(RIBA_SCHEMA)", "RIBA"); //$NON-NLS-1$ //$NON-NLS-2$
			sql = replace(sql, "$(CALM_SCHEMA)", "RICALM"); //$NON-NLS-1$ //$NON-NLS-2$
			sql = replace(sql, "$(REP_USER)", getReportUser()); //$NON-NLS-1$
			sql = replace(sql, "$(DATA_HOME)", getBaseFolder()); //$NON-NLS-1$
			return sql;
		}
	}

	protected String getSeparator() {
		return "GO"; //$NON-NLS-1$
	}
	
	/**
	 * On an SQLException from createStatement or execute, the statement is closed, the connection
	 * rolled back and the error wrapped.
	 */
	private void setupIdentityInsert(Connection connection) throws TeamRepositoryException {
		try {
			Statement statement = null;
			try {
				statement = connection.createStatement();
				statement.execute("SET IDENTITY_INSERT RIDW.D_DATE ON"); //$NON-NLS-1$
			} catch (SQLException e) {
				if (statement != null) {
					statement.close();
					// Nulling here keeps the finally block from closing the statement a second
					// time.
					statement = null;
				}
				connection.rollback();
				throw new TeamRepositoryException(e);
			} finally {
				if (statement != null) {
					statement.close();
					statement = null;
				}
			}
			// Reached only when execute succeeded, because the catch above always throws.
			connection.commit();
		} catch (SQLException e) {
			throw new TeamRepositoryException(e);
		}
	}
	
	private String getDBName() throws TeamRepositoryException {
		for (String part : getJdbcLocation().split(";")) { //$NON-NLS-1$
			part = part.trim();
			if (part.startsWith("databaseName")) { //$NON-NLS-1$
				String[] keyValue = part.split("="); //$NON-NLS-1$
				if (keyValue.length > 1) {
					return keyValue[1];
				}
			}
		}
		return "RIDW"; //$NON-NLS-1$
	}
}
