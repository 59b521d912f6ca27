/*
 * Adapts the standard SQL generator to Oracle with VARCHAR2 name and key columns and a NUMBER(19)
 * version column that defaults to 1. It pages through ROW_NUMBER() in a subquery filtered by an
 * inclusive rn range.
 */
package com.ibm.team.integration.lqe.lib.kvstore.sql;

class OracleProvider extends StandardSqlProvider {

  OracleProvider(String db, String schema, String table) {
    super(db, schema, table);
  }

  @Override
  protected String getNameColumnType() {
    return "VARCHAR2(256) NOT NULL";
  }
  
  @Override
  protected String getKeyColumnType() {
    return "VARCHAR2(1048) NOT NULL";
  }
  
  @Override
  protected String getVersionColumnType() {
    // Nineteen digits are enough for any Java long, whose maximum 9223372036854775807 has 19
    // digits.
    return "NUMBER(19) DEFAULT 1";
  }

  @Override
  public String generateSelectTimestampForLimitSql() {
    // Table and column aliases are written without AS, which Oracle rejects for table aliases. The
    // last two placeholders are zero-based positions, so binding 2 and 2 selects row 3, the third
    // newest.
    return String.format(
        "SELECT "+TS_COL_NAME+" FROM (SELECT ROW_NUMBER() OVER(ORDER BY "+TS_COL_NAME+" DESC) rn, "+TS_COL_NAME+" FROM %s" +
        " WHERE "+"aname"+"=?" +
        " AND "+KEY_COL_NAME+" LIKE ?" +
        ") t WHERE rn >= (?+1) AND rn <= (?+1)"
    , getTableSelector());
  }

  @Override
  public String generateSelectOffsetSql() {
    return String.format(
        "SELECT "+TS_COL_NAME+", "+KEY_COL_NAME+", "+VALUE_COL_NAME+", "+VER_COL_NAME+" FROM (SELECT ROW_NUMBER() OVER(ORDER BY "+TS_COL_NAME+" DESC) rn, "+TS_COL_NAME+", "+KEY_COL_NAME+", "+VALUE_COL_NAME+", "+VER_COL_NAME+" FROM %s" +
        " WHERE "+"aname"+"=?" +
        " AND "+KEY_COL_NAME+" LIKE ?" +
        ") t WHERE rn >= (?+1) AND rn <= (?+1)"
      , getTableSelector());
  }
  
  @Override
  public String generateSelectKeyOffsetSql()
  {
    return String.format(
        "SELECT "+KEY_COL_NAME+" FROM (SELECT ROW_NUMBER() OVER(ORDER BY "+TS_COL_NAME+" DESC) rn, "+KEY_COL_NAME+" FROM %s" +
        " WHERE "+"aname"+"=?" +
        " AND "+KEY_COL_NAME+" LIKE ?" +
        ") t WHERE rn >= (?+1) AND rn <= (?+1)"
      , getTableSelector());
  }
  
  @Override
  public String generateSelectAllOffsetLimitSql(String columns, String orderBy)
  {
    // As in the DB2 version, the rn column comes back ahead of the requested columns.
    return String.format(
        "SELECT * FROM (SELECT (ROW_NUMBER() OVER(ORDER BY %s DESC)) rn, %s FROM %s) t WHERE rn >= (?+1) AND rn <= (?+1)"
      , orderBy, columns, getTableSelector());
  }


}
