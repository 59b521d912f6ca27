/*
 * Enumerates the supported database back ends. Each constant carries a display label, a JDBC
 * driver class name, a JDBC URL prefix and a sample of the rest of a URL. The getters only return
 * these fixed values, and two string constants sit beside them.
 */
package com.ibm.team.integration.lqe.lib.jdbc;

public enum
  Vendor
{
  /**
   * Each example holds only the text after the sub-protocol, so joining DERBY's two strings gives
   * jdbc:derby:conf/lqe/derbyDB; {password} is literal text in the sample and is not filled in
   * here.
   */
  DERBY     ("Derby",         "org.apache.derby.jdbc.EmbeddedDriver",            "jdbc:derby:",       "conf/lqe/derbyDB"                              ),
  ORACLE    ("Oracle",        "oracle.jdbc.OracleDriver",                        "jdbc:oracle:",      "thin:lqeDBuser/{password}@//localhost:1521/LQEDB"              ),
  SQLSERVER ("SQL Server",    "com.microsoft.sqlserver.jdbc.SQLServerDriver",    "jdbc:sqlserver:",   "//localhost:1433;databaseName=LQEDB;user=lqeDBuser;password={password}"),
  DB2       ("DB2",           "com.ibm.db2.jcc.DB2Driver",                       "jdbc:db2:",         "//localhost:50000/LQEDB:user=lqeDBuser;password={password};"),
  /**
   * DB2Z shares DB2's driver class and sub-protocol, so only its label and example tell the two
   * apart.
   */
  DB2Z      ("DB2 for z/OS",  "com.ibm.db2.jcc.DB2Driver",                       "jdbc:db2:",         "//localhost:9170/SERVER:user=lqeDBuser;password={password};"),
  DB2I      ("DB2 for i",     "com.ibm.as400.access.AS400JDBCDriver",            "jdbc:as400:",       "//localhost;hold statements=true;metadata source=1;user=lqeDBuser;password={password};"),
  POSTGRESQL("PostgreSQL",    "org.postgresql.Driver",                           "jdbc:postgresql:",  "//localhost:5432/LQEDB?user=lqeDBuser&password={password}"),
  ;

  private final String label;
  private final String driverClass;
  private final String subProtocol;
  private final String example;

  Vendor(String label, String driverClass, String subProtocol, String example)
  {
    this.label       = label;
    this.driverClass = driverClass;
    this.subProtocol = subProtocol;
    this.example     = example;
  }

  public String getLabel()       { return label;       }
  public String getDriverClass() { return driverClass; }
  public String getSubProtocol() { return subProtocol; }
  public String getExample()     { return example;     }
  
  public static final String DB2Z_NAME = "LQEDB";
  public static final String DB2IZ_SCHEMA = "LQEX";
}
