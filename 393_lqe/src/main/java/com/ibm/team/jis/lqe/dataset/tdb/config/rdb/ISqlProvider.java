/*
 * Declares a contract of no-argument methods that return strings, named for SQL statements, two
 * table names and selectors, a schema name and a database name, plus a void intialize method; each
 * implementation alone decides what every string holds.
 */
package com.ibm.team.jis.lqe.dataset.tdb.config.rdb;

public interface ISqlProvider {

	public void intialize();

	public String generateCreateSelectionsTableSql();

	public String generateCreateSelectsTableSql();


	public String getSelectionsTableSelector();

	public String getSelectsTableSelector();

	public String getSelectionsTableName();

	public String getSelectsTableName();

	public String getSchemaName();

	public String getDbName();



	public String getSelectsFromSelectionsSql();

	public String getDeleteSelectionsSql();


	public String getDeleteAllSelectsSql();




	public String getInsertSelectionsSql();

	public String getInsertSelectsSql();

	public String getInsertSelectsSqlCont();

	public String getDeleteSelectsSql();



	public String getSelectionsETagSql();

	public String getDeleteTrsSelectionsSql();

	public String getTrsSelectionsSql();

	public String getUpdateSelectionsETagSql();


}
