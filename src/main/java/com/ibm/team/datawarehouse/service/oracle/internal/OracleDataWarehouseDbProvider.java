/*
 * Adapts the data warehouse provider to Oracle: it renders dates as TO_DATE literals, rewrites
 * each script statement by filling &&-placeholders with configured schema, user, folder and
 * tablespace names, and writes finished statements to an optional writer with Oracle terminators.
 * The public setup, creation, grant and migration methods run bundled resource scripts through the
 * inherited executeSql helpers, always passing PLUGIN_ID. The two migrate methods step a version
 * string forward script by script and return the version they reach. updateStatistics bypasses the
 * scripts and runs one ANALYZE statement directly on the given connection.
 */
package com.ibm.team.datawarehouse.service.oracle.internal;

import com.ibm.team.datawarehouse.service.AbstractDataWarehouseDbProvider;
import com.ibm.team.datawarehouse.service.etl.util.DataWarehouseFunctions;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

public class OracleDataWarehouseDbProvider extends AbstractDataWarehouseDbProvider {

    /**
     * Passed with every resource path in this class to the executeSql helpers.
     */
    private static final String PLUGIN_ID = "com.ibm.team.datawarehouse.service.oracle"; //$NON-NLS-1$
	
	/**
	 * java.sql.Date prints as yyyy-mm-dd, which matches the format mask, so the result reads
	 * TO_DATE('yyyy-mm-dd', 'YYYY-MM-DD') with the date's own digits.
	 */
	@Override
	public String getDateLiteral(Date date) throws TeamRepositoryException {
		return new StringBuilder().append("TO_DATE('").append(date).append("', 'YYYY-MM-DD')").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Returns null for the three user-setup statements and the rewritten text for everything else.
	 * The skip checks run before any replacement, so they still see the raw &&DBA_USER and
	 * &&REP_USER placeholders. Upper-casing with Locale.ENGLISH keeps the match from depending on
	 * the default locale's casing rules.
	 */
	protected String preProcessSql(String sql) throws TeamRepositoryException {
		// Skip the creation of the dba user.
		if (sql.toUpperCase(Locale.ENGLISH).startsWith("CREATE USER &&DBA_USER")) { //$NON-NLS-1$
			// startsWith needs the statement to begin exactly with this text, single spaces
			// included; leading whitespace or a doubled space lets the statement through
			// unskipped.
			return null;
		}
		// Skip granting the DBA role.
		if (sql.toUpperCase(Locale.ENGLISH).startsWith("GRANT DBA TO &&DBA_USER")) { //$NON-NLS-1$
			return null;
		}
		// Also drops creation of the report user, although &&REP_USER is still substituted in
		// other statements further down.
		if (sql.toUpperCase(Locale.ENGLISH).startsWith("CREATE USER &&REP_USER")) { //$NON-NLS-1$
			return null;
		}
		 
		// Replace the schema names...
		sql = replace(sql, "&&CONFIG_SCHEMA..", DataWarehouseFunctions.getConfigSchema(getSchemaPrefix()) + "."); //$NON-NLS-1$ //$NON-NLS-2$
		sql = replace(sql, "&&NF_SCHEMA..", DataWarehouseFunctions.getOdsSchema(getSchemaPrefix()) + "."); //$NON-NLS-1$ //$NON-NLS-2$
		sql = replace(sql, "&&RIASSET..", DataWarehouseFunctions.getAssetSchema(getSchemaPrefix()) + "."); //$NON-NLS-1$ //$NON-NLS-2$
		sql = replace(sql, "&&RISCHK..", DataWarehouseFunctions.getSchkSchema(getSchemaPrefix()) + "."); //$NON-NLS-1$ //$NON-NLS-2$
		sql = replace(sql, "&&STAR_SCHEMA..", DataWarehouseFunctions.getDwSchema(getSchemaPrefix()) + "."); //$NON-NLS-1$ //$NON-NLS-2$
		sql = replace(sql, "&&RIBA_SCHEMA..", DataWarehouseFunctions.getBaSchema(getSchemaPrefix()) + "."); //$NON-NLS-1$ //$NON-NLS-2$
		sql = replace(sql, "&&CALM_SCHEMA..", DataWarehouseFunctions.getCalmSchema(getSchemaPrefix()) + "."); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Catches the placeholders that remain once the ".." forms are gone, for example a schema
		// named on its own in a GRANT or CREATE statement.
		sql = replace(sql, "&&CONFIG_SCHEMA", DataWarehouseFunctions.getConfigSchema(getSchemaPrefix())); //$NON-NLS-1$
		sql = replace(sql, "&&NF_SCHEMA", DataWarehouseFunctions.getOdsSchema(getSchemaPrefix())); //$NON-NLS-1$
		sql = replace(sql, "&&RIASSET", DataWarehouseFunctions.getAssetSchema(getSchemaPrefix())); //$NON-NLS-1$
		sql = replace(sql, "&&RISCHK", DataWarehouseFunctions.getSchkSchema(getSchemaPrefix())); //$NON-NLS-1$
		sql = replace(sql, "&&STAR_SCHEMA", DataWarehouseFunctions.getDwSchema(getSchemaPrefix())); //$NON-NLS-1$
		sql = replace(sql, "&&RIBA_SCHEMA", DataWarehouseFunctions.getBaSchema(getSchemaPrefix())); //$NON-NLS-1$
		sql = replace(sql, "&&CALM_SCHEMA", DataWarehouseFunctions.getCalmSchema(getSchemaPrefix())); //$NON-NLS-1$
	 
		// Substituted only after the skip checks above, which rely on seeing the raw placeholder.
		sql = replace(sql, "&&REP_USER", getReportUser()); //$NON-NLS-1$
		 
		// Replace '&&DATA_HOME/oradata/&&ORACLE_SID' with the configured base folder...
		sql = replace(sql, "&&DATA_HOME/oradata/&&ORACLE_SID", getBaseFolder()); //$NON-NLS-1$

		// Replace references to ODS table spaces if a name has been specified...
		String odsTableSpaceName = getOdsTableSpaceName();
		// An empty name keeps the script's default tablespace names. Upper and lower forms are
		// replaced in separate calls, each with the configured name cased to match, so both
		// spellings in the scripts are covered.
		if (!odsTableSpaceName.isEmpty()) {
			sql = replace(sql, "VNF_32K", odsTableSpaceName.toUpperCase(Locale.ENGLISH)); //$NON-NLS-1$
			sql = replace(sql, "vnf_32k", odsTableSpaceName.toLowerCase(Locale.ENGLISH)); //$NON-NLS-1$
		}
		// Same pattern for the ODS index tablespace.
		String odsIndexSpaceName = getOdsIndexSpaceName();
		if (!odsIndexSpaceName.isEmpty()) {
			sql = replace(sql, "VNF_IDX", odsIndexSpaceName.toUpperCase(Locale.ENGLISH)); //$NON-NLS-1$
			sql = replace(sql, "vnf_idx", odsIndexSpaceName.toLowerCase(Locale.ENGLISH)); //$NON-NLS-1$
		}
		
		// Replace references to STAR table spaces if a name has been specified...
		String starTableSpaceName = getStarTableSpaceName();
		// STAR tablespaces follow the same rule: an empty name leaves the defaults in place.
		if (!starTableSpaceName.isEmpty()) {
			sql = replace(sql, "VSTR_32K", starTableSpaceName.toUpperCase(Locale.ENGLISH)); //$NON-NLS-1$
			sql = replace(sql, "vstr_32k", starTableSpaceName.toLowerCase(Locale.ENGLISH)); //$NON-NLS-1$
		}
		String starIndexSpaceName = getStarIndexSpaceName();
		if (!starIndexSpaceName.isEmpty()) {
			sql = replace(sql, "VSTR_IDX", starIndexSpaceName.toUpperCase(Locale.ENGLISH)); //$NON-NLS-1$
			sql = replace(sql, "vstr_idx", starIndexSpaceName.toLowerCase(Locale.ENGLISH)); //$NON-NLS-1$
		}
		
		// Replace references to temporary table space if a name has been specified...
		String temporaryTableSpaceName = getTemporaryTableSpaceName();
		// The temporary tablespace is handled the same way, in both cases.
		if (!temporaryTableSpaceName.isEmpty()) {
			sql = replace(sql, "RIS_TEMP", temporaryTableSpaceName.toUpperCase(Locale.ENGLISH)); //$NON-NLS-1$
			sql = replace(sql, "ris_temp", temporaryTableSpaceName.toLowerCase(Locale.ENGLISH)); //$NON-NLS-1$
		}

		return sql;
	}
	
	/**
	 * Adds a semicolon when the text ends in END preceded by a semicolon or a space, so "BEGIN x;
	 * END" becomes "BEGIN x; END;". A lower-case "end", trailing whitespace or a word such as
	 * "XEND" is left unchanged.
	 */
	protected String postProcessSql(String sql) throws TeamRepositoryException {
		// Terminate a trailing END with a semicolon...
		if (sql.endsWith(";END") || sql.endsWith(" END")) { //$NON-NLS-1$ //$NON-NLS-2$
			sql += ";"; //$NON-NLS-1$
		}
		
		return sql;
	}
	
	/**
	 * Returns false and writes nothing when there is no writer. Any text containing "BEGIN",
	 * wherever it appears and only in upper case, is treated as a block and closed with a line
	 * holding "/"; all other text ends with the configured separator. Each statement is followed
	 * by a blank line.
	 */
	protected boolean writeSql(String sql) throws TeamRepositoryException {
		PrintWriter writer = getWriter();
		if (writer != null) {
			writer.print(sql);
			if (sql.contains("BEGIN")) { //$NON-NLS-1$
				writer.println();
				writer.println('/');
			}
			else {
				writer.println(getSeparator());
			}
			writer.println();
			return true;
		}
		return false;
	}

	/**
	 * The tablespace script runs first, with errors reported through executeSql; only the user
	 * script goes through the variant that ignores grant and user errors.
	 */
	public void setupDataWarehouseCoreSpace(Connection connection) throws TeamRepositoryException {
		executeSql(connection, PLUGIN_ID, "/resources/ddl/tbspace.sql"); //$NON-NLS-1$
		executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/ddl/createUsers.sql"); //$NON-NLS-1$
	}

	/**
	 * Sets up only the CALM users; no tablespace script is run for this part.
	 */
	public void setupDataWarehouseCALMSpace(Connection connection) throws TeamRepositoryException {
		executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/ddl/createCALMUsers.sql"); //$NON-NLS-1$
	}
	
	/**
	 * Runs in a fixed order: all DDL first, with the views after the STAR tables, then the init
	 * scripts. The calls are not caught here, so an exception from one file stops every later
	 * file.
	 */
	public void createDataWarehouseCoreTables(Connection connection) throws TeamRepositoryException {
		executeSql(connection, PLUGIN_ID, "/resources/ddl/createSTGCFG.ddl"); //$NON-NLS-1$
		executeSql(connection, PLUGIN_ID, "/resources/ddl/createNF.ddl"); //$NON-NLS-1$
		executeSql(connection, PLUGIN_ID, "/resources/ddl/createRIASSET.ddl"); //$NON-NLS-1$
		executeSql(connection, PLUGIN_ID, "/resources/ddl/createRISCHK.ddl"); //$NON-NLS-1$
		executeSql(connection, PLUGIN_ID, "/resources/ddl/createSTAR.ddl"); //$NON-NLS-1$
		executeSql(connection, PLUGIN_ID, "/resources/ddl/createSTARViews.ddl"); //$NON-NLS-1$

		executeSql(connection, PLUGIN_ID, "/resources/scripts/initCONFIG.sql"); //$NON-NLS-1$
		executeSql(connection, PLUGIN_ID, "/resources/scripts/initNF.sql"); //$NON-NLS-1$
		executeSql(connection, PLUGIN_ID, "/resources/scripts/initRIASSET.sql"); //$NON-NLS-1$
		executeSql(connection, PLUGIN_ID, "/resources/scripts/initRISCHK.sql"); //$NON-NLS-1$
		executeSql(connection, PLUGIN_ID, "/resources/scripts/initSTAR.sql"); //$NON-NLS-1$
	}
	
	/**
	 * Table DDL, then views, then initial data, in that order.
	 */
	public void createDataWarehouseCALMTables(Connection connection) throws TeamRepositoryException {
		executeSql(connection, PLUGIN_ID, "/resources/ddl/createCALM.ddl"); //$NON-NLS-1$
		executeSql(connection, PLUGIN_ID, "/resources/ddl/createCALMViews.ddl"); //$NON-NLS-1$
		executeSql(connection, PLUGIN_ID, "/resources/scripts/initCALM.sql"); //$NON-NLS-1$
	}
	
	/**
	 * The flag only chooses between the error-ignoring and plain helpers; both run the same grant
	 * script.
	 */
	public void grantDataWarehouseCoreReadAccess(Connection connection, boolean ignoreErrors) throws TeamRepositoryException {
		if (ignoreErrors) {
			executeSqlIgnoringErrors(connection, PLUGIN_ID,"/resources/scripts/star_grants.sql"); //$NON-NLS-1$
		}
		else {
			executeSql(connection, PLUGIN_ID,  "/resources/scripts/star_grants.sql"); //$NON-NLS-1$
		}
	} 

	/**
	 * Same choice as the core grants, applied to the CALM grant script.
	 */
	public void grantDataWarehouseCALMReadAccess(Connection connection, boolean ignoreErrors) throws TeamRepositoryException {
		if (ignoreErrors) {
			executeSqlIgnoringErrors(connection, PLUGIN_ID,"/resources/scripts/calm_grants.sql"); //$NON-NLS-1$
		}
		else {
			executeSql(connection, PLUGIN_ID,  "/resources/scripts/calm_grants.sql"); //$NON-NLS-1$
		}
	} 

	/**
	 * Each test reads the value the previous step just set, so one call runs every step from the
	 * given version up to "2.0.5 RC2". For example, "2.0.5 S1" runs S1 to S2, S2 to RC1 and RC1 to
	 * RC2, then returns "2.0.5 RC2". Matching is exact, so an unknown version runs nothing and
	 * comes back unchanged. A new step has to go after the block that produces its starting
	 * version.
	 */
	public String migrateDataWarehouseCoreTables(Connection connection, String oldVersion) throws TeamRepositoryException {
		if (oldVersion.equals("1.0.0.1")) { //$NON-NLS-1$
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_1001_to_1002.sql"); //$NON-NLS-1$
			oldVersion = "1.0.0.2"; //$NON-NLS-1$
		}
		if (oldVersion.equals("1.0.0.2")) { //$NON-NLS-1$
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_1002_to_1011.sql"); //$NON-NLS-1$
			oldVersion = "1.0.1.1"; //$NON-NLS-1$
		}
		if (oldVersion.equals("1.0.1.1")) { //$NON-NLS-1$
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_1011_to_20.sql"); //$NON-NLS-1$
			oldVersion = "2.0"; //$NON-NLS-1$
		}
		if (oldVersion.equals("2.0")) { //$NON-NLS-1$
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_20_to_20RC1.sql"); //$NON-NLS-1$
			oldVersion = "2.0 RC1"; //$NON-NLS-1$
		}
		if (oldVersion.equals("2.0 RC1")) { //$NON-NLS-1$
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_20RC1_to_20RC2.sql"); //$NON-NLS-1$
			oldVersion = "2.0 RC2"; //$NON-NLS-1$
		}
		if (oldVersion.equals("2.0 RC2")) { //$NON-NLS-1$
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_20RC2_to_20RC5.sql"); //$NON-NLS-1$
			oldVersion = "2.0 RC5"; //$NON-NLS-1$
		}
		if (oldVersion.equals("2.0 RC5")) { //$NON-NLS-1$
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_2000_to_2001.sql"); //$NON-NLS-1$
			oldVersion = "2.0.0.1 RC4"; //$NON-NLS-1$
		}
		if (oldVersion.equals("2.0.0.1 RC4")) { //$NON-NLS-1$
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_2001_to_201.sql"); //$NON-NLS-1$
			oldVersion = "2.0.1 RC1"; //$NON-NLS-1$
		}
		if (oldVersion.equals("2.0.1 RC1")) { //$NON-NLS-1$
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_201_to_201RC2.sql"); //$NON-NLS-1$
			oldVersion = "2.0.1 RC2"; //$NON-NLS-1$
		}
		if (oldVersion.equals("2.0.1 RC2")) { //$NON-NLS-1$
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_201_to_203.sql"); //$NON-NLS-1$
			oldVersion = "2.0.3 RC2"; //$NON-NLS-1$
		}
		if (oldVersion.equals("2.0.3 RC2")) { //$NON-NLS-1$
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_203_to_203M3.sql"); //$NON-NLS-1$
			oldVersion = "2.0.3 M3"; //$NON-NLS-1$
		}
		if (oldVersion.equals("2.0.3 M3")) { //$NON-NLS-1$
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_203M3_to_203RC1.sql"); //$NON-NLS-1$
			oldVersion = "2.0.3 RC1"; //$NON-NLS-1$
		}
		if (oldVersion.equals("2.0.3 RC1")) { //$NON-NLS-1$
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_203_to_205S1.sql"); //$NON-NLS-1$
			oldVersion = "2.0.5 S1"; //$NON-NLS-1$
		}
		if (oldVersion.equals("2.0.5 S1")) { //$NON-NLS-1$
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_205S1_to_205S2.sql"); //$NON-NLS-1$
			oldVersion = "2.0.5 S2"; //$NON-NLS-1$
		}
		if (oldVersion.equals("2.0.5 S2")) { //$NON-NLS-1$
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_205S2_to_205RC1.sql"); //$NON-NLS-1$
			oldVersion = "2.0.5 RC1"; //$NON-NLS-1$
		}
		if (oldVersion.equals("2.0.5 RC1")) { //$NON-NLS-1$
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_205RC1_to_205RC2.sql"); //$NON-NLS-1$
			oldVersion = "2.0.5 RC2"; //$NON-NLS-1$
		}
		return oldVersion;
	}

	/**
	 * Chains the same way as the core migration. For example, "4.0.3 M4" passes through "4.0.3
	 * RC1" and "4.0.3 RC2" and returns "4.0.5 S2"; any version not listed is returned untouched.
	 */
	public String migrateDataWarehouseCALMTables(Connection connection, String oldVersion) throws TeamRepositoryException {
		if (oldVersion.equals("3.0.1")) { //$NON-NLS-1$
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_301_to_3011.sql"); //$NON-NLS-1$
			oldVersion = "3.0.1.1"; //$NON-NLS-1$
		}
		if (oldVersion.equals("3.0.1.1")) { //$NON-NLS-1$
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_3011_to_40.sql"); //$NON-NLS-1$
			oldVersion = "4.0"; //$NON-NLS-1$
		}
		if (oldVersion.equals("4.0")) { //$NON-NLS-1$
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_40_to_40M7.sql"); //$NON-NLS-1$
			oldVersion = "4.0 M7"; //$NON-NLS-1$
		}
		if (oldVersion.equals("4.0 M7")) { //$NON-NLS-1$
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_40M7_to_40RC1.sql"); //$NON-NLS-1$
			oldVersion = "4.0 RC1"; //$NON-NLS-1$
		}
		if (oldVersion.equals("4.0 RC1")) { //$NON-NLS-1$
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_40RC1_to_40RC2.sql"); //$NON-NLS-1$
			oldVersion = "4.0 RC2"; //$NON-NLS-1$
		}
		if (oldVersion.equals("4.0 RC2")) { //$NON-NLS-1$
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_40RC2_to_401.sql"); //$NON-NLS-1$
			oldVersion = "4.0.1 M1"; //$NON-NLS-1$
		}
		if (oldVersion.equals("4.0.1 M1")) { //$NON-NLS-1$
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_401_to_403.sql"); //$NON-NLS-1$
			oldVersion = "4.0.3 M1"; //$NON-NLS-1$
		}
		if (oldVersion.equals("4.0.3 M1")) { //$NON-NLS-1$
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_403_to_403M3.sql"); //$NON-NLS-1$
			oldVersion = "4.0.3 M3"; //$NON-NLS-1$
		}
		if (oldVersion.equals("4.0.3 M3")) { //$NON-NLS-1$
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_403M3_to_403M4.sql"); //$NON-NLS-1$
			oldVersion = "4.0.3 M4"; //$NON-NLS-1$
		}
		if (oldVersion.equals("4.0.3 M4")) { //$NON-NLS-1$
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_403M4_to_403RC1.sql"); //$NON-NLS-1$
			oldVersion = "4.0.3 RC1"; //$NON-NLS-1$
		}
		if(oldVersion.equals("4.0.3 RC1")) { //$NON-NLS-1$
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_403RC1_to_403RC2.sql"); //$NON-NLS-1$
			oldVersion = "4.0.3 RC2"; //$NON-NLS-1$
		}
		if(oldVersion.equals("4.0.3 RC2")) { //$NON-NLS-1$
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_403_to_405S2.sql"); //$NON-NLS-1$
			oldVersion = "4.0.5 S2"; //$NON-NLS-1$
		}
		return oldVersion;
	}

	/**
	 * Both names are double-quoted, which makes Oracle treat them as case-sensitive identifiers,
	 * so they must be passed exactly as stored. The statement is closed in the finally block even
	 * when execute fails. A SQLException from creating, running or closing the statement is
	 * rethrown as a TeamRepositoryException.
	 */
	public void updateStatistics(Connection connection, String schemaName, String tableName) throws TeamRepositoryException {
		String sql = String.format("ANALYZE TABLE \"%s\".\"%s\" COMPUTE STATISTICS FOR TABLE FOR ALL INDEXES FOR ALL INDEXED COLUMNS", schemaName, tableName); //$NON-NLS-1$
		try {
			Statement statement = connection.createStatement();
			try {
				statement.execute(sql);
			}
			finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new TeamRepositoryException(e);
		}
	}

}
