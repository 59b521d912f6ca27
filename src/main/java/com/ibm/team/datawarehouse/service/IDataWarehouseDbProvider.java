package com.ibm.team.datawarehouse.service;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Date;

/**
 * A database vendor's provider of the data warehouse: it sets up the warehouse's spaces, creates
 * and migrates its core and CALM tables, grants the report user read access, and writes the
 * vendor's literals. The remote database service configures it (location, schema prefix, table
 * and index spaces, report user, script folder, database name) before each run. While a writer is
 * set, the SQL is written to it instead of being run.
 */
public interface IDataWarehouseDbProvider {

	public void setJdbcLocation(String jdbcLocation) throws TeamRepositoryException;

	public void setWriter(PrintWriter writer) throws TeamRepositoryException;

	public void setSchemaPrefix(String prefix) throws TeamRepositoryException;

	public void setOdsTableSpaceName(String tablespaceName) throws TeamRepositoryException;

	public void setOdsIndexSpaceName(String indexSpaceName) throws TeamRepositoryException;

	public void setStarTableSpaceName(String tablespaceName) throws TeamRepositoryException;

	public void setStarIndexSpaceName(String indexSpaceName) throws TeamRepositoryException;

	public void setTemporaryTableSpaceName(String tablespaceName) throws TeamRepositoryException;

	public void setReportUser(String reportUser) throws TeamRepositoryException;

	public void setBaseFolder(String baseFolder) throws TeamRepositoryException;

	public void setDatabaseName(String databaseName) throws TeamRepositoryException;

	public void setupDataWarehouseCoreSpace(Connection connection) throws TeamRepositoryException;

	public void setupDataWarehouseCALMSpace(Connection connection) throws TeamRepositoryException;

	public void createDataWarehouseCoreTables(Connection connection) throws TeamRepositoryException;

	public void createDataWarehouseCALMTables(Connection connection) throws TeamRepositoryException;

	public void grantDataWarehouseCoreReadAccess(Connection connection, boolean ignoreErrors) throws TeamRepositoryException;

	public void grantDataWarehouseCALMReadAccess(Connection connection, boolean ignoreErrors) throws TeamRepositoryException;

	/**
	 * Migrates the core tables from the given schema version.
	 * @return the version the tables are at afterwards
	 */
	public String migrateDataWarehouseCoreTables(Connection connection, String version) throws TeamRepositoryException;

	/**
	 * Migrates the CALM tables from the given schema version.
	 * @return the version the tables are at afterwards
	 */
	public String migrateDataWarehouseCALMTables(Connection connection, String version) throws TeamRepositoryException;

	public String getStringLiteral(String value) throws TeamRepositoryException;

	public String getDateLiteral(Date value) throws TeamRepositoryException;

	/**
	 * The separator written after each statement.
	 */
	public String getSeparator() throws TeamRepositoryException;

	public void updateStatistics(Connection connection, String schema, String tableName) throws TeamRepositoryException;
}
