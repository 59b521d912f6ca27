/*
 * Builds and upgrades a data warehouse on Derby by running SQL resource files from its own plugin
 * through SQL runners inherited from AbstractDataWarehouseDbProvider. The create methods lay down
 * schemas, then tables and views, then seed scripts. The migrate methods walk a stored schema
 * version forward one step at a time and return the version reached. The space setup and
 * read-access grant methods do nothing here. The preProcessSql override fills schema and
 * report-user placeholders in the SQL text.
 */
package com.ibm.team.datawarehouse.service.derby.internal;

import com.ibm.team.datawarehouse.service.AbstractDataWarehouseDbProvider;
import com.ibm.team.datawarehouse.service.etl.util.DataWarehouseFunctions;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;

public abstract class AbstractDerbyDataWarehouseDbProvider extends AbstractDataWarehouseDbProvider {

	/**
	 * Passed with every resource path to the inherited SQL runners, so all scripts used here come
	 * from this one plugin.
	 */
	private static final String PLUGIN_ID = "com.ibm.team.datawarehouse.service.derby";

	/**
	 * Empty, like the other setup and grant overrides, so on Derby only table creation and
	 * migration touch the database.
	 */
	@Override
	public void setupDataWarehouseCoreSpace(Connection connection) throws TeamRepositoryException {
		// do nothing
	}

	@Override
	public void setupDataWarehouseCALMSpace(Connection connection) throws TeamRepositoryException {
		// do nothing
	}

	@Override
	public void createDataWarehouseCoreTables(Connection connection) throws TeamRepositoryException {
		// This is the only step here sent through executeSqlIgnoringErrors; every later DDL and
		// init script goes through plain executeSql.
		executeSqlIgnoringErrors(connection, PLUGIN_ID, "/resources/createDB/createSchema.sql");

		// DDL files run in a fixed order, with the STAR views after the STAR tables, so objects
		// exist before later scripts refer to them.
		executeSql(connection, PLUGIN_ID, "/resources/ddl/createSTGCFG.ddl");
		executeSql(connection, PLUGIN_ID, "/resources/ddl/createNF.ddl");
		executeSql(connection, PLUGIN_ID, "/resources/ddl/createRIASSET.ddl");
		executeSql(connection, PLUGIN_ID, "/resources/ddl/createRISCHK.ddl");
		executeSql(connection, PLUGIN_ID, "/resources/ddl/createSTAR.ddl");
		executeSql(connection, PLUGIN_ID, "/resources/ddl/createSTARViews.ddl");

		// Seed scripts run only after all DDL above, so the tables they fill already exist.
		executeSql(connection, PLUGIN_ID, "/resources/scripts/initCONFIG.sql");
		executeSql(connection, PLUGIN_ID, "/resources/scripts/initNF.sql");
		executeSql(connection, PLUGIN_ID, "/resources/scripts/initRIASSET.sql");
		executeSql(connection, PLUGIN_ID, "/resources/scripts/initRISCHK.sql");
		executeSql(connection, PLUGIN_ID, "/resources/scripts/initSTAR.sql");
	}

	@Override
	public void createDataWarehouseCALMTables(Connection connection) throws TeamRepositoryException {
		// As in the core method, schema creation is the single step sent through the
		// error-ignoring runner, and it runs before the CALM tables, views and seed script.
		executeSqlIgnoringErrors(connection, PLUGIN_ID, "/resources/createDB/createCALMSchema.sql");

		executeSql(connection, PLUGIN_ID, "/resources/ddl/createCALM.ddl");
		executeSql(connection, PLUGIN_ID, "/resources/ddl/createCALMViews.ddl");

		executeSql(connection, PLUGIN_ID, "/resources/scripts/initCALM.sql");
	}

	/**
	 * No grants are issued on Derby, so ignoreReportUserCreationExceptions has no effect here.
	 */
	@Override
	public void grantDataWarehouseCoreReadAccess(Connection connection, boolean ignoreReportUserCreationExceptions) throws TeamRepositoryException {
		// do nothing
	}

	@Override
	public void grantDataWarehouseCALMReadAccess(Connection connection, boolean ignoreReportUserCreationExceptions) throws TeamRepositoryException {
		// do nothing
	}

	/**
	 * The checks are separate ifs, not else-ifs, so each step sets schemaVersion to the label the
	 * next check tests, and the chain runs from the given version to the end. For example, "2.0.5
	 * S1" runs the S1 to S2, S2 to RC1, RC1 to RC2 and RC2 to 5.0.2 scripts, then returns "5.0.2
	 * S1". A label matching no check runs nothing and comes back unchanged. A null version throws
	 * at the first equals call.
	 */
	@Override
	public String migrateDataWarehouseCoreTables(Connection connection, String schemaVersion) throws TeamRepositoryException {

		if (schemaVersion.equals("1.0.1.1")) {
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_1011_to_20.sql");
			schemaVersion = "2.0";
		}
		if (schemaVersion.equals("2.0")) {
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_20_to_20RC1.sql");
			schemaVersion = "2.0 RC1";
		}
		if (schemaVersion.equals("2.0 RC1")) {
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_20RC1_to_20RC2.sql");
			schemaVersion = "2.0 RC2";
		}
		if (schemaVersion.equals("2.0 RC2")) {
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_20RC2_to_20RC5.sql");
			schemaVersion = "2.0 RC5";
		}
		if (schemaVersion.equals("2.0 RC5")) {
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_2000_to_2001.sql");
			// The label set here is not derived from the script name, so the next check must test
			// this exact string or the chain stops.
			schemaVersion = "2.0.0.1 RC4";
		}
		if (schemaVersion.equals("2.0.0.1 RC4")) {
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_2001_to_201.sql");
			schemaVersion = "2.0.1 RC1";
		}
		if (schemaVersion.equals("2.0.1 RC1")) {
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_201_to_201RC2.sql");
			schemaVersion = "2.0.1 RC2";
		}
		if (schemaVersion.equals("2.0.1 RC2")) {
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_201_to_203.sql");
			schemaVersion = "2.0.3 RC2";
		}
		if (schemaVersion.equals("2.0.3 RC2")) {
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_203_to_203M3.sql");
			schemaVersion = "2.0.3 M3";
		}
		if (schemaVersion.equals("2.0.3 M3")) {
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_203M3_to_203RC1.sql");
			schemaVersion = "2.0.3 RC1";
		}
		if (schemaVersion.equals("2.0.3 RC1")) {
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_203_to_205S1.sql");
			schemaVersion = "2.0.5 S1";
		}
		if (schemaVersion.equals("2.0.5 S1")) {
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_205S1_to_205S2.sql");
			schemaVersion = "2.0.5 S2";
		}
		if (schemaVersion.equals("2.0.5 S2")) {
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_205S2_to_205RC1.sql");
			schemaVersion = "2.0.5 RC1";
		}
		if (schemaVersion.equals("2.0.5 RC1")) {
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_205RC1_to_205RC2.sql");
			schemaVersion = "2.0.5 RC2";
		}
		if (schemaVersion.equals("2.0.5 RC2")) {
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/migration_205_to_502.sql");
			schemaVersion = "5.0.2 S1";
		}

		// The result is "5.0.2 S1" when the input matched any label in the chain. Otherwise it is
		// the input string as passed.
		return schemaVersion;

	}

	/**
	 * Runs in the same cascading way as the core migration. For example, "4.0.3 M4" runs four
	 * scripts and returns "5.0 S4". An unknown label returns unchanged with no SQL run, and a null
	 * label throws at the first equals call.
	 */
	@Override
	public String migrateDataWarehouseCALMTables(Connection connection, String schemaVersion) throws TeamRepositoryException {

		if (schemaVersion.equals("3.0.1")) {
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_301_to_3011.sql");
			schemaVersion = "3.0.1.1";
		}
		if (schemaVersion.equals("3.0.1.1")) {
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_3011_to_40.sql");
			schemaVersion = "4.0";
		}
		if (schemaVersion.equals("4.0")) {
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_40_to_40M7.sql");
			schemaVersion = "4.0 M7";
		}
		if (schemaVersion.equals("4.0 M7")) {
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_40M7_to_40RC1.sql");
			schemaVersion = "4.0 RC1";
		}
		if (schemaVersion.equals("4.0 RC1")) {
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_40RC1_to_40RC2.sql");
			schemaVersion = "4.0 RC2";
		}
		if (schemaVersion.equals("4.0 RC2")) {
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_40RC2_to_401.sql");
			schemaVersion = "4.0.1 M1";
		}
		if (schemaVersion.equals("4.0.1 M1")) {
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_401_to_403.sql");
			schemaVersion = "4.0.3 M1";
		}
		if (schemaVersion.equals("4.0.3 M1")) {
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_403_to_403M3.sql");
			schemaVersion = "4.0.3 M3";
		}
		if (schemaVersion.equals("4.0.3 M3")) {
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_403M3_to_403M4.sql");
			schemaVersion = "4.0.3 M4";
		}
		if (schemaVersion.equals("4.0.3 M4")) {
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_403M4_to_403RC1.sql");
			schemaVersion = "4.0.3 RC1";
		}
		if (schemaVersion.equals("4.0.3 RC1")) {
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_403RC1_to_403RC2.sql");
			schemaVersion = "4.0.3 RC2";
		}
		if (schemaVersion.equals("4.0.3 RC2")) {
			executeSqlIgnoringGrantAndUserErrors(connection, PLUGIN_ID, "/resources/migration/calm_403_to_405S2.sql");
			schemaVersion = "4.0.5 S2";
		}
		if (schemaVersion.equals("4.0.5 S2")) {
			// The final step is the only one here that uses
			// executeSqlIgnoringGrantUserAndCreationErrors instead of the grant-and-user variant.
			executeSqlIgnoringGrantUserAndCreationErrors(connection, PLUGIN_ID, "/resources/migration/calm_406_to_50.sql");
			schemaVersion = "5.0 S4";
		}
		return schemaVersion;

	}

	/**
	 * Each placeholder is swapped for a schema name that DataWarehouseFunctions builds from
	 * getSchemaPrefix(), so all schemas share the one prefix. No placeholder is a prefix of
	 * another, so the order of the replacements does not change the result.
	 */
	@Override
	protected String preProcessSql(String sql) throws TeamRepositoryException {
		sql = replace(sql, "$CONFIG_SCHEMA", DataWarehouseFunctions.getConfigSchema(getSchemaPrefix()));
		sql = replace(sql, "$NF_SCHEMA", DataWarehouseFunctions.getOdsSchema(getSchemaPrefix()));
		sql = replace(sql, "$RIASSET", DataWarehouseFunctions.getAssetSchema(getSchemaPrefix()));
		sql = replace(sql, "$RISCHK", DataWarehouseFunctions.getSchkSchema(getSchemaPrefix()));
		sql = replace(sql, "$STAR_SCHEMA", DataWarehouseFunctions.getDwSchema(getSchemaPrefix()));
		sql = replace(sql, "$RIBA_SCHEMA", DataWarehouseFunctions.getBaSchema(getSchemaPrefix()));
		sql = replace(sql, "$CALM_SCHEMA", DataWarehouseFunctions.getCalmSchema(getSchemaPrefix()));
		// The report user comes from getReportUser() rather than the schema prefix. Any
		// placeholder not listed here stays in the returned SQL as written.
		sql = replace(sql, "$REP_USER", getReportUser());
		return sql;
	}
}
