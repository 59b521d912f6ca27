/*
 * Declares how SQL statement text is produced for one key-value storage table, along with the
 * column names those statements share. Each method returns a String and runs nothing. Alongside
 * the statement builders, the interface exposes the table, schema and database names and a table
 * selector.
 */
package com.ibm.team.integration.lqe.lib.kvstore.sql;

public interface ISqlProvider
{
  /**
   * These names are fixed constants, so generated statements and any code reading result columns
   * by name agree on them.
   */
  public static final String KEY_COL_NAME = "akey";
  public static final String VALUE_COL_NAME = "avalue";
  public static final String COUNT_NAME = "count";
  public static final String TS_COL_NAME = "changetimestamp";
  public static final String VER_COL_NAME = "aversion";
  
  String generateCreateStorageTableSql();
  /**
   * Takes a second provider, whose naming methods are available when building this statement.
   */
  String generateRenameStorageTableSql(final ISqlProvider src);
  String generateDropStorageTableSql();
  String generateSelectSinglePairSql();
  String generateSelectSingleKeySql();
  String generateInsertSinglePairSql();
  String generateImportSinglePairSql();
  String generateDeleteSinglePairSql();
  String generateForceDeleteSinglePairSql();
  String generateUpdateSinglePairSql();
  String generateForceUpdateSinglePairSql();
  String generateForceUpdateWithTimestampSinglePairSql();
  String generateSelectAllKeysSql();
  String generateFindKeysSql();
  String generateSelectAllPairsSql();
  String generateSelectOffsetSql();
  String generateCountAllPairsSql();
  String generateNoVersionSelectAllPairsSql();
  String generateSelectAllPairsNewerThenSql();
  String generateSelectAllPairsOlderThenSql();
  String generateSelectAllPairsBetweenThenSql();
  String generateDeleteAllPairsSql();
  String generateSelectTimestampForLimitSql();
  String generateDeleteAllPairsOlderThenSql();
  String getCurrentTimestampValue();
  String getTableName();
  String getSchemaName();
  String getDbName();
  String getTableSelector();
  /**
   * Like the rename method, this takes another provider rather than a bare table name.
   */
  String generateMovePairsSql(final ISqlProvider dst);
  String generateUpdateNameSql();
  String generateSelectKeyOffsetSql();
  /**
   * The column list and ordering are passed in as raw strings rather than built from the constants
   * above.
   */
  String generateSelectAllOffsetLimitSql(String columns, String orderBy);
  String generateInsertFullRowSql(String columns, String params);
  String generateDeleteAllRowsSql();
}
