/*
 * Adapts StandardProvider for Oracle. The text columns use VARCHAR2, and multi-row inserts into
 * the selects table use the select-from-dual, union-all form instead of a VALUES list.
 */
package com.ibm.team.jis.lqe.dataset.tdb.config.rdb;

public class OracleProvider extends StandardProvider {

	public OracleProvider(String selectionsTableName, String selectsTableName, String db, String schema) {
		super(selectionsTableName, selectsTableName, db, schema);
	}

	@Override
	protected String getSelectionsColumnType() {
		return SqlConstants.SELECTIONS_COL_TYPE_ORACLE;
	}

	@Override
	protected String getEtagColumnType() {
		return SqlConstants.ETAG_COL_TYPE_ORACLE;
	}

	@Override
	protected String getSelectsColumnType() {
		return SqlConstants.SELECTS_COL_TYPE_ORACLE;
	}

	/**
	 * Takes the table from getSelectsTableName. A statement for n rows is this prefix plus n-1
	 * copies of getInsertSelectsSqlCont, with three parameters per row.
	 */
	@Override
	public String getInsertSelectsSql() {
		return String.format(SqlConstants.INSERT_SELECTS_SQL_ORACLE, getSelectsTableName(),
				SqlConstants.SELECTIONS_HASH_COL, SqlConstants.SELECTS_HASH_COL,
				SqlConstants.SELECTS_COL);
	}
	
	@Override
	public String getInsertSelectsSqlCont() {
		return SqlConstants.INSERT_SELECTS_SQL_CONT_ORACLE;
	}
	
}
