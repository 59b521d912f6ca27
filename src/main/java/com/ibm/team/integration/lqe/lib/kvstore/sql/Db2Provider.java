/*
 * Adapts the standard SQL generator to DB2. It pages with ROW_NUMBER() in a subquery instead of
 * OFFSET/LIMIT and qualifies the table by schema. It places new tables in a named database when
 * one is set, and it supplies DB2 column types and the CURRENT TIMESTAMP expression.
 */
package com.ibm.team.integration.lqe.lib.kvstore.sql;

class Db2Provider extends StandardSqlProvider
{

  Db2Provider(final String db, final String schema, final String table)
  {
    super(db, schema, table);
  }

  @Override
  public String generateSelectTimestampForLimitSql()
  {
    // Placeholders bind in order: aname, the key LIKE pattern, then two zero-based positions.
    // ROW_NUMBER starts at 1, hence the +1, so binding 0 and 0 returns the newest timestamp and
    // binding 4 and 4 the fifth newest.
    return String.format("SELECT " + TS_COL_NAME + " FROM (SELECT ROW_NUMBER() OVER(ORDER BY " + TS_COL_NAME + " DESC) AS rn, " + TS_COL_NAME + " FROM %s" + " WHERE " + "aname" + "=?" + " AND " + KEY_COL_NAME + " LIKE ?" + ") AS t WHERE rn BETWEEN (?+1) AND (?+1)", getTableSelector());
  }

  @Override
  public String generateSelectOffsetSql()
  {
    // Both bounds are inclusive, so binding 10 and 19 returns rows 11 to 20, ten pairs in
    // descending timestamp order.
    return String.format("SELECT " + TS_COL_NAME + ", " + KEY_COL_NAME + ", " + VALUE_COL_NAME + ", " + VER_COL_NAME + " FROM (SELECT ROW_NUMBER() OVER(ORDER BY " + TS_COL_NAME + " DESC) AS rn, " + TS_COL_NAME + ", " + KEY_COL_NAME + ", " + VALUE_COL_NAME + ", " + VER_COL_NAME + " FROM %s WHERE " + "aname" + "=?" + " AND " + KEY_COL_NAME + " LIKE ?" + ") AS t WHERE rn BETWEEN (?+1) AND (?+1)", getTableSelector());
  }

  @Override
  public String generateSelectKeyOffsetSql()
  {
    return String.format("SELECT " + KEY_COL_NAME + " FROM (SELECT ROW_NUMBER() OVER(ORDER BY " + TS_COL_NAME + " DESC) AS rn, " + KEY_COL_NAME + " FROM %s" + " WHERE " + "aname" + "=?" + " AND " + KEY_COL_NAME + " LIKE ?" + ") AS t WHERE rn BETWEEN (?+1) AND (?+1)", getTableSelector());
  }

  @Override
  protected String getValueColumnType()
  {
    return "BLOB(1G)";
  }

  @Override
  protected String getTimestampColumnType()
  {
    return "TIMESTAMP DEFAULT NULL";
  }

  @Override
  public String getCurrentTimestampValue()
  {
    return "CURRENT TIMESTAMP";
  }

  @Override
  public String getTableSelector()
  {
    final String schema = getSchemaName();
    if(schema != null && !schema.isEmpty())
      return new StringBuilder().append(schema).append(".").append(getTableName()).toString();
    else
      return super.getTableSelector();
  }

  @Override
  protected String getCreateOptions()
  {
    final String db = getDbName();
    if(db != null && !db.isEmpty())
      return String.format("IN DATABASE %s", db);
    else
      return super.getCreateOptions();
  }

  @Override
  public String generateCreateStorageTableSql()
  {
    return super.generateCreateStorageTableSql();
  }

  @Override
  public String generateSelectAllOffsetLimitSql(String columns, String orderBy)
  {
    // SELECT * also returns the rn column ahead of the requested columns, and columns and orderBy
    // go into the text unquoted.
    return String.format("SELECT * FROM (SELECT (ROW_NUMBER() OVER(ORDER BY %s DESC)) AS rn, %s FROM %s) AS t WHERE rn BETWEEN (?+1) AND (?+1)", orderBy, columns, getTableSelector());
  }
}
