/*
 * Every method declared here passes its arguments to the one JDBC prepared statement given at
 * construction and returns the driver's answer unchanged, while the Statement methods it inherits
 * come from DbStatement, which is handed the same object. executeQuery is the only call in this
 * class whose result goes through the inherited wrap; the results of execute, the update counts
 * and both kinds of metadata come back exactly as the driver made them. No parameter values, batch
 * entries or results are stored here. The order JDBC needs (set parameters, then execute or
 * addBatch) is kept by the driver's statement, not by this wrapper.
 */
package com.ibm.team.integration.reporting.db.connection.wrapper;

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
import java.sql.SQLType;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A prepared statement made through a DbConnection, watched for leaks like a DbStatement; its
 * calls go on to the JDBC prepared statement, and its result sets are DbResultSets.
 */
public class DbPreparedStatement extends DbStatement implements PreparedStatement {

	/**
	 * The same object that is passed to the superclass, kept here with its PreparedStatement type
	 * so that the parameter setters and the no-argument execute methods can reach it without a
	 * cast.
	 */
	private final PreparedStatement preparedStatement;

	/**
	 * The superclass constructor has to run first, so DbStatement is set up with the same delegate
	 * before this class stores its own reference to it.
	 */
	public DbPreparedStatement(DbConnection connection, PreparedStatement preparedStatement) {
		super(connection, preparedStatement);
		this.preparedStatement = preparedStatement;
	}

	/**
	 * Adds the parameter values set so far to the batch held by the driver's statement; this
	 * wrapper keeps no batch, so every parameter must be set before this call.
	 */
	@Override
	public void addBatch() throws SQLException {
		preparedStatement.addBatch();
	}

	/**
	 * Only the driver holds parameter values, so clearing them there is all that is needed; the
	 * statement stays open and can be used again with new values.
	 */
	@Override
	public void clearParameters() throws SQLException {
		preparedStatement.clearParameters();
	}

	/**
	 * Returns true when the first result is a result set; that result set is not fetched or
	 * wrapped here.
	 */
	@Override
	public boolean execute() throws SQLException {
		return preparedStatement.execute();
	}

	/**
	 * Gives the same count as executeUpdate but as a long, for counts that could exceed
	 * Integer.MAX_VALUE.
	 */
	@Override
	public long executeLargeUpdate() throws SQLException {
		return preparedStatement.executeLargeUpdate();
	}

	/**
	 * The driver's result set is passed through the inherited wrap before it is returned.
	 */
	@Override
	public ResultSet executeQuery() throws SQLException {
		return wrap(preparedStatement.executeQuery());
	}

	@Override
	public int executeUpdate() throws SQLException {
		return preparedStatement.executeUpdate();
	}

	/**
	 * Returned unwrapped, and JDBC lets a driver return null when it cannot describe the columns
	 * before the statement runs.
	 */
	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		return preparedStatement.getMetaData();
	}

	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {
		return preparedStatement.getParameterMetaData();
	}

	/**
	 * Parameter indexes in all the setters below start at 1 and follow the order of the '?'
	 * markers in the SQL, so p0 = 1 names the first marker.
	 */
	@Override
	public void setArray(int p0, Array p1) throws SQLException {
		preparedStatement.setArray(p0, p1);
	}

	/**
	 * The int and long overloads pass the stream length on to the driver; the overload without a
	 * length leaves the driver to read up to the end of the stream.
	 */
	@Override
	public void setAsciiStream(int p0, InputStream p1, int p2) throws SQLException {
		preparedStatement.setAsciiStream(p0, p1, p2);
	}

	@Override
	public void setAsciiStream(int p0, InputStream p1, long p2) throws SQLException {
		preparedStatement.setAsciiStream(p0, p1, p2);
	}

	@Override
	public void setAsciiStream(int p0, InputStream p1) throws SQLException {
		preparedStatement.setAsciiStream(p0, p1);
	}

	@Override
	public void setBigDecimal(int p0, BigDecimal p1) throws SQLException {
		preparedStatement.setBigDecimal(p0, p1);
	}

	@Override
	public void setBinaryStream(int p0, InputStream p1, int p2) throws SQLException {
		preparedStatement.setBinaryStream(p0, p1, p2);
	}

	@Override
	public void setBinaryStream(int p0, InputStream p1, long p2) throws SQLException {
		preparedStatement.setBinaryStream(p0, p1, p2);
	}

	@Override
	public void setBinaryStream(int p0, InputStream p1) throws SQLException {
		preparedStatement.setBinaryStream(p0, p1);
	}

	@Override
	public void setBlob(int p0, InputStream p1, long p2) throws SQLException {
		preparedStatement.setBlob(p0, p1, p2);
	}

	@Override
	public void setBlob(int p0, InputStream p1) throws SQLException {
		preparedStatement.setBlob(p0, p1);
	}

	@Override
	public void setBlob(int p0, Blob p1) throws SQLException {
		preparedStatement.setBlob(p0, p1);
	}

	@Override
	public void setBoolean(int p0, boolean p1) throws SQLException {
		preparedStatement.setBoolean(p0, p1);
	}

	@Override
	public void setByte(int p0, byte p1) throws SQLException {
		preparedStatement.setByte(p0, p1);
	}

	@Override
	public void setBytes(int p0, byte[] p1) throws SQLException {
		preparedStatement.setBytes(p0, p1);
	}

	@Override
	public void setCharacterStream(int p0, Reader p1, int p2) throws SQLException {
		preparedStatement.setCharacterStream(p0, p1, p2);
	}

	@Override
	public void setCharacterStream(int p0, Reader p1, long p2) throws SQLException {
		preparedStatement.setCharacterStream(p0, p1, p2);
	}

	@Override
	public void setCharacterStream(int p0, Reader p1) throws SQLException {
		preparedStatement.setCharacterStream(p0, p1);
	}

	@Override
	public void setClob(int p0, Reader p1, long p2) throws SQLException {
		preparedStatement.setClob(p0, p1, p2);
	}

	@Override
	public void setClob(int p0, Reader p1) throws SQLException {
		preparedStatement.setClob(p0, p1);
	}

	@Override
	public void setClob(int p0, Clob p1) throws SQLException {
		preparedStatement.setClob(p0, p1);
	}

	@Override
	public void setDate(int p0, Date p1, Calendar p2) throws SQLException {
		preparedStatement.setDate(p0, p1, p2);
	}

	@Override
	public void setDate(int p0, Date p1) throws SQLException {
		preparedStatement.setDate(p0, p1);
	}

	@Override
	public void setDouble(int p0, double p1) throws SQLException {
		preparedStatement.setDouble(p0, p1);
	}

	@Override
	public void setFloat(int p0, float p1) throws SQLException {
		preparedStatement.setFloat(p0, p1);
	}

	@Override
	public void setInt(int p0, int p1) throws SQLException {
		preparedStatement.setInt(p0, p1);
	}

	@Override
	public void setLong(int p0, long p1) throws SQLException {
		preparedStatement.setLong(p0, p1);
	}

	@Override
	public void setNCharacterStream(int p0, Reader p1, long p2) throws SQLException {
		preparedStatement.setNCharacterStream(p0, p1, p2);
	}

	@Override
	public void setNCharacterStream(int p0, Reader p1) throws SQLException {
		preparedStatement.setNCharacterStream(p0, p1);
	}

	@Override
	public void setNClob(int p0, Reader p1, long p2) throws SQLException {
		preparedStatement.setNClob(p0, p1, p2);
	}

	@Override
	public void setNClob(int p0, Reader p1) throws SQLException {
		preparedStatement.setNClob(p0, p1);
	}

	@Override
	public void setNClob(int p0, NClob p1) throws SQLException {
		preparedStatement.setNClob(p0, p1);
	}

	@Override
	public void setNString(int p0, String p1) throws SQLException {
		preparedStatement.setNString(p0, p1);
	}

	/**
	 * p1 is a java.sql.Types code; p2 names the type for user-defined and REF columns and is
	 * otherwise ignored under JDBC.
	 */
	@Override
	public void setNull(int p0, int p1, String p2) throws SQLException {
		preparedStatement.setNull(p0, p1, p2);
	}

	@Override
	public void setNull(int p0, int p1) throws SQLException {
		preparedStatement.setNull(p0, p1);
	}

	/**
	 * p2 is a java.sql.Types code and p3 is the scale: the digits after the decimal point for
	 * DECIMAL and NUMERIC, or the data length for streams and readers.
	 */
	@Override
	public void setObject(int p0, Object p1, int p2, int p3) throws SQLException {
		preparedStatement.setObject(p0, p1, p2, p3);
	}

	@Override
	public void setObject(int p0, Object p1, int p2) throws SQLException {
		preparedStatement.setObject(p0, p1, p2);
	}

	/**
	 * Same as the int-coded overload, except that the target type is given as an SQLType.
	 */
	@Override
	public void setObject(int p0, Object p1, SQLType p2, int p3) throws SQLException {
		preparedStatement.setObject(p0, p1, p2, p3);
	}

	@Override
	public void setObject(int p0, Object p1, SQLType p2) throws SQLException {
		preparedStatement.setObject(p0, p1, p2);
	}

	@Override
	public void setObject(int p0, Object p1) throws SQLException {
		preparedStatement.setObject(p0, p1);
	}

	@Override
	public void setRef(int p0, Ref p1) throws SQLException {
		preparedStatement.setRef(p0, p1);
	}

	@Override
	public void setRowId(int p0, RowId p1) throws SQLException {
		preparedStatement.setRowId(p0, p1);
	}

	@Override
	public void setSQLXML(int p0, SQLXML p1) throws SQLException {
		preparedStatement.setSQLXML(p0, p1);
	}

	@Override
	public void setShort(int p0, short p1) throws SQLException {
		preparedStatement.setShort(p0, p1);
	}

	@Override
	public void setString(int p0, String p1) throws SQLException {
		preparedStatement.setString(p0, p1);
	}

	@Override
	public void setTime(int p0, Time p1, Calendar p2) throws SQLException {
		preparedStatement.setTime(p0, p1, p2);
	}

	@Override
	public void setTime(int p0, Time p1) throws SQLException {
		preparedStatement.setTime(p0, p1);
	}

	@Override
	public void setTimestamp(int p0, Timestamp p1, Calendar p2) throws SQLException {
		preparedStatement.setTimestamp(p0, p1, p2);
	}

	@Override
	public void setTimestamp(int p0, Timestamp p1) throws SQLException {
		preparedStatement.setTimestamp(p0, p1);
	}

	@Override
	public void setURL(int p0, URL p1) throws SQLException {
		preparedStatement.setURL(p0, p1);
	}

	@Override
	public void setUnicodeStream(int p0, InputStream p1, int p2) throws SQLException {
		preparedStatement.setUnicodeStream(p0, p1, p2);
	}

}
