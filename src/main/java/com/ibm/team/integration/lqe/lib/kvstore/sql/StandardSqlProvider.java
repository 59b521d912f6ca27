/*
 * Builds the SQL text for one key-value table by filling the SqlConstants templates with the
 * stored table name, the fixed column names and default types. The protected type and option
 * getters and getTableConstraint supply only the CREATE statement's dialect-dependent pieces,
 * while getCurrentTimestampValue goes into the insert and update texts, so overriding them changes
 * the output. Each generator returns a string with ? marks, and the caller binds parameters in the
 * order the template lists them. The db and schema values are stored and returned, and no
 * generated statement uses them.
 */
package com.ibm.team.integration.lqe.lib.kvstore.sql;

class StandardSqlProvider  implements ISqlProvider
{
	private final String db;
	private final String schema;
	private final String table;

	/**
	 * Rejects a null or empty table, then stores it upper-cased, so "kvStore" becomes KVSTORE in
	 * every statement and in the key name sys_pk_KVSTORE; db and schema may be null.
	 */
	StandardSqlProvider(final String db, final String schema, final String table)
	{
		if (table == null || table.length() == 0)
			throw new IllegalArgumentException("Argument table must not be null or empty string");

		this.table = table.toUpperCase();
		this.db = db;
		this.schema = schema;
	}

	/**
	 * Overridable hook; in this class only generateCreateStorageTableSql calls the column-type and
	 * option getters.
	 */
	protected String getNameColumnType() 
	{
		return SqlConstants.NAME_COL_TYPE;
	}

	protected String getKeyColumnType() 
	{
		return SqlConstants.KEY_COL_TYPE;
	}

	protected String getValueColumnType() 
	{
		return SqlConstants.VALUE_COL_TYPE_BLOB;
	}

	protected String getTimestampColumnType() 
	{
		return SqlConstants.TS_COL_TYPE;
	}

	protected String getVersionColumnType() 
	{
		return SqlConstants.VER_COL_TYPE;
	}

	protected String getCreateOptions() 
	{
		return SqlConstants.CREATE_OPTS;
	}

	/**
	 * getTableSelector names the table, while getTableConstraint only forms the primary-key name
	 * suffix; both return the table here, but an override can split them.
	 */
	@Override
	public String generateCreateStorageTableSql() 
	{
		return String.format(SqlConstants.CREATE_SQL, 
				getTableSelector(), 
				SqlConstants.NAME_COL, getNameColumnType(), 
				SqlConstants.KEY_COL, getKeyColumnType(),
				SqlConstants.VALUE_COL, getValueColumnType(),
				SqlConstants.TS_COL, getTimestampColumnType(),
				SqlConstants.VER_COL, getVersionColumnType(),
				getTableConstraint(), SqlConstants.NAME_COL, SqlConstants.KEY_COL, 
				getCreateOptions());
	}

	/**
	 * Copies every row of the old provider's table into this one, so this table must already exist
	 * with the same column order; the old table must be dropped separately.
	 */
	@Override
	public String generateRenameStorageTableSql(ISqlProvider oldTableProvider) 
	{
		return String.format(SqlConstants.RENAME_SQL, getTableSelector(), oldTableProvider.getTableSelector());
	}

	/**
	 * The caller binds a name and a key LIKE pattern; matching rows are copied and not removed
	 * from the old table.
	 */
	@Override
	public String generateMovePairsSql(ISqlProvider oldTableProvider) 
	{
		return String.format(SqlConstants.COPY_SQL, getTableSelector(), oldTableProvider.getTableSelector(), SqlConstants.NAME_COL, SqlConstants.KEY_COL);
	}

	@Override
	public String generateDropStorageTableSql() 
	{
		return String.format(SqlConstants.DROP_SQL, getTableSelector());
	}

	/**
	 * Binds name and key, and the row returns timestamp, key, value and version.
	 */
	@Override
	public String generateSelectSinglePairSql() 
	{
		return String.format(SqlConstants.SELECT_SQL, SqlConstants.TS_COL, SqlConstants.KEY_COL, SqlConstants.VALUE_COL, SqlConstants.VER_COL, getTableSelector(), SqlConstants.NAME_COL, SqlConstants.KEY_COL);
	}

	@Override
	public String generateSelectSingleKeySql() 
	{
		return String.format(SqlConstants.EXISTS_SQL, SqlConstants.KEY_COL, getTableSelector(), SqlConstants.NAME_COL, SqlConstants.KEY_COL);
	}

	/**
	 * Binds name, key and value; the timestamp comes from getCurrentTimestampValue in the SQL
	 * text, and the version takes the column default.
	 */
	@Override
	public String generateInsertSinglePairSql() 
	{
		return String.format(SqlConstants.INSERT_SQL, getTableSelector(), SqlConstants.NAME_COL, SqlConstants.KEY_COL, SqlConstants.VALUE_COL, SqlConstants.TS_COL, getCurrentTimestampValue());
	}

	/**
	 * Binds name, key and expected version, so a stale version deletes nothing.
	 */
	@Override
	public String generateDeleteSinglePairSql() 
	{
		return String.format(SqlConstants.DELETE_SQL, getTableSelector(), SqlConstants.NAME_COL, SqlConstants.KEY_COL, SqlConstants.VER_COL);
	}

	/**
	 * Binds value, new version, name, key and expected version. Example: a row at version 3 is
	 * updated by binding 4 and 3; a second writer that also expects 3 then updates zero rows.
	 */
	@Override
	public String generateUpdateSinglePairSql() 
	{
		return String.format(SqlConstants.UPDATE_SQL, getTableSelector(), SqlConstants.VALUE_COL, SqlConstants.TS_COL, getCurrentTimestampValue(), SqlConstants.VER_COL, SqlConstants.NAME_COL, SqlConstants.KEY_COL, SqlConstants.VER_COL);
	}

	/**
	 * Binds a name and a key LIKE pattern and returns matching rows newest first.
	 */
	@Override
	public String generateSelectAllPairsSql() 
	{
		return String.format(SqlConstants.SELECT_LIKE_SQL, SqlConstants.TS_COL, SqlConstants.KEY_COL, SqlConstants.VALUE_COL, SqlConstants.VER_COL, getTableSelector(), SqlConstants.NAME_COL, SqlConstants.KEY_COL, SqlConstants.TS_COL);
	}

	@Override
	public String generateCountAllPairsSql() 
	{
		// The count is labelled akeycount, not COUNT_VAR, so readers must fetch that label or
		// column 1.
		return String.format(SqlConstants.SELECT_COUNT_SQL, SqlConstants.KEY_COL, "akeycount", getTableSelector(), SqlConstants.NAME_COL, SqlConstants.KEY_COL);
	}

	@Override
	public String generateNoVersionSelectAllPairsSql() 
	{
		return String.format(SqlConstants.SELECT_LIKE_NO_VER_SQL, SqlConstants.TS_COL, SqlConstants.KEY_COL, SqlConstants.VALUE_COL, getTableSelector(), SqlConstants.NAME_COL, SqlConstants.KEY_COL, SqlConstants.TS_COL);
	}

	/**
	 * The newer-than bound is inclusive; the older-than form below uses a strict bound.
	 */
	@Override
	public String generateSelectAllPairsNewerThenSql() 
	{
		return String.format(SqlConstants.SELECT_TS_SQL, SqlConstants.TS_COL, SqlConstants.KEY_COL, SqlConstants.VALUE_COL, SqlConstants.VER_COL, getTableSelector(), SqlConstants.NAME_COL, SqlConstants.KEY_COL, SqlConstants.TS_COL, SqlConstants.TS_COL);
	}

	@Override
	public String generateSelectAllPairsOlderThenSql() 
	{
		return String.format(SqlConstants.SELECT_TS_OLDER_SQL, SqlConstants.TS_COL, SqlConstants.KEY_COL, SqlConstants.VALUE_COL, SqlConstants.VER_COL, getTableSelector(), SqlConstants.NAME_COL, SqlConstants.KEY_COL, SqlConstants.TS_COL, SqlConstants.TS_COL);
	}
	
	@Override
	public String generateSelectAllPairsBetweenThenSql() 
	{
		// The timestamp column is passed three times: the two range bounds and the ascending sort.
		return String.format(SqlConstants.SELECT_TS_BETWEEN_SQL, SqlConstants.TS_COL, SqlConstants.KEY_COL, SqlConstants.VALUE_COL, SqlConstants.VER_COL, getTableSelector(), SqlConstants.NAME_COL, SqlConstants.KEY_COL, SqlConstants.TS_COL, SqlConstants.TS_COL, SqlConstants.TS_COL);
	}
	
	@Override
	public String generateDeleteAllPairsSql() 
	{
		return String.format(SqlConstants.DELETE_LIKE_SQL, getTableSelector(), SqlConstants.NAME_COL, SqlConstants.KEY_COL);
	}
	
	/**
	 * Binds name, pattern and a zero-based offset; offset 0 returns the newest matching timestamp.
	 */
	@Override
	public String generateSelectTimestampForLimitSql() 
	{
		return String.format(SqlConstants.LIMIT_SQL, SqlConstants.TS_COL, getTableSelector(), SqlConstants.NAME_COL, SqlConstants.KEY_COL, SqlConstants.TS_COL);
	}

	/**
	 * Binds name, pattern, offset and row count, and returns full rows newest first.
	 */
	@Override
	public String generateSelectOffsetSql() 
	{
		return String.format(SqlConstants.OFFSET_LIKE_SQL, SqlConstants.TS_COL, SqlConstants.KEY_COL, SqlConstants.VALUE_COL, SqlConstants.VER_COL, getTableSelector(), SqlConstants.NAME_COL, SqlConstants.KEY_COL, SqlConstants.TS_COL);
	}

	@Override
	public String generateSelectKeyOffsetSql() 
	{
		return String.format(SqlConstants.SELECT_COL_OFFSET_SQL, SqlConstants.KEY_COL, getTableSelector(), SqlConstants.NAME_COL, SqlConstants.KEY_COL, SqlConstants.TS_COL);
	}

	/**
	 * Binds name, pattern and a cutoff, and deletes only rows strictly older than the cutoff.
	 */
	@Override
	public String generateDeleteAllPairsOlderThenSql() 
	{
		return String.format(SqlConstants.DELETE_TS_SQL, getTableSelector(), SqlConstants.NAME_COL, SqlConstants.KEY_COL, SqlConstants.TS_COL);
	}

	@Override
	public String getCurrentTimestampValue() 
	{
		return SqlConstants.CURRENT_TIMESTAMP;
	}

	/**
	 * Binds all five columns, so imported rows keep their own timestamp and version rather than
	 * getting the insert defaults.
	 */
	@Override
	public String generateImportSinglePairSql() 
	{
		return String.format(SqlConstants.IMPORT_SQL, getTableSelector(), SqlConstants.NAME_COL, SqlConstants.KEY_COL, SqlConstants.VALUE_COL, SqlConstants.TS_COL, SqlConstants.VER_COL);
	}

	/**
	 * Ignores the version, so it deletes the pair whatever its current version.
	 */
	@Override
	public String generateForceDeleteSinglePairSql() 
	{
		return String.format(SqlConstants.DELETE_FORCE_SQL, getTableSelector(), SqlConstants.NAME_COL, SqlConstants.KEY_COL);
	}

	/**
	 * Binds value, name and key; the version is raised by one in SQL with no expected-version
	 * check.
	 */
	@Override
	public String generateForceUpdateSinglePairSql() 
	{
		return String.format(SqlConstants.UPDATE_FORCE_SQL, getTableSelector(), SqlConstants.VALUE_COL, SqlConstants.TS_COL, getCurrentTimestampValue(), SqlConstants.VER_COL, SqlConstants.VER_COL, SqlConstants.NAME_COL, SqlConstants.KEY_COL);
	}

	/**
	 * Same as the forced update, except the timestamp is bound as the second parameter, giving
	 * value, timestamp, name, key.
	 */
	@Override
	public String generateForceUpdateWithTimestampSinglePairSql() 
	{
		return String.format(SqlConstants.UPDATE_FORCE_SQL_WITH_TIMESTAMP, getTableSelector(), SqlConstants.VALUE_COL, SqlConstants.TS_COL, SqlConstants.VER_COL, SqlConstants.VER_COL, SqlConstants.NAME_COL, SqlConstants.KEY_COL);
	}

	/**
	 * Binds only a name and returns key and version for every row of it, newest first, with no
	 * pattern filter.
	 */
	@Override
	public String generateSelectAllKeysSql() 
	{
		return String.format(SqlConstants.SELECT_KEYS_SQL, SqlConstants.KEY_COL, SqlConstants.VER_COL, getTableSelector(), SqlConstants.NAME_COL, SqlConstants.TS_COL);
	}

	/**
	 * Binds name and key pattern and returns keys with no ordering clause.
	 */
	@Override
	public String generateFindKeysSql() 
	{
		return String.format(SqlConstants.SELECT_KEYS_LIKE_SQL, SqlConstants.KEY_COL, getTableSelector(), SqlConstants.NAME_COL, SqlConstants.KEY_COL);
	}
	
	/**
	 * Binds the new name first and the old name second, moving every row of the old name.
	 */
	@Override
	public String generateUpdateNameSql() 
	{
		return String.format(SqlConstants.UPDATE_COL_SQL, getTableSelector(), SqlConstants.NAME_COL, SqlConstants.NAME_COL);
	}
	
	/**
	 * Every generated statement gets its table from here; getTableName and getTableConstraint
	 * return the same value in this class.
	 */
	@Override
	public String getTableSelector() 
	{
		return table;
	}

	protected String getTableConstraint() 
	{
		return table;
	}

	@Override
	public String getTableName() 
	{
		return table;
	}

	@Override
	public String getSchemaName() 
	{
		return schema;
	}

	@Override
	public String getDbName() 
	{
		return db;
	}

	/**
	 * Columns and orderBy are inserted verbatim and the whole table is paged without a name
	 * filter; offset and row count are bound.
	 */
	@Override
	public String generateSelectAllOffsetLimitSql(String columns, String orderBy) 
	{
		return String.format(SqlConstants.SELECT_ALL_OFFSET_LIMIT_SQL, columns, getTableSelector(), orderBy);
	}

	/**
	 * Column and value lists go into the text unchanged, so values may hold ? marks or literals.
	 */
	@Override
	public String generateInsertFullRowSql(String columns, String values) 
	{
		return String.format(SqlConstants.INSERT_ALL, getTableSelector(), columns, values);
	}

	/**
	 * Clears the whole table, unlike generateDeleteAllPairsSql, which is limited to one name and
	 * key pattern.
	 */
	@Override
	public String generateDeleteAllRowsSql() 
	{
		return String.format(SqlConstants.DELETE_ALL, getTableSelector());
	}
}
