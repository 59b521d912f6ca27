/*
 * Implements a JDBC prepared statement that forwards each call to a driver statement, adding an
 * inherited hook call before execution. The three execute methods first call a hook from
 * StatementSlowdownWrapper and then run the driver statement. Query results pass through the
 * inherited wrap before the caller sees them. Parameter binding, batching, metadata, pooling and
 * unwrapping pass straight through with nothing added. The constructor hands one driver object to
 * both the superclass and the real field, so both act on the same statement.
 */
package com.ibm.team.repository.service.internal.db.jdbcwrappers.slowdown;

import com.ibm.team.repository.service.internal.rdb.IJazzPreparedStatement;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Adds the prepared-statement surface to StatementSlowdownWrapper and reuses its hooks and
 * result-set wrapping for the parameterless execute methods.
 */
class PreparedStatementSlowdownWrapper extends StatementSlowdownWrapper implements IJazzPreparedStatement {

    /**
     * The driver statement is kept with its PreparedStatement type so that the binding and execute
     * calls below can reach it without a cast; it is set once in the constructor.
     */
    private final PreparedStatement real;

    /**
     * The same wrapThis goes to super and to real, so statement-level and prepared-level calls
     * both reach one driver object; this constructor does not store the sql argument.
     */
    public PreparedStatementSlowdownWrapper(ConnectionSlowdownWrapper conn, PreparedStatement wrapThis, String sql) {
        super(conn, wrapThis);
        real = wrapThis;
    }

    /**
     * Adding to a batch calls no hook; only the execute methods in this class call one.
     */
    public void addBatch() throws SQLException {
        real.addBatch();
    }

    public void clearParameters() throws SQLException {
        real.clearParameters();
    }

    /**
     * The hook runs before the driver call, so any time it takes falls before the statement
     * starts, and the driver's boolean result is returned unchanged.
     */
    public boolean execute() throws SQLException {
        slowdownStatementExecution();
        return real.execute();
    }

    /**
     * Queries use slowdownQueryExecution rather than the statement hook used by execute and
     * executeUpdate, so the two kinds of call can be handled separately.
     */
    public ResultSet executeQuery() throws SQLException {
        slowdownQueryExecution();
        ResultSet rs = real.executeQuery();
        // The caller gets the object returned by wrap, not the driver's ResultSet, so later reads
        // go through whatever wrap adds; the second argument is passed as null here.
        rs = wrap(rs, null);
        return rs;
    }

    /**
     * Same order as execute: the statement hook first, then the driver's update count returned as
     * is.
     */
    public int executeUpdate() throws SQLException {
        slowdownStatementExecution();
        return real.executeUpdate();
    }

    /**
     * The metadata object comes straight from the driver and is not wrapped, unlike the ResultSet
     * from executeQuery.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        return real.getMetaData();
    }

    public ParameterMetaData getParameterMetaData() throws SQLException {
        return real.getParameterMetaData();
    }

    /**
     * Parameter indexes are passed through unchanged, so JDBC's 1-based numbering and any range
     * check are left to the driver.
     */
    public void setArray(int parameterIndex, Array x) throws SQLException {
        real.setArray(parameterIndex, x);
    }

    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        real.setAsciiStream(parameterIndex, x, length);
    }

    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        real.setBigDecimal(parameterIndex, x);
    }

    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        real.setBinaryStream(parameterIndex, x, length);
    }

    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        real.setBlob(parameterIndex, x);
    }

    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        real.setBoolean(parameterIndex, x);
    }

    public void setByte(int parameterIndex, byte x) throws SQLException {
        real.setByte(parameterIndex, x);
    }

    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        real.setBytes(parameterIndex, x);
    }

    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        real.setCharacterStream(parameterIndex, reader, length);
    }

    public void setClob(int parameterIndex, Clob x) throws SQLException {
        real.setClob(parameterIndex, x);
    }

    public void setCursorName(String name) throws SQLException {
        real.setCursorName(name);
    }

    /**
     * The Calendar overloads forward cal as given, so the driver uses it to build the date, time
     * or timestamp value; the overloads without it leave that to the driver's default.
     */
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        real.setDate(parameterIndex, x, cal);
    }

    public void setDate(int parameterIndex, Date x) throws SQLException {
        real.setDate(parameterIndex, x);
    }

    public void setDouble(int parameterIndex, double x) throws SQLException {
        real.setDouble(parameterIndex, x);
    }

    public void setFloat(int parameterIndex, float x) throws SQLException {
        real.setFloat(parameterIndex, x);
    }

    public void setInt(int parameterIndex, int x) throws SQLException {
        real.setInt(parameterIndex, x);
    }

    public void setLong(int parameterIndex, long x) throws SQLException {
        real.setLong(parameterIndex, x);
    }

    /**
     * The typeName variant is the JDBC form for user-defined and REF types; both setNull overloads
     * forward the java.sql.Types code untouched.
     */
    public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException {
        real.setNull(paramIndex, sqlType, typeName);
    }

    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        real.setNull(parameterIndex, sqlType);
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {
        real.setObject(parameterIndex, x, targetSqlType, scale);
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        real.setObject(parameterIndex, x, targetSqlType);
    }

    public void setObject(int parameterIndex, Object x) throws SQLException {
        real.setObject(parameterIndex, x);
    }

    public void setRef(int parameterIndex, Ref x) throws SQLException {
        real.setRef(parameterIndex, x);
    }

    public void setShort(int parameterIndex, short x) throws SQLException {
        real.setShort(parameterIndex, x);
    }

    public void setString(int parameterIndex, String x) throws SQLException {
        real.setString(parameterIndex, x);
    }

    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        real.setTime(parameterIndex, x, cal);
    }

    public void setTime(int parameterIndex, Time x) throws SQLException {
        real.setTime(parameterIndex, x);
    }

    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        real.setTimestamp(parameterIndex, x, cal);
    }

    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        real.setTimestamp(parameterIndex, x);
    }

    /**
     * Forwarded as is, even though JDBC deprecates this setter; whether the driver supports it
     * decides the result.
     */
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        real.setUnicodeStream(parameterIndex, x, length);
    }

    public void setURL(int parameterIndex, URL x) throws SQLException {
        real.setURL(parameterIndex, x);
    }

    /**
     * Stream setters without a length let the driver read until the end of the stream, while the
     * int and long length forms pass the given count on to it.
     */
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        real.setAsciiStream(parameterIndex, x);
    }

    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        real.setAsciiStream(parameterIndex, x, length);        
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        real.setBinaryStream(parameterIndex, x);        
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        real.setBinaryStream(parameterIndex, x, length);        
    }

    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        real.setBlob(parameterIndex, inputStream);        
    }

    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        real.setBlob(parameterIndex, inputStream, length);        
    }

    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        real.setCharacterStream(parameterIndex, reader);
    }

    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        real.setCharacterStream(parameterIndex, reader, length);        
    }

    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        real.setClob(parameterIndex, reader);
    }

    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        real.setClob(parameterIndex, reader, length);    
    }

    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        real.setNCharacterStream(parameterIndex, value);
    }

    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        real.setNCharacterStream(parameterIndex, value, length);        
    }

    public void setNClob(int parameterIndex, NClob value) throws SQLException {
        real.setNClob(parameterIndex, value);
    }

    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        real.setNClob(parameterIndex, reader);
    }

    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        real.setNClob(parameterIndex, reader, length);
    }

    public void setNString(int parameterIndex, String value) throws SQLException {
        real.setNString(parameterIndex, value);
    }

    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        real.setRowId(parameterIndex, x);        
    }

    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        real.setSQLXML(parameterIndex, xmlObject);
    }

    /**
     * Reports the driver statement's own closed state; this class keeps no closed flag of its own.
     */
    public boolean isClosed() throws SQLException {
        return real.isClosed();
    }

    public boolean isPoolable() throws SQLException {
        return real.isPoolable();
    }

    /**
     * The pooling hint goes straight to the driver, so isPoolable reads back whatever the driver
     * holds.
     */
    public void setPoolable(boolean poolable) throws SQLException {
        real.setPoolable(poolable);
    }

    /**
     * The answer comes from the driver statement, so asking about this wrapper's own classes is
     * judged by the driver, not by this object.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return real.isWrapperFor(iface);
    }

    /**
     * Unwrapping is delegated as well, so the object returned is whatever the driver statement
     * gives for iface, never this wrapper itself.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return real.unwrap(iface);
    }
}
