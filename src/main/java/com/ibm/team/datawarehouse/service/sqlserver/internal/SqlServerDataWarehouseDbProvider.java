/*
 * Builds the SQL Server flavour of the data warehouse database by running script resources on a
 * JDBC connection through the inherited execute helpers: it creates filegroups, schemas, tables
 * and grants, and it migrates existing schemas step by step. Each migration method walks a chain
 * keyed by version strings and returns the version it reached. preProcessSql rewrites statement
 * text by filling in placeholders for the database name, schemas, report user, data folder and
 * table or index space names. getDBName supplies the database name for that rewrite from the JDBC
 * location. getStringLiteral and getSeparator give the SQL Server literal form and the batch
 * separator keyword.
 */
package com.ibm.team.datawarehouse.service.sqlserver.internal;

import com.ibm.team.datawarehouse.service.AbstractDataWarehouseDbProvider;
import com.ibm.team.datawarehouse.service.etl.util.DataWarehouseFunctions;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

public class SqlServerDataWarehouseDbProvider extends AbstractDataWarehouseDbProvider {

	/**
	 * Passed together with every script path to the inherited execute helpers.
	 */
	private static final String PLUGIN_ID="com.ibm.team.datawarehouse.service.sqlserver"; //$NON-NLS-1$

	@Override
	public String getStringLiteral(String string) throws TeamRepositoryException {
		// The N prefix makes this a Unicode literal in SQL Server; O'Brien becomes N'O''Brien'. A
		// null argument goes through StringBuilder.append(String), which appends the text null,
		// giving N'null'.
		StringBuilder literal = new StringBuilder();
		literal.append("N'"); //$NON-NLS-1$
		// embedded quotes are doubled so the value cannot terminate the literal
		literal.append(string == null ? null : string.replace("'", "''")); //$NON-NLS-1$ //$NON-NLS-2$
		literal.append("'"); //$NON-NLS-1$
		return literal.toString();
	}

	@Override
	public void setupDataWarehouseCoreSpace(Connection connection) throws TeamRepositoryException {
		// Errors from the filegroup script are swallowed, while the file script that follows must
		// succeed or the call throws.
		executeSqlIgnoringErrors(connection,PLUGIN_ID,"/resources/createDB/createFileGroup.sql"); //$NON-NLS-1$
		executeSql(connection,PLUGIN_ID,"/resources/createDB/createFile.sql"); //$NON-NLS-1$
	}

	/**
	 * Does nothing on this database; the CALM objects are set up only by
	 * createDataWarehouseCALMTables.
	 */
	@Override
	public void setupDataWarehouseCALMSpace(Connection connection)
			throws TeamRepositoryException {
	}
	
	
	@Override
	public void createDataWarehouseCoreTables(Connection connection) throws TeamRepositoryException {
		// The schema script runs first, then the DDL scripts, then the init scripts; a failure in
		// any script stops the remaining ones.
		executeSql(connection,PLUGIN_ID,"/resources/createDB/createSchema.sql"); //$NON-NLS-1$
		executeSql(connection,PLUGIN_ID,"/resources/ddl/createSTGCFG.ddl"); //$NON-NLS-1$
		executeSql(connection,PLUGIN_ID,"/resources/ddl/createNF.ddl"); //$NON-NLS-1$
		executeSql(connection,PLUGIN_ID,"/resources/ddl/createRIASSET.ddl"); //$NON-NLS-1$
		executeSql(connection,PLUGIN_ID,"/resources/ddl/createRISCHK.ddl"); //$NON-NLS-1$
		executeSql(connection,PLUGIN_ID,"/resources/ddl/createSTAR.ddl"); //$NON-NLS-1$
		executeSql(connection,PLUGIN_ID,"/resources/ddl/createSTARViews.ddl"); //$NON-NLS-1$
		executeSql(connection,PLUGIN_ID,"/resources/scripts/initCONFIG.sql"); //$NON-NLS-1$
		executeSql(connection,PLUGIN_ID,"/resources/scripts/initNF.sql"); //$NON-NLS-1$
		executeSql(connection,PLUGIN_ID,"/resources/scripts/initRIASSET.sql"); //$NON-NLS-1$
		executeSql(connection,PLUGIN_ID,"/resources/scripts/initRISCHK.sql"); //$NON-NLS-1$
		executeSql(connection,PLUGIN_ID,"/resources/scripts/initSTAR.sql"); //$NON-NLS-1$
	}

	@Override
	public void createDataWarehouseCALMTables(Connection connection)
			throws TeamRepositoryException {
		// Same pattern as the core setup: schema, then tables and views, then the init script.
		executeSql(connection,PLUGIN_ID,"/resources/createDB/createCALMSchema.sql"); //$NON-NLS-1$
		executeSql(connection,PLUGIN_ID,"/resources/ddl/createCALM.ddl"); //$NON-NLS-1$
		executeSql(connection,PLUGIN_ID,"/resources/ddl/createCALMViews.ddl"); //$NON-NLS-1$
		executeSql(connection,PLUGIN_ID,"/resources/scripts/initCALM.sql"); //$NON-NLS-1$
	}
			

	@Override
	public void grantDataWarehouseCoreReadAccess(Connection connection, boolean ignoreErrors) throws TeamRepositoryException {
		// The flag only chooses between the lenient and the strict helper; the same grant script
		// runs either way.
		if (ignoreErrors) {
			executeSqlIgnoringErrors(connection,PLUGIN_ID,"/resources/scripts/star_grants.sql"); //$NON-NLS-1$
		} else {
			executeSql(connection,PLUGIN_ID,"/resources/scripts/star_grants.sql"); //$NON-NLS-1$
		}
		
	}

	@Override
	public void grantDataWarehouseCALMReadAccess(Connection connection,
			boolean ignoreErrors) throws TeamRepositoryException {
		// Same choice as the core grants, applied to the CALM grant script.
		if (ignoreErrors) {
			executeSqlIgnoringErrors(connection,PLUGIN_ID,"/resources/scripts/calm_grants.sql"); //$NON-NLS-1$
		} else {
			executeSql(connection,PLUGIN_ID,"/resources/scripts/calm_grants.sql"); //$NON-NLS-1$
		}
	}

	@Override
	public String migrateDataWarehouseCoreTables(Connection conn, String version)
			throws TeamRepositoryException {
		// Each step runs only if the version matches, then moves the version on so that the next
		// test matches, so a database at any version in the chain receives every later step in
		// order. For example, "2.0.5 S1" runs four scripts and returns "5.0.2 S1". A version not
		// in the chain runs nothing and comes back unchanged; a null version throws
		// NullPointerException here.
		if (version.equals("1.0.0.1")) { //$NON-NLS-1$ 
			// Migration steps use a helper that skips grant and user errors, unlike the strict
			// executeSql used when tables are created.
			executeSqlIgnoringGrantAndUserErrors(conn,PLUGIN_ID,"/resources/migration/migration_1001_to_1002.sql"); //$NON-NLS-1$
			version = "1.0.0.2"; //$NON-NLS-1$
		}
		if (version.equals("1.0.0.2")) { //$NON-NLS-1$ 
			executeSqlIgnoringGrantAndUserErrors(conn,PLUGIN_ID,"/resources/migration/migration_1002_to_1011.sql"); //$NON-NLS-1$
			version = "1.0.1.1"; //$NON-NLS-1$
		}
		if (version.equals("1.0.1.1")) { //$NON-NLS-1$ 
			executeSqlIgnoringGrantAndUserErrors(conn,PLUGIN_ID,"/resources/migration/migration_1011_to_20.sql"); //$NON-NLS-1$
			version = "2.0"; //$NON-NLS-1$
		}
		if (version.equals("2.0")) { //$NON-NLS-1$ 
			executeSqlIgnoringGrantAndUserErrors(conn,PLUGIN_ID,"/resources/migration/migration_20_to_20RC1.sql"); //$NON-NLS-1$
			version = "2.0 RC1"; //$NON-NLS-1$
		}
		if (version.equals("2.0 RC1")) { //$NON-NLS-1$ 
			executeSqlIgnoringGrantAndUserErrors(conn,PLUGIN_ID,"/resources/migration/migration_20RC1_to_20RC2.sql"); //$NON-NLS-1$
			version = "2.0 RC2"; //$NON-NLS-1$
		}
		if (version.equals("2.0 RC2")) { //$NON-NLS-1$ 
			executeSqlIgnoringGrantAndUserErrors(conn,PLUGIN_ID,"/resources/migration/migration_20RC2_to_20RC5.sql"); //$NON-NLS-1$
			version = "2.0 RC5"; //$NON-NLS-1$
		}
		if (version.equals("2.0 RC5")) { //$NON-NLS-1$ 
			executeSqlIgnoringGrantAndUserErrors(conn,PLUGIN_ID,"/resources/migration/migration_2000_to_2001.sql"); //$NON-NLS-1$
			version = "2.0.0.1 RC4"; //$NON-NLS-1$
		}
		if (version.equals("2.0.0.1 RC4")) { //$NON-NLS-1$ 
			executeSqlIgnoringGrantAndUserErrors(conn,PLUGIN_ID,"/resources/migration/migration_2001_to_201.sql"); //$NON-NLS-1$
			version = "2.0.1 RC1"; //$NON-NLS-1$
		}
		if (version.equals("2.0.1 RC1")) { //$NON-NLS-1$ 
			executeSqlIgnoringGrantAndUserErrors(conn,PLUGIN_ID,"/resources/migration/migration_201_to_201RC2.sql"); //$NON-NLS-1$
			version = "2.0.1 RC2"; //$NON-NLS-1$
		}
		
		if (version.equals("2.0.1 RC2")) { //$NON-NLS-1$ 
			executeSqlIgnoringGrantAndUserErrors(conn,PLUGIN_ID,"/resources/migration/migration_201_to_203.sql"); //$NON-NLS-1$
			version = "2.0.3 RC2"; //$NON-NLS-1$
		}
		
		if (version.equals("2.0.3 RC2")) { //$NON-NLS-1$ 
			executeSqlIgnoringGrantAndUserErrors(conn,PLUGIN_ID,"/resources/migration/migration_203_to_203M3.sql"); //$NON-NLS-1$
			version = "2.0.3 M3"; //$NON-NLS-1$
		}
		
		if (version.equals("2.0.3 M3")) { //$NON-NLS-1$ 
			executeSqlIgnoringGrantAndUserErrors(conn,PLUGIN_ID,"/resources/migration/migration_203M3_to_203RC1.sql"); //$NON-NLS-1$
			version = "2.0.3 RC1"; //$NON-NLS-1$
		}
		
		if (version.equals("2.0.3 RC1")) { //$NON-NLS-1$ 
			executeSqlIgnoringGrantAndUserErrors(conn,PLUGIN_ID,"/resources/migration/migration_203_to_205S1.sql"); //$NON-NLS-1$
			version = "2.0.5 S1"; //$NON-NLS-1$
		}
		
		if (version.equals("2.0.5 S1")) { //$NON-NLS-1$ 
			executeSqlIgnoringGrantAndUserErrors(conn,PLUGIN_ID,"/resources/migration/migration_205S1_to_205S2.sql"); //$NON-NLS-1$
			version = "2.0.5 S2"; //$NON-NLS-1$
		}
		
		if (version.equals("2.0.5 S2")) { //$NON-NLS-1$ 
			executeSqlIgnoringGrantAndUserErrors(conn,PLUGIN_ID,"/resources/migration/migration_205S2_to_205RC1.sql"); //$NON-NLS-1$
			version = "2.0.5 RC1"; //$NON-NLS-1$
		}
		
		if (version.equals("2.0.5 RC1")) { //$NON-NLS-1$ 
			executeSqlIgnoringGrantAndUserErrors(conn,PLUGIN_ID,"/resources/migration/migration_205RC1_to_205RC2.sql"); //$NON-NLS-1$
			version = "2.0.5 RC2"; //$NON-NLS-1$
		}
		
		if (version.equals("2.0.5 RC2")) { //$NON-NLS-1$ 
			executeSqlIgnoringGrantAndUserErrors(conn,PLUGIN_ID,"/resources/migration/migration_205_to_502.sql"); //$NON-NLS-1$
			version = "5.0.2 S1"; //$NON-NLS-1$
		}
		
		// Callers get the last version reached, which equals the input when no step matched.
		return version;
	}

	@Override
	public String migrateDataWarehouseCALMTables(Connection conn, String version)
			throws TeamRepositoryException {
		// The CALM chain works like the core one: "4.0.3 RC2" runs two scripts and returns "5.0
		// S4".
		if (version.equals("3.0.1")) { //$NON-NLS-1$ 
			executeSqlIgnoringGrantAndUserErrors(conn,PLUGIN_ID,"/resources/migration/calm_301_to_3011.sql"); //$NON-NLS-1$
			version = "3.0.1.1"; //$NON-NLS-1$
		}
		if (version.equals("3.0.1.1")) { //$NON-NLS-1$ 
			executeSqlIgnoringGrantAndUserErrors(conn,PLUGIN_ID,"/resources/migration/calm_3011_to_40.sql"); //$NON-NLS-1$
			version = "4.0"; //$NON-NLS-1$
		}
		if (version.equals("4.0")) { //$NON-NLS-1$ 
			executeSqlIgnoringGrantAndUserErrors(conn,PLUGIN_ID,"/resources/migration/calm_40_to_40M7.sql"); //$NON-NLS-1$
			version = "4.0 M7"; //$NON-NLS-1$
		}
		if (version.equals("4.0 M7")) { //$NON-NLS-1$ 
			executeSqlIgnoringGrantAndUserErrors(conn,PLUGIN_ID,"/resources/migration/calm_40M7_to_40RC1.sql"); //$NON-NLS-1$
			version = "4.0 RC1"; //$NON-NLS-1$
		}
		if (version.equals("4.0 RC1")) { //$NON-NLS-1$ 
			executeSqlIgnoringGrantAndUserErrors(conn,PLUGIN_ID,"/resources/migration/calm_40RC1_to_40RC2.sql"); //$NON-NLS-1$
			version = "4.0 RC2"; //$NON-NLS-1$
		}
		if (version.equals("4.0 RC2")) { //$NON-NLS-1$ 
			executeSqlIgnoringGrantAndUserErrors(conn,PLUGIN_ID,"/resources/migration/calm_40RC2_to_401.sql"); //$NON-NLS-1$
			version = "4.0.1 M1"; //$NON-NLS-1$
		}
		
		if (version.equals("4.0.1 M1")) { //$NON-NLS-1$ 
			executeSqlIgnoringGrantAndUserErrors(conn,PLUGIN_ID,"/resources/migration/calm_401_to_403.sql"); //$NON-NLS-1$
			version = "4.0.3 M1"; //$NON-NLS-1$
		}
		
		if (version.equals("4.0.3 M1")) { //$NON-NLS-1$ 
			executeSqlIgnoringGrantAndUserErrors(conn,PLUGIN_ID,"/resources/migration/calm_403_to_403M3.sql"); //$NON-NLS-1$
			version = "4.0.3 M3"; //$NON-NLS-1$
		}
		
		if (version.equals("4.0.3 M3")) { //$NON-NLS-1$ 
			executeSqlIgnoringGrantAndUserErrors(conn,PLUGIN_ID,"/resources/migration/calm_403M3_to_403M4.sql"); //$NON-NLS-1$
			version = "4.0.3 M4"; //$NON-NLS-1$
		}
		
		if (version.equals("4.0.3 M4")) { //$NON-NLS-1$ 
			executeSqlIgnoringGrantAndUserErrors(conn,PLUGIN_ID,"/resources/migration/calm_403M4_to_403RC1.sql"); //$NON-NLS-1$
			version = "4.0.3 RC1"; //$NON-NLS-1$
		}
		
		if (version.equals("4.0.3 RC1")) { //$NON-NLS-1$ 
			executeSqlIgnoringGrantAndUserErrors(conn,PLUGIN_ID,"/resources/migration/calm_403RC1_to_403RC2.sql"); //$NON-NLS-1$
			version = "4.0.3 RC2"; //$NON-NLS-1$
		}
		
		if (version.equals("4.0.3 RC2")) { //$NON-NLS-1$ 
			executeSqlIgnoringGrantAndUserErrors(conn,PLUGIN_ID,"/resources/migration/calm_403_to_405S2.sql"); //$NON-NLS-1$
			version = "4.0.5 S2"; //$NON-NLS-1$
		}
		
		if (version.equals("4.0.5 S2")) { //$NON-NLS-1$ 
			// Only this last step uses the helper that also skips creation errors.
			executeSqlIgnoringGrantUserAndCreationErrors(conn,PLUGIN_ID,"/resources/migration/calm_406_to_50.sql"); //$NON-NLS-1$
			version = "5.0 S4"; //$NON-NLS-1$
		}
		return version;
	}

	@Override
	public void updateStatistics(Connection conn, String schema, String table) throws TeamRepositoryException {
		// Schema and table are inserted unquoted and joined by a dot, so "sch" and "tbl" give
		// ALTER INDEX ALL ON sch.tbl REORGANIZE.
		String sql = String.format("ALTER INDEX ALL ON %s.%s REORGANIZE", schema, table); //$NON-NLS-1$
		try {
			Statement stmt = conn.createStatement();
			// The inner finally closes the statement even when execute throws.
			try {
				stmt.execute(sql);
			} finally {
				stmt.close();
			}
		} catch (SQLException e) {
			// An SQLException from createStatement, execute or close is wrapped, so callers see
			// only TeamRepositoryException.
			throw new TeamRepositoryException(e);
		}
		
	}

	@Override
	public String getSeparator() throws TeamRepositoryException {
		// GO is the keyword that SQL Server scripts place between batches.
		return "GO"; //$NON-NLS-1$
	}
	
	protected String preProcessSql(String sql) throws TeamRepositoryException {
		// Only this exact, case-sensitive statement text gives null; any other text is returned
		// after the substitutions below.
		if (sql.equals("CREATE SCHEMA [$(CURRENT_SCHEMA)] AUTHORIZATION [db_owner]")) { //$NON-NLS-1$
			return null;
		}
		// The bracketed form must be replaced before the bare form. With the name RIDW,
		// "[$(DBNAME)]" becomes "[RIDW]"; if the bare replacement ran first, the result would be
		// "[[RIDW]]".
		sql = replace(sql, "[$(DBNAME)]", "[" + getDBName() + "]");  //$NON-NLS-1$//$NON-NLS-2$
		sql = replace(sql, "$(DBNAME)", "[" + getDBName() + "]");  //$NON-NLS-1$//$NON-NLS-2$
		// Each schema name is computed by DataWarehouseFunctions from the same prefix, so a
		// changed prefix moves every schema together.
		sql = replace(sql, "$(CONFIG_SCHEMA)", DataWarehouseFunctions.getConfigSchema(getSchemaPrefix())); //$NON-NLS-1$
		sql = replace(sql, "$(NF_SCHEMA)", DataWarehouseFunctions.getOdsSchema(getSchemaPrefix())); //$NON-NLS-1$
		sql = replace(sql, "$(RIASSET)", DataWarehouseFunctions.getAssetSchema(getSchemaPrefix())); //$NON-NLS-1$
		sql = replace(sql, "$(RISCHK)", DataWarehouseFunctions.getSchkSchema(getSchemaPrefix())); //$NON-NLS-1$
		sql = replace(sql, "$(STAR_SCHEMA)", DataWarehouseFunctions.getDwSchema(getSchemaPrefix())); //$NON-NLS-1$
		sql = replace(sql, "$(RIBA_SCHEMA)", DataWarehouseFunctions.getBaSchema(getSchemaPrefix())); //$NON-NLS-1$
		sql = replace(sql, "$(CALM_SCHEMA)", DataWarehouseFunctions.getCalmSchema(getSchemaPrefix())); //$NON-NLS-1$
		sql = replace(sql, "$(REP_USER)", getReportUser()); //$NON-NLS-1$
		sql = replace(sql, "$(DATA_HOME)", getBaseFolder()); //$NON-NLS-1$

		// An empty name leaves the default tokens in place. Otherwise both the upper-case and the
		// lower-case token are replaced with the name in matching case: "myTs" turns VNF_32K into
		// MYTS and vnf_32k into myts. Mixed-case spellings of a token are left unchanged.
		String odsTableSpace = getOdsTableSpaceName();
		if (!odsTableSpace.isEmpty()) {
			sql = replace(sql,"VNF_32K",odsTableSpace.toUpperCase(Locale.ENGLISH)); //$NON-NLS-1$
			sql = replace(sql,"vnf_32k",odsTableSpace.toLowerCase(Locale.ENGLISH)); //$NON-NLS-1$
		}
		// The same case-matched replacement is applied to the index space token.
		String odsIndexSpace = getOdsIndexSpaceName();
		if (!odsIndexSpace.isEmpty()) {
			sql = replace(sql,"VNF_IDX",odsIndexSpace.toUpperCase(Locale.ENGLISH)); //$NON-NLS-1$
			sql = replace(sql,"vnf_idx",odsIndexSpace.toLowerCase(Locale.ENGLISH)); //$NON-NLS-1$
		}
		// The star table space override follows the same empty-check and case-matched replacement.
		String starTableSpace = getStarTableSpaceName();
		if (!starTableSpace.isEmpty()) {
			sql = replace(sql,"VSTR_32K",starTableSpace.toUpperCase(Locale.ENGLISH)); //$NON-NLS-1$
			sql = replace(sql,"vstr_32k",starTableSpace.toLowerCase(Locale.ENGLISH)); //$NON-NLS-1$
		}
		// The star index space override follows the same empty-check and case-matched replacement.
		String starIndexSpace = getStarIndexSpaceName();
		if (!starIndexSpace.isEmpty()) {
			sql = replace(sql,"VSTR_IDX",starIndexSpace.toUpperCase(Locale.ENGLISH)); //$NON-NLS-1$
			sql = replace(sql,"vstr_idx",starIndexSpace.toLowerCase(Locale.ENGLISH)); //$NON-NLS-1$
		}
		return sql;
	}
	
	private String getDBName() throws TeamRepositoryException {
		
		String[] args = getJdbcLocation().split(";"); //$NON-NLS-1$
		for (String arg : args) {
			arg = arg.trim();
			if (arg.startsWith("databaseName")) { //$NON-NLS-1$
				String[] val = arg.split("="); //$NON-NLS-1$
				if (val.length > 1) {
					return val[1];
				}
			}
		}
		// Used when no segment carries a database name, including a bare "databaseName" with no
		// value.
		return "RIDW"; //$NON-NLS-1$
	}

}
