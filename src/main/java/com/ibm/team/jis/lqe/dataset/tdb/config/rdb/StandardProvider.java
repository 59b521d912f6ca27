/*
 * Generates the default SQL for the selections and selects tables by filling SqlConstants
 * templates with table names, column names, overridable column types and create options.
 * Subclasses change the dialect by overriding the protected type and option hooks or the selector
 * methods. Every statement built here reads its table through getSelectionsTableSelector or
 * getSelectsTableSelector, so a schema prefix added there reaches all of it. Names, database and
 * schema are fixed at construction.
 */
package com.ibm.team.jis.lqe.dataset.tdb.config.rdb;

public class StandardProvider implements ISqlProvider {
	private final String selectionsTableName;
	private final String selectsTableName;
	private final String db;
	private final String schema;

	/**
	 * Table names are upper-cased at once, so a null name throws NullPointerException here. db and
	 * schema are stored as given and may be null.
	 */
	public StandardProvider(String selectionsTableName, String selectsTableName, String db, String schema) {
		this.selectionsTableName = selectionsTableName.toUpperCase();
		this.selectsTableName = selectsTableName.toUpperCase();
		this.db = db;
		this.schema = schema;
	}
	
	/**
	 * No setup is needed; the generated strings depend only on constructor arguments.
	 */
	@Override
	public void intialize() {
		// nothing
	}

	protected String getSelectionsColumnType() {
		return SqlConstants.SELECTIONS_COL_TYPE;
	}

	protected String getSelectionsHashColumnType() {
		return SqlConstants.SELECTIONS_HASH_COL_TYPE;
	}

	protected String getEtagColumnType() {
		return SqlConstants.ETAG_COL_TYPE;
	}

	protected String getSelectsColumnType() {
		return SqlConstants.SELECTS_COL_TYPE;
	}

	protected String getSelectsHashColumnType() {
		return SqlConstants.SELECTS_HASH_COL_TYPE;
	}

	protected String getTrsHashColumnType() {
		return SqlConstants.TRS_HASH_COL_TYPE;
	}

	/**
	 * Default is empty, which leaves only a trailing space after the closing parenthesis.
	 */
	protected String getCreateOptions() {
		return SqlConstants.CREATE_OPTS;
	}
	
	/**
	 * The constraint is named from getSelectionsTableConstraint, which stays unqualified. With DB2
	 * schema S the table is S.SELECTIONS but the key is sys_pk_SELECTIONS.
	 */
	@Override
	public String generateCreateSelectionsTableSql() {
		return String.format(SqlConstants.CREATE_SELECTIONS_SQL, 
				getSelectionsTableSelector(), 
				SqlConstants.SELECTIONS_HASH_COL, getSelectionsHashColumnType(),
				SqlConstants.SELECTIONS_COL, getSelectionsColumnType(),
				SqlConstants.ETAG_COL, getEtagColumnType(),
				SqlConstants.TRS_HASH_COL, getTrsHashColumnType(),
				getSelectionsTableConstraint(),
				SqlConstants.SELECTIONS_HASH_COL,
				getCreateOptions());
	}

	/**
	 * Same layout as the selections DDL, with the key on SELECTIONS_HASH and SELECTS_HASH
	 * together.
	 */
	@Override
	public String generateCreateSelectsTableSql() {
		return String.format(SqlConstants.CREATE_SELECTS_SQL, 
				getSelectsTableSelector(),
				SqlConstants.SELECTIONS_HASH_COL, getSelectionsHashColumnType(),
				SqlConstants.SELECTS_HASH_COL, getSelectsHashColumnType(), 
				SqlConstants.SELECTS_COL, getSelectsColumnType(), 
				getSelectsTableConstraint(),
				SqlConstants.SELECTIONS_HASH_COL, 
				SqlConstants.SELECTS_HASH_COL, 
				getCreateOptions());
	}
	
	@Override
	public String getSelectionsTableName() {
		return selectionsTableName;
	}

	/**
	 * Both selectors and constraint names read the fields directly, not the name getters, so
	 * overriding a name getter leaves the generated SQL unchanged.
	 */
	@Override
	public String getSelectionsTableSelector() {
		// Some platforms prefix this with the schema
		return selectionsTableName;
	}

	protected String getSelectionsTableConstraint() {
		return selectionsTableName;
	}

	@Override
	public String getSelectsTableSelector() {
		return selectsTableName;
	}
	
	protected String getSelectsTableConstraint() {
		return selectsTableName;
	}
	/**
	 * @see #getSelectsTableSelector()
	 */
	@Override
	public String getSelectsTableName() {
		return selectsTableName;
	}

	@Override
	public String getSchemaName() {
		return schema;
	}

	@Override
	public String getDbName() {
		return db;
	}

	/**
	 * With selections table T1 and selects table T2: SELECT a.SELECTIONS FROM T2 b JOIN T1 a ON
	 * b.SELECTIONS_HASH=a.SELECTIONS_HASH WHERE b.SELECTS_HASH=?
	 */
	@Override
	public String getSelectionsForSelectedSql() {
		return String.format(SqlConstants.SELECT_SELECTIONS_FOR_SELECTED, SqlConstants.SELECTIONS_COL, getSelectsTableSelector(), getSelectionsTableSelector(),
				SqlConstants.SELECTIONS_HASH_COL, SqlConstants.SELECTIONS_HASH_COL,
				SqlConstants.SELECTS_HASH_COL);
	}

	/**
	 * Reuses the single-key select template to read the SELECTS column of the selects table for
	 * one selections hash.
	 */
	@Override
	public String getSelectsFromSelectionsSql() {
		return String.format(SqlConstants.SELECT_SELECTIONS_SQL, SqlConstants.SELECTS_COL,
				getSelectsTableSelector(),
				SqlConstants.SELECTIONS_HASH_COL);
	}

	@Override
	public String getSelectionsETagSql() {
		return String.format(SqlConstants.SELECT_ETAG_SQL, SqlConstants.ETAG_COL,
				getSelectionsTableSelector(),
				SqlConstants.SELECTIONS_HASH_COL);
	}

	/**
	 * The first parameter is the new ETAG and the second the selections hash of the row to change.
	 */
	@Override
	public String getUpdateSelectionsETagSql() {
		return String.format(SqlConstants.UPDATE_ETAG_SQL, getSelectionsTableSelector(),
				SqlConstants.ETAG_COL,
				SqlConstants.SELECTIONS_HASH_COL);
	}

	/**
	 * Looks rows up by TRS_HASH rather than by the selections hash.
	 */
	@Override
	public String getTrsSelectionsSql() {
		return String.format(SqlConstants.SELECT_TRS_SELECTIONS_SQL, SqlConstants.SELECTIONS_COL,
				getSelectionsTableSelector(),
				SqlConstants.TRS_HASH_COL);
	}

	@Override
	public String getDeleteSelectionsSql() {

		return String.format(SqlConstants.DELETE_SELECTIONS_SQL, getSelectionsTableSelector(),
				SqlConstants.SELECTIONS_HASH_COL);
	}

	@Override
	public String getDeleteTrsSelectionsSql() {
		return String.format(SqlConstants.DELETE_TRS_SELECTIONS_SQL, getSelectionsTableSelector(),
				SqlConstants.TRS_HASH_COL);
	}

	@Override
	public String getDeleteAllSelectsSql() {
		return String.format(SqlConstants.DELETE_ALL_SELECTS_SQL, getSelectsTableSelector(),
				SqlConstants.SELECTIONS_HASH_COL);
	}

	/**
	 * Parameters bind in order: selections hash, selections text, etag, TRS hash.
	 */
	@Override
	public String getInsertSelectionsSql() {
		return String.format(SqlConstants.INSERT_SELECTIONS_SQL, getSelectionsTableSelector(),
				SqlConstants.SELECTIONS_HASH_COL, SqlConstants.SELECTIONS_COL,
				SqlConstants.ETAG_COL, SqlConstants.TRS_HASH_COL);
	}

	/**
	 * Single-row form with parameters selections hash, selects hash and selects text; further rows
	 * use getInsertSelectsSqlCont.
	 */
	@Override
	public String getInsertSelectsSql() {
		return String.format(SqlConstants.INSERT_SELECTS_SQL, getSelectsTableSelector(),
				SqlConstants.SELECTIONS_HASH_COL, SqlConstants.SELECTS_HASH_COL,
				SqlConstants.SELECTS_COL);
	}

	@Override
	public String getInsertSelectsSqlCont() {
		return SqlConstants.INSERT_SELECTS_SQL_CONT;
	}

	/**
	 * Both keys are bound, so at most one row matches under the composite primary key.
	 */
	@Override
	public String getDeleteSelectsSql() {
		return String.format(SqlConstants.DELETE_SELECTS_SQL, getSelectsTableSelector(),
				SqlConstants.SELECTIONS_HASH_COL, SqlConstants.SELECTS_HASH_COL);
	}

}
