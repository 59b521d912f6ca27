package com.ibm.team.jis.lqe.dataset.tdb.config.rdb;

/**
 * Supplies the dialect-specific DDL and DML text for the selections and selects tables. Statements
 * use ? placeholders, so callers bind values by position.
 */
public interface ISqlProvider {

	/**
	 * The standard implementation does nothing here.
	 */
	public void intialize();
	
	public String generateCreateSelectionsTableSql();
	public String generateCreateSelectsTableSql();
	
	/**
	 * Return the selections table name used in generated sql, which may be different than getSelectionsTableName() when using
	 * a fully qualified table name.
	 * 
	 * @see #getSelectionsTableName()
	 */
	public String getSelectionsTableSelector();
	
	/**
	 * Return the selects table name used in generated sql, which may be different than getSelectsTableName() when using
	 * a fully qualified table name.
	 * 
	 * @see #getSelectsTableName()
	 */
	public String getSelectsTableSelector();
	
	public String getSelectionsTableName();
	public String getSelectsTableName();
	
	/**
	 * Return the schema used in generated sql.
	 * 
	 * @return schema name to use as a prefix, or null
	 */
	public String getSchemaName();
	
	/**
	 * Return the database to create tables in
	 * 
	 * @return database name, or null
	 */
	public String getDbName();
	
	public String getSelectsFromSelectionsSql();
	public String getDeleteSelectionsSql();
	public String getDeleteAllSelectsSql();
	public String getInsertSelectionsSql();
	public String getInsertSelectsSql();
	/**
	 * Appended to getInsertSelectsSql() once per extra row, so several rows go in one statement.
	 * Each fragment adds three more parameters.
	 */
	public String getInsertSelectsSqlCont();
	public String getDeleteSelectsSql();
	public String getSelectionsETagSql();
	public String getDeleteTrsSelectionsSql();
	public String getTrsSelectionsSql();
	public String getUpdateSelectionsETagSql();
	public String getSelectionsForSelectedSql();
	
}
