/*
 * Holds the settings for one database connection: the vendor name, location and password are fixed
 * at construction, while the schema prefix and the pool values start at defaults that setters can
 * replace. Setters store whatever they are given without checking it.
 */
package com.ibm.team.integration.reporting.db.connection;

public class DbAccessProperties {

    private String vendorName;
    private String location;
    private String password;

    /**
     * Starts empty rather than null, so a caller that never sets a prefix still gets a string
     * back.
     */
    private String schemaPrefix = "";

    private int poolSize = 128;
    private int connectionWait = 3000;
    /**
     * 60 * 60 * 1000 = 3,600,000, which is one hour if the value is read as milliseconds.
     */
    private int connectionMaxAge = 60 * 60 * 1000;  // 1 hr

    /**
     * The null checks use assert, so they run only when the JVM enables assertions; otherwise null
     * arguments are stored as given.
     */
    public DbAccessProperties(String vendorName, String location, String password) {
        assert vendorName != null;
        assert location != null;
        assert password != null;

        this.vendorName = vendorName;
        this.location = location;
        this.password = password;
    }

    public String getVendorName() {
        return vendorName;
    }

    public String getLocation() {
        return location;
    }

    public String getPassword() {
        return password;
    }

    public String getSchemaPrefix() {
        return schemaPrefix;
    }

    public void setSchemaPrefix(String schemaPrefix) {
        this.schemaPrefix = schemaPrefix;
    }

    public int getPoolSize() {
        return poolSize;
    }

    public void setPoolSize(int poolSize) {
        this.poolSize = poolSize;
    }

    public int getConnectionWait() {
        return connectionWait;
    }

    public void setConnectionWait(int connectionWait) {
        this.connectionWait = connectionWait;
    }

    public int getConnectionMaxAge() {
        return connectionMaxAge;
    }

    public void setConnectionMaxAge(int connectionMaxAge) {
        this.connectionMaxAge = connectionMaxAge;
    }
}
