/*
 * Adapts the standard SQL generator to MySQL with VARCHAR(255) name and key columns, LONGBLOB
 * values and InnoDB with utf8 as table options. It pages through OFFSET and LIMIT clauses instead
 * of row numbering.
 */
package com.ibm.team.integration.lqe.lib.kvstore.sql;

class MySqlProvider extends StandardSqlProvider {

  MySqlProvider(String db, String schema, String table) {
    super(db, schema, table);
  }

  @Override
  protected String getNameColumnType() {
    return "VARCHAR(255) NOT NULL";
  }
  
  @Override
  protected String getKeyColumnType() {
    return "VARCHAR(255) NOT NULL";
  }
  
  @Override
  protected String getValueColumnType() {
    return "LONGBLOB";
  }

  @Override
  protected String getCreateOptions() {
    return "ENGINE=InnoDB DEFAULT CHARSET=utf8";
  }

  @Override
  public String generateSelectTimestampForLimitSql() {
    // Takes three parameters, not the four of the row-number dialects: aname, the key pattern and
    // a zero-based offset, so binding 0 returns the newest timestamp.
    return String.format(
        "SELECT "+TS_COL_NAME+" FROM %s" +
        " WHERE "+"aname"+"=?" +
        " AND "+KEY_COL_NAME+" LIKE ?" +
        " ORDER BY "+TS_COL_NAME+" DESC" +
        " LIMIT 1 OFFSET ?" 
    , getTableSelector());
  }

  @Override
  public String generateSelectOffsetSql() {
    // The third placeholder is the number of rows to skip and the fourth is a row count, not an
    // inclusive end position as in the DB2 and Oracle versions.
    return String.format(
        "SELECT "+TS_COL_NAME+", "+KEY_COL_NAME+", "+VALUE_COL_NAME+", "+VER_COL_NAME+" FROM %s" +
        " WHERE "+"aname"+"=?" +
        " AND "+KEY_COL_NAME+" LIKE ?" +
        " ORDER BY "+TS_COL_NAME+" DESC" +
        " OFFSET ?" + 
        " LIMIT ?"
      , getTableSelector());
  }
  
  @Override
  public String generateSelectKeyOffsetSql()
  {
    return String.format(
        "SELECT "+KEY_COL_NAME+" FROM %s" +
        " WHERE "+"aname"+"=?" +
        " AND "+KEY_COL_NAME+" LIKE ?" +
        " ORDER BY "+TS_COL_NAME+" DESC" +
        " OFFSET ?" + 
        " LIMIT ?"
      , getTableSelector());
  }
  
  @Override
  public String generateSelectAllOffsetLimitSql(String columns, String orderBy)
  {
    return String.format("SELECT %s FROM %s ORDER BY %s OFFSET ? LIMIT ?", columns, getTableSelector(), orderBy);
  }

}
