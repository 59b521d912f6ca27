package com.ibm.team.datawarehouse.service.db2i.internal;

import com.ibm.team.datawarehouse.service.AbstractDataWarehouseDbProvider;
import com.ibm.team.datawarehouse.service.etl.util.DataWarehouseFunctions;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;

/**
 * This class provides access for setup tasks for the Data Warehouse.
 * This class is for DB2i targets.
 */
public class DB2iDataWarehouseDbProvider extends AbstractDataWarehouseDbProvider { 
	/*
	 * Location of resources
	 */
	private static final String PLUGIN_ID = "com.ibm.team.datawarehouse.service.db2i";

	/* (non-Javadoc)
	 * @see com.ibm.team.datawarehouse.service.DataWarehouseDbProvider#setupDataWarehouseCoreSpace(java.sql.Connection)
	 */
	@Override
	public void setupDataWarehouseCoreSpace(Connection db)
			throws TeamRepositoryException {
		// TODO not currently needed on DB2i		
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.datawarehouse.service.DataWarehouseDbProvider#setupDataWarehouseCALMSpace(java.sql.Connection)
	 */
	@Override
	public void setupDataWarehouseCALMSpace(Connection db)
			throws TeamRepositoryException {
		// TODO not currently needed on DB2i		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.datawarehouse.service.DataWarehouseDbProvider#createDataWarehouseCoreTables(java.sql.Connection)
	 */
	@Override
	public void createDataWarehouseCoreTables(Connection db)
			throws TeamRepositoryException {
		// Create schema
		executeSqlIgnoringErrors(db, PLUGIN_ID, "/resources/createDB/createSchema.sql");
		
		// Execute DDL, this creates all the tables
		executeSql(db, PLUGIN_ID, "/resources/ddl/createSTGCFG.ddl");
		// Each table file is run in sequence, and each view file follows its table file. The init
		// scripts run only after all DDL. Unlike the schema step, none of these ignore errors. New
		// files must keep this order.
		executeSql(db, PLUGIN_ID, "/resources/ddl/createNF.ddl");
		executeSql(db, PLUGIN_ID, "/resources/ddl/createRIASSET.ddl");
		executeSql(db, PLUGIN_ID, "/resources/ddl/createRISCHK.ddl");
		executeSql(db, PLUGIN_ID, "/resources/ddl/createSTAR.ddl");
		executeSql(db, PLUGIN_ID, "/resources/ddl/createSTARViews.ddl");
		executeSql(db, PLUGIN_ID, "/resources/scripts/initCONFIG.sql");
		executeSql(db, PLUGIN_ID, "/resources/scripts/initNF.sql");
		executeSql(db, PLUGIN_ID, "/resources/scripts/initRIASSET.sql");
		executeSql(db, PLUGIN_ID, "/resources/scripts/initRISCHK.sql");
		executeSql(db, PLUGIN_ID, "/resources/scripts/initSTAR.sql");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.datawarehouse.service.DataWarehouseDbProvider#createDataWarehouseCALMTables(java.sql.Connection)
	 */
	@Override
	public void createDataWarehouseCALMTables(Connection db)
			throws TeamRepositoryException {
		// Create schema
		executeSqlIgnoringErrors(db, PLUGIN_ID, "/resources/createDB/createCALMSchema.sql");
		
		// Like the Core setup, the schema step above ignores errors but these calls do not. The
		// views and init script follow the table DDL.
		executeSql(db, PLUGIN_ID, "/resources/ddl/createCALM.ddl");
		executeSql(db, PLUGIN_ID, "/resources/ddl/createCALMViews.ddl");
		executeSql(db, PLUGIN_ID, "/resources/scripts/initCALM.sql");
	}


	/* (non-Javadoc)
	 * @see com.ibm.team.datawarehouse.service.DataWarehouseDbProvider#grantDataWarehouseCoreReadAccess(java.sql.Connection, boolean)
	 */
	@Override
	public void grantDataWarehouseCoreReadAccess(Connection db, boolean ignoreErrors)
			throws TeamRepositoryException {
		// The same grant script runs either way. The flag only chooses whether its errors are
		// ignored.
		if (ignoreErrors ) {
			executeSqlIgnoringErrors(db, PLUGIN_ID, "/resources/scripts/star_grants.sql");
		} else {
			executeSql(db, PLUGIN_ID, "/resources/scripts/star_grants.sql");
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.datawarehouse.service.DataWarehouseDbProvider#grantDataWarehouseCALMReadAccess(java.sql.Connection, boolean)
	 */
	@Override
	public void grantDataWarehouseCALMReadAccess(Connection db,
			boolean ignoreErrors) throws TeamRepositoryException {
		// The same grant script runs either way. The flag only chooses whether its errors are
		// ignored.
		if (ignoreErrors ) {
			executeSqlIgnoringErrors(db, PLUGIN_ID, "/resources/scripts/calm_grants.sql");
		} else {
			executeSql(db, PLUGIN_ID, "/resources/scripts/calm_grants.sql");
		}
	}
	
	/**
	 * Migrates the DW Core schema to the target version.
	 * @param db The connection to the data warehouse.
	 * @param currentVersion The current schema version.
	 * @return The new Core schema version.
	 * @throws TeamRepositoryException If a migration error occured.
	 */
	@Override
	public String migrateDataWarehouseCoreTables(Connection db, String currentVersion) throws TeamRepositoryException
	{
		if (currentVersion.equals("1.0.1.1")) {
			// Upgrade previous schema
			executeSqlIgnoringGrantAndUserErrors(db, PLUGIN_ID, "/resources/migration/migration_1011_to_20.sql");
			currentVersion = "2.0";
		}
		
		if (currentVersion.equals("2.0")) {
			// Upgrade previous schema
			executeSqlIgnoringGrantAndUserErrors(db, PLUGIN_ID, "/resources/migration/migration_20_to_20RC1.sql");
			currentVersion = "2.0 RC1";
		}
		if (currentVersion.equals("2.0 RC1")) {
			// Upgrade previous schema
			executeSqlIgnoringGrantAndUserErrors(db, PLUGIN_ID, "/resources/migration/migration_20RC1_to_20RC2.sql");
			currentVersion = "2.0 RC2";
		}
		if (currentVersion.equals("2.0 RC2")) {
			// Upgrade previous schema
			executeSqlIgnoringGrantAndUserErrors(db, PLUGIN_ID, "/resources/migration/migration_20RC2_to_20RC5.sql");
			currentVersion = "2.0 RC5";
		}
		if (currentVersion.equals("2.0 RC5")) {
			// Upgrade previous schema
			executeSqlIgnoringGrantAndUserErrors(db, PLUGIN_ID, "/resources/migration/migration_2000_to_2001.sql");
			currentVersion = "2.0.0.1 RC4";
		}
		if (currentVersion.equals("2.0.0.1 RC4")) {
			// Upgrade previous schema
			executeSqlIgnoringGrantAndUserErrors(db, PLUGIN_ID, "/resources/migration/migration_2001_to_201.sql");
			currentVersion = "2.0.1 RC1";
		}
		if (currentVersion.equals("2.0.1 RC1")) {
			// Upgrade previous schema
			executeSqlIgnoringGrantAndUserErrors(db, PLUGIN_ID, "/resources/migration/migration_201_to_201RC2.sql");
			currentVersion = "2.0.1 RC2";
		}
		
		if (currentVersion.equals("2.0.1 RC2")) {
			// Upgrade previous schema
			executeSqlIgnoringGrantAndUserErrors(db, PLUGIN_ID, "/resources/migration/migration_201_to_203.sql"); 
			currentVersion = "2.0.3 RC2";
		}
		
		if (currentVersion.equals("2.0.3 RC2")) {
			// Upgrade previous schema
			executeSqlIgnoringGrantAndUserErrors(db, PLUGIN_ID, "/resources/migration/migration_203_to_203M3.sql"); 
			currentVersion = "2.0.3 M3";
		}

		if (currentVersion.equals("2.0.3 M3")) {
			// Upgrade previous schema
			executeSqlIgnoringGrantAndUserErrors(db, PLUGIN_ID, "/resources/migration/migration_203M3_to_203RC1.sql"); 
			currentVersion = "2.0.3 RC1";
		}
		
		if (currentVersion.equals("2.0.3 RC1")) {
			// Upgrade previous schema
			executeSqlIgnoringGrantAndUserErrors(db, PLUGIN_ID, "/resources/migration/migration_203_to_205S1.sql"); 
			currentVersion = "2.0.5 S1";
		}
		
		if (currentVersion.equals("2.0.5 S1")) {
			executeSqlIgnoringGrantAndUserErrors(db, PLUGIN_ID, "/resources/migration/migration_205S1_to_205S2.sql"); 
			currentVersion = "2.0.5 S2";
		}
		
		if (currentVersion.equals("2.0.5 S2")) {
			executeSqlIgnoringGrantAndUserErrors(db, PLUGIN_ID, "/resources/migration/migration_205S2_to_205RC1.sql");
			currentVersion = "2.0.5 RC1";
		}
		
		if (currentVersion.equals("2.0.5 RC1")) {
			executeSqlIgnoringGrantAndUserErrors(db, PLUGIN_ID, "/resources/migration/migration_205RC1_to_205RC2.sql");
			currentVersion = "2.0.5 RC2";
		}
		
		if (currentVersion.equals("2.0.5 RC2")) {
			executeSqlIgnoringGrantAndUserErrors(db, PLUGIN_ID, "/resources/migration/migration_205_to_502.sql");
			currentVersion = "5.0.2 S1";
		}
		
		// A version that matches no step comes back unchanged and no script runs. The returned
		// value is the version the schema was actually brought to.
		return currentVersion;
	}
	
	/**
	 * Migrates the DW CALM schema to the target version.
	 * @param db The connection to the data warehouse.
	 * @param currentVersion The current schema version.
	 * @return The new CALM schema version.
	 * @throws TeamRepositoryException If a migration error occured.
	 */
	@Override
	public String migrateDataWarehouseCALMTables(Connection db, String currentVersion) throws TeamRepositoryException
	{
		// This works the same way as the Core chain, with a separate version sequence. "3.0.1"
		// passes through all twelve steps and ends at "5.0 S4". A new step must go after the last
		// one and match its exact result string, including spacing and suffix.
		if (currentVersion.equals("3.0.1")) {
			// Upgrade previous schema
			executeSqlIgnoringGrantAndUserErrors(db, PLUGIN_ID, "/resources/migration/calm_301_to_3011.sql");
			currentVersion = "3.0.1.1";
		}
		
		if (currentVersion.equals("3.0.1.1")) {
			// Upgrade previous schema
			executeSqlIgnoringGrantAndUserErrors(db, PLUGIN_ID, "/resources/migration/calm_3011_to_40.sql");
			currentVersion = "4.0";
		}

		if (currentVersion.equals("4.0")) {
			// Upgrade previous schema
			executeSqlIgnoringGrantAndUserErrors(db, PLUGIN_ID, "/resources/migration/calm_40_to_40M7.sql");
			currentVersion = "4.0 M7";
		}
		if (currentVersion.equals("4.0 M7")) {
			// Upgrade previous schema
			executeSqlIgnoringGrantAndUserErrors(db, PLUGIN_ID, "/resources/migration/calm_40M7_to_40RC1.sql");
			currentVersion = "4.0 RC1";
		}
		if (currentVersion.equals("4.0 RC1")) {
			// Upgrade previous schema
			executeSqlIgnoringGrantAndUserErrors(db, PLUGIN_ID, "/resources/migration/calm_40RC1_to_40RC2.sql");
			currentVersion = "4.0 RC2";
		}
		if (currentVersion.equals("4.0 RC2")) {
			// Upgrade previous schema
			executeSqlIgnoringGrantAndUserErrors(db, PLUGIN_ID, "/resources/migration/calm_40RC2_to_401.sql");
			currentVersion = "4.0.1 M1";
		}
		if (currentVersion.equals("4.0.1 M1")) {
			// Upgrade previous schema
			executeSqlIgnoringGrantAndUserErrors(db, PLUGIN_ID, "/resources/migration/calm_401_to_403.sql");
			currentVersion = "4.0.3 M1";
		}
		if (currentVersion.equals("4.0.3 M1")) {
			// Upgrade previous schema
			executeSqlIgnoringGrantAndUserErrors(db, PLUGIN_ID, "/resources/migration/calm_403_to_403M3.sql");
			currentVersion = "4.0.3 M3";
		}
		if (currentVersion.equals("4.0.3 M3")) {
			// Upgrade previous schema
			executeSqlIgnoringGrantAndUserErrors(db, PLUGIN_ID, "/resources/migration/calm_403M3_to_403M4.sql");
			currentVersion = "4.0.3 M4";
		}
		
		if (currentVersion.equals("4.0.3 M4")) {
			// Upgrade previous schema
			executeSqlIgnoringGrantAndUserErrors(db, PLUGIN_ID, "/resources/migration/calm_403M4_to_403RC1.sql");
			currentVersion = "4.0.3 RC1";
		}
		
		if (currentVersion.equals("4.0.3 RC1")) {
			executeSqlIgnoringGrantAndUserErrors(db, PLUGIN_ID, "/resources/migration/calm_403RC1_to_403RC2.sql");
			currentVersion = "4.0.3 RC2";
		}
		
		if (currentVersion.equals("4.0.3 RC2")) {
			executeSqlIgnoringGrantAndUserErrors(db, PLUGIN_ID, "/resources/migration/calm_403_to_405S2.sql");
			currentVersion = "4.0.5 S2";
		}
		
		if (currentVersion.equals("4.0.5 S2")) {
			// Only this step also ignores creation errors. Every other migration step ignores only
			// grant and user errors.
			executeSqlIgnoringGrantUserAndCreationErrors(db, PLUGIN_ID, "/resources/migration/calm_406_to_50.sql");
			currentVersion = "5.0 S4";
		}
		
		// An unrecognised version is returned unchanged and nothing is executed.
		return currentVersion;
	}
	
	/**
	 * Pre process SQL statement before executing it.
	 * Needed to set specific schema names and replace db specific features.
	 * @param sql SQL statement to process.
	 * @return SQL statement that can be executed on specific schemas.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected String preProcessSql(String sql) throws TeamRepositoryException
	{
		// Every schema name is built from the same prefix, so all placeholders resolve against one
		// set of schemas. None of these tokens begins with another, so the order of these calls
		// does not change the result. A new token that starts with an existing one would need to
		// be replaced before it.
		sql = replace(sql, "$CONFIG_SCHEMA", DataWarehouseFunctions.getConfigSchema(getSchemaPrefix()));
		sql = replace(sql, "$NF_SCHEMA", DataWarehouseFunctions.getOdsSchema(getSchemaPrefix()));
		sql = replace(sql, "$RIASSET", DataWarehouseFunctions.getAssetSchema(getSchemaPrefix()));
		sql = replace(sql, "$RISCHK", DataWarehouseFunctions.getSchkSchema(getSchemaPrefix()));
		sql = replace(sql, "$STAR_SCHEMA", DataWarehouseFunctions.getDwSchema(getSchemaPrefix()));
		sql = replace(sql, "$RIBA_SCHEMA", DataWarehouseFunctions.getBaSchema(getSchemaPrefix()));
		sql = replace(sql, "$CALM_SCHEMA", DataWarehouseFunctions.getCalmSchema(getSchemaPrefix()));
		// Unlike the schema tokens, both of these get the fixed literal "1" and do not depend on
		// the prefix.
		sql = replace(sql, "$ASPODS", "1");
		sql = replace(sql, "$ASPDM", "1");
		sql = replace(sql, "$REP_USER", getReportUser());
		
		return sql;
	}

}
