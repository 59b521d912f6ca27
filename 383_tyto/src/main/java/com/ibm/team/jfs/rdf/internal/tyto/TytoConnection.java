package com.ibm.team.jfs.rdf.internal.tyto;

import com.ibm.team.repository.service.internal.rdb.IConnectionPool;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Map;

/**
 * Tyto's implementation of the JDBC {@link Connection} interface.  It wraps a pooled
 * connection and hands it back to the pool when closed.
 */
public class TytoConnection implements Connection {

//==============================================================================================================================
//      Instance Storage
//==============================================================================================================================
    /**
     * The underling raw JDBC connection being managed by this object.
     */
    Connection baseConnection;

    /**
     * The connection pool from which we acquired the underlying connection.
     * The connection is released back to it on close.
     */
    private IConnectionPool pool;

//==============================================================================================================================
//      Constructors
//==============================================================================================================================
    /**
     * Uses the provided connection as the base connection that we're wrapping
     * and adding Tyto-specific functionality to.
     *
     * @param connection
     * The raw JDBC connection to which we're going to add Tyto functionality.
     * @param pool
     * The connection pool from which we acquired this connection.
     */
    public TytoConnection(Connection connection, IConnectionPool pool) {
        // baseConnection doubles as the open flag: non-null means this wrapper still holds a
        // connection borrowed from the pool.
        this.baseConnection = connection;
        // The pool is kept so that close can return the connection to the same pool it came from.
        this.pool = pool;
    }

//==============================================================================================================================
//      Interface: Connection
//==============================================================================================================================
    /* (non-Javadoc)
     * @see java.sql.Connection#clearWarnings()
     */
    public void clearWarnings() throws SQLException {
        this.baseConnection.clearWarnings();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#close()
     */
    public void close() throws SQLException {
        // A second close does nothing, so the same connection is never released to the pool twice.
        if (this.baseConnection == null) {
            return;
        }

        // The raw connection is returned to the pool for reuse rather than closed. This wrapper
        // neither commits nor rolls back first, so any open transaction state goes back with it.
        this.pool.releaseConnection(this.baseConnection);
        // Clearing the field marks this wrapper closed. After this, only close and isClosed avoid
        // dereferencing a null baseConnection.
        this.baseConnection = null;
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#commit()
     */
    public void commit() throws SQLException {
        this.baseConnection.commit();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#createStatement()
     */
    public Statement createStatement() throws SQLException {
        // Each statement wrapper gets this Tyto connection as its owner, not the raw one. The same
        // holds for every prepareCall and prepareStatement overload below.
        return new TytoStatement(this, this.baseConnection.createStatement());
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#createStatement(int, int)
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return new TytoStatement(this,
                                 this.baseConnection.createStatement(resultSetType, resultSetConcurrency));
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#createStatement(int, int, int)
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        return new TytoStatement(this, this.baseConnection
                .createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#getAutoCommit()
     */
    public boolean getAutoCommit() throws SQLException {
        return this.baseConnection.getAutoCommit();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#getCatalog()
     */
    public String getCatalog() throws SQLException {
        return this.baseConnection.getCatalog();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#getHoldability()
     */
    public int getHoldability() throws SQLException {
        return this.baseConnection.getHoldability();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#getMetaData()
     */
    public DatabaseMetaData getMetaData() throws SQLException {
        // Metadata comes straight from the raw connection and is not wrapped.
        return this.baseConnection.getMetaData();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#getTransactionIsolation()
     */
    public int getTransactionIsolation() throws SQLException {
        return this.baseConnection.getTransactionIsolation();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#getTypeMap()
     */
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return this.baseConnection.getTypeMap();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#getWarnings()
     */
    public SQLWarning getWarnings() throws SQLException {
        return this.baseConnection.getWarnings();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#isClosed()
     */
    public boolean isClosed() throws SQLException {
        // A released wrapper reports closed, even though the pooled connection itself stays open.
        if (this.baseConnection == null) {
            return true;
        }

        return this.baseConnection.isClosed();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#isReadOnly()
     */
    public boolean isReadOnly() throws SQLException {
        return this.baseConnection.isReadOnly();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#nativeSQL(java.lang.String)
     */
    public String nativeSQL(String sql) throws SQLException {
        return this.baseConnection.nativeSQL(sql);
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#prepareCall(java.lang.String)
     */
    public CallableStatement prepareCall(String sql) throws SQLException {
        return new TytoCallableStatement(this, this.baseConnection.prepareCall(sql));
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#prepareCall(java.lang.String, int, int)
     */
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return new TytoCallableStatement(this, this.baseConnection
                .prepareCall(sql, resultSetType, resultSetConcurrency));
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#prepareCall(java.lang.String, int, int, int)
     */
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        return new TytoCallableStatement(this, this.baseConnection
                .prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#prepareStatement(java.lang.String)
     */
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return new TytoPreparedStatement(this, this.baseConnection.prepareStatement(sql));
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#prepareStatement(java.lang.String, int)
     */
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return new TytoPreparedStatement(this, this.baseConnection.prepareStatement(sql, autoGeneratedKeys));
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#prepareStatement(java.lang.String, int, int)
     */
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        return new TytoPreparedStatement(this, this.baseConnection
                .prepareStatement(sql, resultSetType, resultSetConcurrency));
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#prepareStatement(java.lang.String, int, int, int)
     */
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        return new TytoPreparedStatement(this, this.baseConnection
                .prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#prepareStatement(java.lang.String, int[])
     */
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return new TytoPreparedStatement(this, this.baseConnection.prepareStatement(sql, columnIndexes));
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#prepareStatement(java.lang.String, java.lang.String[])
     */
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return new TytoPreparedStatement(this, this.baseConnection.prepareStatement(sql, columnNames));
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#releaseSavepoint(java.sql.Savepoint)
     */
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        this.baseConnection.releaseSavepoint(savepoint);
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#rollback()
     */
    public void rollback() throws SQLException {
        this.baseConnection.rollback();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#rollback(java.sql.Savepoint)
     */
    public void rollback(Savepoint savepoint) throws SQLException {
        this.baseConnection.rollback(savepoint);
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#setAutoCommit(boolean)
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        // Auto-commit and read-only changes stay on the pooled connection after close.
        // TytoDataSource.getConnection resets both each time it hands a connection out.
        this.baseConnection.setAutoCommit(autoCommit);
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#setCatalog(java.lang.String)
     */
    public void setCatalog(String catalog) throws SQLException {
        this.baseConnection.setCatalog(catalog);
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#setHoldability(int)
     */
    public void setHoldability(int holdability) throws SQLException {
        this.baseConnection.setHoldability(holdability);
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#setReadOnly(boolean)
     */
    public void setReadOnly(boolean readOnly) throws SQLException {
        this.baseConnection.setReadOnly(readOnly);
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#setSavepoint()
     */
    public Savepoint setSavepoint() throws SQLException {
        // Savepoints come from the raw connection and are passed back to it unchanged by
        // releaseSavepoint and rollback, so they always match.
        return this.baseConnection.setSavepoint();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#setSavepoint(java.lang.String)
     */
    public Savepoint setSavepoint(String name) throws SQLException {
        return this.baseConnection.setSavepoint(name);
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#setTransactionIsolation(int)
     */
    public void setTransactionIsolation(int level) throws SQLException {
        // Isolation, catalog, holdability and the type map also stay on the pooled connection
        // after close. Unlike auto-commit and read-only, TytoDataSource does not reset them.
        this.baseConnection.setTransactionIsolation(level);
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#setTypeMap(java.util.Map)
     */
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        this.baseConnection.setTypeMap(map);
    }

}
