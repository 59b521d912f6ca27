package com.ibm.team.integration.lqe.lib.jdbc;

/**
 * The constant names are the accepted db.vendor values in JDBCUtilities, so renaming a constant
 * changes the configuration that is accepted.
 */
public enum Vendor {

    // @formatter:off
    /**
     * DERBY database which LQE can embed.
     */
    DERBY("Derby", "org.apache.derby.jdbc.EmbeddedDriver", "jdbc:derby:", "conf/lqe/derbyDB"),
    /**
     * The supported JDBC databases.  The driver class and
     * sub protocol are used for optional automatic deployment.  The
     * example is the user part of the JDBC connection string.
     */
    ORACLE("Oracle" , "oracle.jdbc.OracleDriver" , "jdbc:oracle:" , "thin:lqeDBuser/{password}@//localhost:1521/LQEDB"),
    SQLSERVER( "SQL Server", "com.microsoft.sqlserver.jdbc.SQLServerDriver" , "jdbc:sqlserver:" , "//localhost:1433;databaseName=LQEDB;user=lqeDBuser;password={password}") ,
    /**
     * DB2 and DB2Z share the driver class and sub-protocol. Only the constant name tells them
     * apart, and only DB2Z gets its own jar loading.
     */
    DB2("DB2" , "com.ibm.db2.jcc.DB2Driver" , "jdbc:db2:" , "//localhost:50000/LQEDB:user=lqeDBuser;password={password};"),
    DB2Z( "DB2 for z/OS", "com.ibm.db2.jcc.DB2Driver" , "jdbc:db2:" , "//localhost:9170/SERVER:user=lqeDBuser;password={password};"),
    /**
     * {password} in the examples is a placeholder for the user to replace; the example text is
     * never turned into a connection string in this code.
     */
    DB2I( "DB2 for i" , "com.ibm.as400.access.AS400JDBCDriver" , "jdbc:as400:" , "//localhost:9170/SERVER:user=lqeDBuser;password={password};"),
    POSTGRESQL( "PostgreSQL" , "org.postgresql.Driver" , "jdbc:postgresql:" , "//localhost:5432/LQEDB?user=lqeDBuser&password={password}");

    // @formatter:on

    private final String label;
    /**
     * Used by createEmbeddedDerbyProperties for DERBY. Other vendors take their driver class from
     * driverClassName in the properties.
     */
    private final String driverClass;
    private final String subProtocol;

    /**
     * Just an example of how to use the JDBC driver (up to the user)
     */
    private final String example;

    /**
     * Database name used for DB2Z.
     */
    public static final String DB2Z_NAME = "LQEDB";

    /**
     * Schema (library) name used for DB2 for i.
     */
    public static final String DB2IZ_SCHEMA = "LQEX";

    Vendor(String label, String driverClass, String subProtocol, String example) {
        this.label = label;
        this.driverClass = driverClass;
        this.subProtocol = subProtocol;
        this.example = example;
    }

    public String getLabel() {
        return label;
    }

    public String getDriverClass() {
        return driverClass;
    }

    public String getSubProtocol() {
        return subProtocol;
    }

    public String getExample() {
        return example;
    }

}
