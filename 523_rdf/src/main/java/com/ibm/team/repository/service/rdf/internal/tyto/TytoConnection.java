/*
 * Wraps a pooled JDBC connection so that closing it hands the underlying connection back to the
 * pool instead of closing it. Every statement it creates comes back wrapped together with a
 * reference to this wrapper. All remaining methods delegate straight to the base connection. After
 * close the base reference is null: a second close does nothing and isClosed reports true.
 */
package com.ibm.team.repository.service.rdf.internal.tyto;

import com.ibm.team.repository.service.internal.rdb.IConnectionPool;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Wraps a Connection object with a new object which wraps the statement creation
 * and preparation 
 */
public class TytoConnection implements Connection
{
    /**
     * Package-visible and set to null by close. close and isClosed test it for null to detect a
     * connection that has already been released.
     */
    Connection baseConnection;
    /**
     * The pool the base connection was borrowed from, and to which close returns it.
     */
    private IConnectionPool pool;
    
    public TytoConnection(Connection connection, IConnectionPool pool)
    {
        this.baseConnection = connection;
        this.pool = pool;
    }
    
    public void clearWarnings() throws SQLException {
        baseConnection.clearWarnings();
    }

    /**
     * Releases to the pool instead of closing the base connection. The null check makes a repeated
     * close a no-op, so the same connection is not released twice.
     */
    public void close() throws SQLException {
        if (baseConnection == null) return;
        pool.releaseConnection(baseConnection);
        baseConnection = null;
    }

    public void commit() throws SQLException {
        baseConnection.commit();
    }

    /**
     * Each createStatement overload wraps the driver's statement in a TytoStatement together with
     * this wrapper. The overloads differ only in the result-set arguments they pass through.
     */
    public Statement createStatement() throws SQLException {
        return new TytoStatement(this, baseConnection.createStatement());
    }

    public Statement createStatement(int resultSetType,
            int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        return new TytoStatement(this, baseConnection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency)
            throws SQLException {
        return new TytoStatement(this, baseConnection.createStatement(resultSetType, resultSetConcurrency));
    }

    public boolean getAutoCommit() throws SQLException {
        return baseConnection.getAutoCommit();
    }

    public String getCatalog() throws SQLException {
        return baseConnection.getCatalog();
    }

    public int getHoldability() throws SQLException {
        return baseConnection.getHoldability();
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        return baseConnection.getMetaData();
    }

    public int getTransactionIsolation() throws SQLException {
        return baseConnection.getTransactionIsolation();
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return baseConnection.getTypeMap();
    }

    public SQLWarning getWarnings() throws SQLException {
        return baseConnection.getWarnings();
    }

    /**
     * A null base means close has already released it. Otherwise the driver's own state is
     * reported.
     */
    public boolean isClosed() throws SQLException {
        if (baseConnection == null) return true;
        return baseConnection.isClosed();
    }

    public boolean isReadOnly() throws SQLException {
        return baseConnection.isReadOnly();
    }

    public String nativeSQL(String sql) throws SQLException {
        return baseConnection.nativeSQL(sql);
    }

    /**
     * Every prepareCall overload returns a TytoCallableStatement. This includes the compression
     * call that RDFService.optimize runs through a TytoDataSource connection.
     */
    public CallableStatement prepareCall(String sql, int resultSetType,
            int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        return new TytoCallableStatement(this, baseConnection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    public CallableStatement prepareCall(String sql, int resultSetType,
            int resultSetConcurrency) throws SQLException {
        return new TytoCallableStatement(this, baseConnection.prepareCall(sql, resultSetType, resultSetConcurrency));

    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        return new TytoCallableStatement(this, baseConnection.prepareCall(sql));

    }

    /**
     * Every prepareStatement overload, whatever its result-set, key or column arguments, returns a
     * TytoPreparedStatement bound to this wrapper.
     */
    public PreparedStatement prepareStatement(String sql, int resultSetType,
            int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        return new TytoPreparedStatement(this, baseConnection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType,
            int resultSetConcurrency) throws SQLException {
        return new TytoPreparedStatement(this, baseConnection.prepareStatement(sql, resultSetType, resultSetConcurrency));
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
            throws SQLException {
        return new TytoPreparedStatement(this, baseConnection.prepareStatement(sql, autoGeneratedKeys));
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
            throws SQLException {
        return new TytoPreparedStatement(this, baseConnection.prepareStatement(sql, columnIndexes));

    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames)
            throws SQLException {
        return new TytoPreparedStatement(this, baseConnection.prepareStatement(sql, columnNames));

    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return new TytoPreparedStatement(this, baseConnection.prepareStatement(sql));
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        baseConnection.releaseSavepoint(savepoint);
    }

    public void rollback() throws SQLException {
        baseConnection.rollback();
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        baseConnection.rollback(savepoint);
    }

    /**
     * TytoDataSource turns auto-commit on and read-only off before wrapping. Changes made through
     * these setters act on the pooled connection, and close here does not restore them before the
     * release.
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        baseConnection.setAutoCommit(autoCommit);
    }

    public void setCatalog(String catalog) throws SQLException {
        baseConnection.setCatalog(catalog);
    }

    public void setHoldability(int holdability) throws SQLException {
        baseConnection.setHoldability(holdability);
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        baseConnection.setReadOnly(readOnly);
    }

    /**
     * Savepoints and rollbacks pass straight through, so they act on the pooled connection's
     * current transaction.
     */
    public Savepoint setSavepoint() throws SQLException {
        return baseConnection.setSavepoint();
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        return baseConnection.setSavepoint(name);
    }

    public void setTransactionIsolation(int level) throws SQLException {
        baseConnection.setTransactionIsolation(level);
    }

    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        baseConnection.setTypeMap(map);
    }

    /**
     * The factories for large objects, arrays and structs pass straight through. Only statement
     * creation is wrapped.
     */
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        return baseConnection.createArrayOf(typeName, elements);
    }

    public Blob createBlob() throws SQLException {
        return baseConnection.createBlob();
    }

    public Clob createClob() throws SQLException {
        return baseConnection.createClob();
    }

    public NClob createNClob() throws SQLException {
        return baseConnection.createNClob();
    }

    public SQLXML createSQLXML() throws SQLException {
        return baseConnection.createSQLXML();
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        return baseConnection.createStruct(typeName, attributes);
    }

    public Properties getClientInfo() throws SQLException {
        return baseConnection.getClientInfo();
    }

    public String getClientInfo(String name) throws SQLException {
        return baseConnection.getClientInfo(name);
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        baseConnection.setClientInfo(properties);
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        baseConnection.setClientInfo(name, value);
    }

    public boolean isValid(int timeout) throws SQLException {
        return baseConnection.isValid(timeout);
    }

    /**
     * unwrap and isWrapperFor consult only the base connection, so this wrapper itself is never
     * considered.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return baseConnection.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return baseConnection.isWrapperFor(iface);
    }

    public void setSchema(String schema) throws SQLException {
        baseConnection.setSchema(schema);
    }

    public String getSchema() throws SQLException {
        return baseConnection.getSchema();
    }

    /**
     * Aborts the base connection directly without releasing it to the pool. baseConnection stays
     * non-null, so a later close still hands it back to the pool.
     */
    public void abort(Executor executor) throws SQLException {
        baseConnection.abort(executor);
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        baseConnection.setNetworkTimeout(executor, milliseconds);
    }

    public int getNetworkTimeout() throws SQLException {
        return baseConnection.getNetworkTimeout();
    }
}
