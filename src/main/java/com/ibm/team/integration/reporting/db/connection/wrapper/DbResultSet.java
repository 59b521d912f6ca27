/*
 * Forwards each ResultSet call to the JDBC result set given at construction and returns values,
 * streams, LOBs and metadata exactly as the driver makes them. Only getStatement, getDbStatement
 * and getDbConnection are answered here rather than by the driver: they return the DbStatement
 * passed in, or the connection taken from it. That way code that walks back from a row to its
 * statement or connection stays inside the wrapper layer. No cursor, cache or closed flag is kept
 * here, so cursor position, pending row updates and closed state all live in the driver's result
 * set.
 */
package com.ibm.team.integration.reporting.db.connection.wrapper;

import com.ibm.team.integration.reporting.db.connection.IDbConnection;
import com.ibm.team.integration.reporting.db.connection.IDbResultSet;
import com.ibm.team.integration.reporting.db.connection.IDbStatement;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * A result set read through a DbStatement: its calls go on to the JDBC result set, and it hands out
 * the statement and the pooled connection it came from.
 */
public class DbResultSet implements IDbResultSet {

	/**
	 * Backs getStatement and getDbStatement, and through its own getDbConnection the connection
	 * lookup, so no connection reference is stored in this class.
	 */
	private final DbStatement statement;
	/**
	 * Receives every data, cursor and update call; it is final and never replaced, so once it is
	 * closed this wrapper has nothing left to work with.
	 */
	private final ResultSet resultSet;

	/**
	 * Neither argument is checked: a null result set fails with a NullPointerException on the
	 * first forwarded call, and a null statement fails only once getDbConnection is called.
	 */
	public DbResultSet(DbStatement statement, ResultSet resultSet) {
		this.statement = statement;
		this.resultSet = resultSet;
	}

	/**
	 * The connection is asked of the statement on each call instead of being cached, so it always
	 * matches what the statement reports.
	 */
	@Override
	public IDbConnection getDbConnection() {
		return statement.getDbConnection();
	}

	/**
	 * Returns the same object as getStatement, typed as the project's statement interface.
	 */
	@Override
	public IDbStatement getDbStatement() {
		return statement;
	}

	/**
	 * The statement wrapper that made this result set.
	 */
	@Override
	public Statement getStatement() throws SQLException {
		// Returns the wrapper rather than the driver's own getStatement, so callers that go from a
		// result set back to its statement get the DbStatement and not the raw JDBC statement
		// beneath it.
		return statement;
	}

	/**
	 * A positive p0 counts from the first row (1 is the first), a negative one from the last (-1
	 * is the last), and 0 moves before the first row; on a forward-only result set the driver
	 * throws SQLException instead of moving.
	 */
	@Override
	public boolean absolute(int p0) throws SQLException {
		return resultSet.absolute(p0);
	}

	/**
	 * Like beforeFirst, first, last and previous, this needs a scrollable result set and is left
	 * to the driver to allow or refuse.
	 */
	@Override
	public void afterLast() throws SQLException {
		resultSet.afterLast();
	}

	@Override
	public void beforeFirst() throws SQLException {
		resultSet.beforeFirst();
	}

	/**
	 * Discards the updateXxx changes made to the current row since the last updateRow; once
	 * updateRow has run there is nothing left for it to undo.
	 */
	@Override
	public void cancelRowUpdates() throws SQLException {
		resultSet.cancelRowUpdates();
	}

	/**
	 * Clears only this result set's warning chain; warnings held by the statement or the
	 * connection are untouched.
	 */
	@Override
	public void clearWarnings() throws SQLException {
		resultSet.clearWarnings();
	}

	/**
	 * Closes only the driver's result set; the DbStatement wrapper and its connection stay open
	 * for their owner to close, and under JDBC a second close does nothing.
	 */
	@Override
	public void close() throws SQLException {
		resultSet.close();
	}

	/**
	 * Removes the current row from the database as well as from the result set; it needs an
	 * updatable result set and is not allowed while the cursor is on the insert row.
	 */
	@Override
	public void deleteRow() throws SQLException {
		resultSet.deleteRow();
	}

	/**
	 * Maps a column label to its 1-based index; when two columns share a label the first one is
	 * returned, and an unknown label throws SQLException.
	 */
	@Override
	public int findColumn(String p0) throws SQLException {
		return resultSet.findColumn(p0);
	}

	@Override
	public boolean first() throws SQLException {
		return resultSet.first();
	}

	/**
	 * Getters come in pairs that read the same column, one by label and one by 1-based index; JDBC
	 * matches labels without regard to case.
	 */
	@Override
	public Array getArray(String p0) throws SQLException {
		return resultSet.getArray(p0);
	}

	@Override
	public Array getArray(int p0) throws SQLException {
		return resultSet.getArray(p0);
	}

	/**
	 * The stream belongs to the current row and must be read fully before the next getter call or
	 * cursor move, either of which may close it.
	 */
	@Override
	public InputStream getAsciiStream(String p0) throws SQLException {
		return resultSet.getAsciiStream(p0);
	}

	@Override
	public InputStream getAsciiStream(int p0) throws SQLException {
		return resultSet.getAsciiStream(p0);
	}

	/**
	 * p1 is the scale wanted, so with p1 = 2 a stored 3.14159 comes back as a BigDecimal with two
	 * digits after the point.
	 */
	@Override
	public BigDecimal getBigDecimal(String p0, int p1) throws SQLException {
		return resultSet.getBigDecimal(p0, p1);
	}

	@Override
	public BigDecimal getBigDecimal(String p0) throws SQLException {
		return resultSet.getBigDecimal(p0);
	}

	@Override
	public BigDecimal getBigDecimal(int p0, int p1) throws SQLException {
		return resultSet.getBigDecimal(p0, p1);
	}

	@Override
	public BigDecimal getBigDecimal(int p0) throws SQLException {
		return resultSet.getBigDecimal(p0);
	}

	@Override
	public InputStream getBinaryStream(String p0) throws SQLException {
		return resultSet.getBinaryStream(p0);
	}

	@Override
	public InputStream getBinaryStream(int p0) throws SQLException {
		return resultSet.getBinaryStream(p0);
	}

	/**
	 * The Blob and Clob getters hand out the driver's own objects, not wrapped, and JDBC keeps
	 * them valid at least for the transaction that made them.
	 */
	@Override
	public Blob getBlob(String p0) throws SQLException {
		return resultSet.getBlob(p0);
	}

	@Override
	public Blob getBlob(int p0) throws SQLException {
		return resultSet.getBlob(p0);
	}

	/**
	 * Primitive getters give false, 0 or 0.0 for SQL NULL, so wasNull must be asked right
	 * afterwards to tell a NULL from a real zero or false.
	 */
	@Override
	public boolean getBoolean(String p0) throws SQLException {
		return resultSet.getBoolean(p0);
	}

	@Override
	public boolean getBoolean(int p0) throws SQLException {
		return resultSet.getBoolean(p0);
	}

	@Override
	public byte getByte(String p0) throws SQLException {
		return resultSet.getByte(p0);
	}

	@Override
	public byte getByte(int p0) throws SQLException {
		return resultSet.getByte(p0);
	}

	/**
	 * Unlike the primitive getters, this returns null for SQL NULL, as do the other getters that
	 * return objects.
	 */
	@Override
	public byte[] getBytes(String p0) throws SQLException {
		return resultSet.getBytes(p0);
	}

	@Override
	public byte[] getBytes(int p0) throws SQLException {
		return resultSet.getBytes(p0);
	}

	@Override
	public Reader getCharacterStream(String p0) throws SQLException {
		return resultSet.getCharacterStream(p0);
	}

	@Override
	public Reader getCharacterStream(int p0) throws SQLException {
		return resultSet.getCharacterStream(p0);
	}

	@Override
	public Clob getClob(String p0) throws SQLException {
		return resultSet.getClob(p0);
	}

	@Override
	public Clob getClob(int p0) throws SQLException {
		return resultSet.getClob(p0);
	}

	/**
	 * Returns ResultSet.CONCUR_READ_ONLY or CONCUR_UPDATABLE; the update methods below are only
	 * accepted in the second case.
	 */
	@Override
	public int getConcurrency() throws SQLException {
		return resultSet.getConcurrency();
	}

	@Override
	public String getCursorName() throws SQLException {
		return resultSet.getCursorName();
	}

	/**
	 * The Calendar gives the time zone used to build the Date when the database stores none; the
	 * overload without it uses the JVM's default zone.
	 */
	@Override
	public Date getDate(String p0, Calendar p1) throws SQLException {
		return resultSet.getDate(p0, p1);
	}

	@Override
	public Date getDate(String p0) throws SQLException {
		return resultSet.getDate(p0);
	}

	@Override
	public Date getDate(int p0, Calendar p1) throws SQLException {
		return resultSet.getDate(p0, p1);
	}

	@Override
	public Date getDate(int p0) throws SQLException {
		return resultSet.getDate(p0);
	}

	@Override
	public double getDouble(String p0) throws SQLException {
		return resultSet.getDouble(p0);
	}

	@Override
	public double getDouble(int p0) throws SQLException {
		return resultSet.getDouble(p0);
	}

	@Override
	public int getFetchDirection() throws SQLException {
		return resultSet.getFetchDirection();
	}

	/**
	 * Only a hint to the driver for how many rows to fetch at a time; 0 lets the driver choose.
	 */
	@Override
	public int getFetchSize() throws SQLException {
		return resultSet.getFetchSize();
	}

	@Override
	public float getFloat(String p0) throws SQLException {
		return resultSet.getFloat(p0);
	}

	@Override
	public float getFloat(int p0) throws SQLException {
		return resultSet.getFloat(p0);
	}

	/**
	 * Returns HOLD_CURSORS_OVER_COMMIT or CLOSE_CURSORS_AT_COMMIT, which decides whether a commit
	 * on the connection closes this cursor.
	 */
	@Override
	public int getHoldability() throws SQLException {
		return resultSet.getHoldability();
	}

	@Override
	public int getInt(String p0) throws SQLException {
		return resultSet.getInt(p0);
	}

	@Override
	public int getInt(int p0) throws SQLException {
		return resultSet.getInt(p0);
	}

	@Override
	public long getLong(String p0) throws SQLException {
		return resultSet.getLong(p0);
	}

	@Override
	public long getLong(int p0) throws SQLException {
		return resultSet.getLong(p0);
	}

	/**
	 * Returned unwrapped; the column count and types come straight from the driver.
	 */
	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		return resultSet.getMetaData();
	}

	@Override
	public Reader getNCharacterStream(String p0) throws SQLException {
		return resultSet.getNCharacterStream(p0);
	}

	@Override
	public Reader getNCharacterStream(int p0) throws SQLException {
		return resultSet.getNCharacterStream(p0);
	}

	@Override
	public NClob getNClob(String p0) throws SQLException {
		return resultSet.getNClob(p0);
	}

	@Override
	public NClob getNClob(int p0) throws SQLException {
		return resultSet.getNClob(p0);
	}

	@Override
	public String getNString(String p0) throws SQLException {
		return resultSet.getNString(p0);
	}

	@Override
	public String getNString(int p0) throws SQLException {
		return resultSet.getNString(p0);
	}

	/**
	 * Asks the driver to convert the column to the given class; SQL NULL gives null, and a
	 * conversion the driver cannot make throws SQLException.
	 */
	@Override
	public <T> T getObject(String p0, Class<T> p1) throws SQLException {
		return resultSet.getObject(p0, p1);
	}

	/**
	 * The map names the Java classes to use for SQL user-defined types and replaces the
	 * connection's type map for this one call.
	 */
	@Override
	public Object getObject(String p0, Map<String, Class<?>> p1) throws SQLException {
		return resultSet.getObject(p0, p1);
	}

	@Override
	public Object getObject(String p0) throws SQLException {
		return resultSet.getObject(p0);
	}

	@Override
	public <T> T getObject(int p0, Class<T> p1) throws SQLException {
		return resultSet.getObject(p0, p1);
	}

	@Override
	public Object getObject(int p0, Map<String, Class<?>> p1) throws SQLException {
		return resultSet.getObject(p0, p1);
	}

	@Override
	public Object getObject(int p0) throws SQLException {
		return resultSet.getObject(p0);
	}

	@Override
	public Ref getRef(String p0) throws SQLException {
		return resultSet.getRef(p0);
	}

	@Override
	public Ref getRef(int p0) throws SQLException {
		return resultSet.getRef(p0);
	}

	/**
	 * Returns the 1-based number of the current row, or 0 when there is none, for example before
	 * the first row, after the last, or on the insert row.
	 */
	@Override
	public int getRow() throws SQLException {
		return resultSet.getRow();
	}

	@Override
	public RowId getRowId(String p0) throws SQLException {
		return resultSet.getRowId(p0);
	}

	@Override
	public RowId getRowId(int p0) throws SQLException {
		return resultSet.getRowId(p0);
	}

	@Override
	public SQLXML getSQLXML(String p0) throws SQLException {
		return resultSet.getSQLXML(p0);
	}

	@Override
	public SQLXML getSQLXML(int p0) throws SQLException {
		return resultSet.getSQLXML(p0);
	}

	@Override
	public short getShort(String p0) throws SQLException {
		return resultSet.getShort(p0);
	}

	@Override
	public short getShort(int p0) throws SQLException {
		return resultSet.getShort(p0);
	}

	@Override
	public String getString(String p0) throws SQLException {
		return resultSet.getString(p0);
	}

	@Override
	public String getString(int p0) throws SQLException {
		return resultSet.getString(p0);
	}

	@Override
	public Time getTime(String p0, Calendar p1) throws SQLException {
		return resultSet.getTime(p0, p1);
	}

	@Override
	public Time getTime(String p0) throws SQLException {
		return resultSet.getTime(p0);
	}

	@Override
	public Time getTime(int p0, Calendar p1) throws SQLException {
		return resultSet.getTime(p0, p1);
	}

	@Override
	public Time getTime(int p0) throws SQLException {
		return resultSet.getTime(p0);
	}

	@Override
	public Timestamp getTimestamp(String p0, Calendar p1) throws SQLException {
		return resultSet.getTimestamp(p0, p1);
	}

	@Override
	public Timestamp getTimestamp(String p0) throws SQLException {
		return resultSet.getTimestamp(p0);
	}

	@Override
	public Timestamp getTimestamp(int p0, Calendar p1) throws SQLException {
		return resultSet.getTimestamp(p0, p1);
	}

	@Override
	public Timestamp getTimestamp(int p0) throws SQLException {
		return resultSet.getTimestamp(p0);
	}

	/**
	 * Returns TYPE_FORWARD_ONLY, TYPE_SCROLL_INSENSITIVE or TYPE_SCROLL_SENSITIVE, which decides
	 * whether the scrolling methods here are allowed.
	 */
	@Override
	public int getType() throws SQLException {
		return resultSet.getType();
	}

	@Override
	public URL getURL(String p0) throws SQLException {
		return resultSet.getURL(p0);
	}

	@Override
	public URL getURL(int p0) throws SQLException {
		return resultSet.getURL(p0);
	}

	@Override
	public InputStream getUnicodeStream(String p0) throws SQLException {
		return resultSet.getUnicodeStream(p0);
	}

	@Override
	public InputStream getUnicodeStream(int p0) throws SQLException {
		return resultSet.getUnicodeStream(p0);
	}

	/**
	 * Gives only the warnings raised while reading this result set, or null when there are none.
	 */
	@Override
	public SQLWarning getWarnings() throws SQLException {
		return resultSet.getWarnings();
	}

	/**
	 * Writes the row built by updateXxx calls after moveToInsertRow; it is only valid while the
	 * cursor is on the insert row.
	 */
	@Override
	public void insertRow() throws SQLException {
		resultSet.insertRow();
	}

	@Override
	public boolean isAfterLast() throws SQLException {
		return resultSet.isAfterLast();
	}

	@Override
	public boolean isBeforeFirst() throws SQLException {
		return resultSet.isBeforeFirst();
	}

	/**
	 * Reports the driver's state, which also becomes true when the statement closes its result
	 * sets, because no closed flag is kept here.
	 */
	@Override
	public boolean isClosed() throws SQLException {
		return resultSet.isClosed();
	}

	@Override
	public boolean isFirst() throws SQLException {
		return resultSet.isFirst();
	}

	@Override
	public boolean isLast() throws SQLException {
		return resultSet.isLast();
	}

	/**
	 * Answered by the driver's result set alone: neither this method nor unwrap checks this
	 * wrapper's own classes, and unwrap returns an object from the driver that has no link to the
	 * DbStatement.
	 */
	@Override
	public boolean isWrapperFor(Class<?> p0) throws SQLException {
		return resultSet.isWrapperFor(p0);
	}

	@Override
	public boolean last() throws SQLException {
		return resultSet.last();
	}

	/**
	 * Returns the cursor to the row it was on before moveToInsertRow; it has no effect when the
	 * cursor is not on the insert row.
	 */
	@Override
	public void moveToCurrentRow() throws SQLException {
		resultSet.moveToCurrentRow();
	}

	@Override
	public void moveToInsertRow() throws SQLException {
		resultSet.moveToInsertRow();
	}

	/**
	 * Moves one row forward and returns false once the cursor has passed the last row; on an empty
	 * result the very first call already returns false.
	 */
	@Override
	public boolean next() throws SQLException {
		return resultSet.next();
	}

	@Override
	public boolean previous() throws SQLException {
		return resultSet.previous();
	}

	/**
	 * Reads the current row again from the database, and any updateXxx changes not yet written by
	 * updateRow are lost.
	 */
	@Override
	public void refreshRow() throws SQLException {
		resultSet.refreshRow();
	}

	/**
	 * Moves p0 rows from the current one, so from row 5 a p0 of -2 lands on row 3 and 0 leaves the
	 * cursor where it is.
	 */
	@Override
	public boolean relative(int p0) throws SQLException {
		return resultSet.relative(p0);
	}

	/**
	 * Whether the driver can see such changes is reported by DatabaseMetaData; when it cannot,
	 * rowDeleted, rowInserted and rowUpdated return false.
	 */
	@Override
	public boolean rowDeleted() throws SQLException {
		return resultSet.rowDeleted();
	}

	@Override
	public boolean rowInserted() throws SQLException {
		return resultSet.rowInserted();
	}

	@Override
	public boolean rowUpdated() throws SQLException {
		return resultSet.rowUpdated();
	}

	/**
	 * Like setFetchSize, this is a hint about the order rows are processed in and may be ignored
	 * or refused by the driver.
	 */
	@Override
	public void setFetchDirection(int p0) throws SQLException {
		resultSet.setFetchDirection(p0);
	}

	@Override
	public void setFetchSize(int p0) throws SQLException {
		resultSet.setFetchSize(p0);
	}

	@Override
	public <T> T unwrap(Class<T> p0) throws SQLException {
		return resultSet.unwrap(p0);
	}

	/**
	 * The update methods below change only the current row or the insert row held by the driver;
	 * nothing reaches the database until updateRow or insertRow, and moving the cursor first drops
	 * the change.
	 */
	@Override
	public void updateArray(String p0, Array p1) throws SQLException {
		resultSet.updateArray(p0, p1);
	}

	@Override
	public void updateArray(int p0, Array p1) throws SQLException {
		resultSet.updateArray(p0, p1);
	}

	/**
	 * The int and long overloads tell the driver the stream length; the overload without a length
	 * has the driver read up to the end of the stream.
	 */
	@Override
	public void updateAsciiStream(String p0, InputStream p1, int p2) throws SQLException {
		resultSet.updateAsciiStream(p0, p1, p2);
	}

	@Override
	public void updateAsciiStream(String p0, InputStream p1, long p2) throws SQLException {
		resultSet.updateAsciiStream(p0, p1, p2);
	}

	@Override
	public void updateAsciiStream(String p0, InputStream p1) throws SQLException {
		resultSet.updateAsciiStream(p0, p1);
	}

	@Override
	public void updateAsciiStream(int p0, InputStream p1, int p2) throws SQLException {
		resultSet.updateAsciiStream(p0, p1, p2);
	}

	@Override
	public void updateAsciiStream(int p0, InputStream p1, long p2) throws SQLException {
		resultSet.updateAsciiStream(p0, p1, p2);
	}

	@Override
	public void updateAsciiStream(int p0, InputStream p1) throws SQLException {
		resultSet.updateAsciiStream(p0, p1);
	}

	@Override
	public void updateBigDecimal(String p0, BigDecimal p1) throws SQLException {
		resultSet.updateBigDecimal(p0, p1);
	}

	@Override
	public void updateBigDecimal(int p0, BigDecimal p1) throws SQLException {
		resultSet.updateBigDecimal(p0, p1);
	}

	@Override
	public void updateBinaryStream(String p0, InputStream p1, int p2) throws SQLException {
		resultSet.updateBinaryStream(p0, p1, p2);
	}

	@Override
	public void updateBinaryStream(String p0, InputStream p1, long p2) throws SQLException {
		resultSet.updateBinaryStream(p0, p1, p2);
	}

	@Override
	public void updateBinaryStream(String p0, InputStream p1) throws SQLException {
		resultSet.updateBinaryStream(p0, p1);
	}

	@Override
	public void updateBinaryStream(int p0, InputStream p1, int p2) throws SQLException {
		resultSet.updateBinaryStream(p0, p1, p2);
	}

	@Override
	public void updateBinaryStream(int p0, InputStream p1, long p2) throws SQLException {
		resultSet.updateBinaryStream(p0, p1, p2);
	}

	@Override
	public void updateBinaryStream(int p0, InputStream p1) throws SQLException {
		resultSet.updateBinaryStream(p0, p1);
	}

	@Override
	public void updateBlob(String p0, InputStream p1, long p2) throws SQLException {
		resultSet.updateBlob(p0, p1, p2);
	}

	@Override
	public void updateBlob(String p0, InputStream p1) throws SQLException {
		resultSet.updateBlob(p0, p1);
	}

	@Override
	public void updateBlob(String p0, Blob p1) throws SQLException {
		resultSet.updateBlob(p0, p1);
	}

	@Override
	public void updateBlob(int p0, InputStream p1, long p2) throws SQLException {
		resultSet.updateBlob(p0, p1, p2);
	}

	@Override
	public void updateBlob(int p0, InputStream p1) throws SQLException {
		resultSet.updateBlob(p0, p1);
	}

	@Override
	public void updateBlob(int p0, Blob p1) throws SQLException {
		resultSet.updateBlob(p0, p1);
	}

	@Override
	public void updateBoolean(String p0, boolean p1) throws SQLException {
		resultSet.updateBoolean(p0, p1);
	}

	@Override
	public void updateBoolean(int p0, boolean p1) throws SQLException {
		resultSet.updateBoolean(p0, p1);
	}

	@Override
	public void updateByte(String p0, byte p1) throws SQLException {
		resultSet.updateByte(p0, p1);
	}

	@Override
	public void updateByte(int p0, byte p1) throws SQLException {
		resultSet.updateByte(p0, p1);
	}

	@Override
	public void updateBytes(String p0, byte[] p1) throws SQLException {
		resultSet.updateBytes(p0, p1);
	}

	@Override
	public void updateBytes(int p0, byte[] p1) throws SQLException {
		resultSet.updateBytes(p0, p1);
	}

	@Override
	public void updateCharacterStream(String p0, Reader p1, int p2) throws SQLException {
		resultSet.updateCharacterStream(p0, p1, p2);
	}

	@Override
	public void updateCharacterStream(String p0, Reader p1, long p2) throws SQLException {
		resultSet.updateCharacterStream(p0, p1, p2);
	}

	@Override
	public void updateCharacterStream(String p0, Reader p1) throws SQLException {
		resultSet.updateCharacterStream(p0, p1);
	}

	@Override
	public void updateCharacterStream(int p0, Reader p1, int p2) throws SQLException {
		resultSet.updateCharacterStream(p0, p1, p2);
	}

	@Override
	public void updateCharacterStream(int p0, Reader p1, long p2) throws SQLException {
		resultSet.updateCharacterStream(p0, p1, p2);
	}

	@Override
	public void updateCharacterStream(int p0, Reader p1) throws SQLException {
		resultSet.updateCharacterStream(p0, p1);
	}

	@Override
	public void updateClob(String p0, Reader p1, long p2) throws SQLException {
		resultSet.updateClob(p0, p1, p2);
	}

	@Override
	public void updateClob(String p0, Reader p1) throws SQLException {
		resultSet.updateClob(p0, p1);
	}

	@Override
	public void updateClob(String p0, Clob p1) throws SQLException {
		resultSet.updateClob(p0, p1);
	}

	@Override
	public void updateClob(int p0, Reader p1, long p2) throws SQLException {
		resultSet.updateClob(p0, p1, p2);
	}

	@Override
	public void updateClob(int p0, Reader p1) throws SQLException {
		resultSet.updateClob(p0, p1);
	}

	@Override
	public void updateClob(int p0, Clob p1) throws SQLException {
		resultSet.updateClob(p0, p1);
	}

	@Override
	public void updateDate(String p0, Date p1) throws SQLException {
		resultSet.updateDate(p0, p1);
	}

	@Override
	public void updateDate(int p0, Date p1) throws SQLException {
		resultSet.updateDate(p0, p1);
	}

	@Override
	public void updateDouble(String p0, double p1) throws SQLException {
		resultSet.updateDouble(p0, p1);
	}

	@Override
	public void updateDouble(int p0, double p1) throws SQLException {
		resultSet.updateDouble(p0, p1);
	}

	@Override
	public void updateFloat(String p0, float p1) throws SQLException {
		resultSet.updateFloat(p0, p1);
	}

	@Override
	public void updateFloat(int p0, float p1) throws SQLException {
		resultSet.updateFloat(p0, p1);
	}

	@Override
	public void updateInt(String p0, int p1) throws SQLException {
		resultSet.updateInt(p0, p1);
	}

	@Override
	public void updateInt(int p0, int p1) throws SQLException {
		resultSet.updateInt(p0, p1);
	}

	@Override
	public void updateLong(String p0, long p1) throws SQLException {
		resultSet.updateLong(p0, p1);
	}

	@Override
	public void updateLong(int p0, long p1) throws SQLException {
		resultSet.updateLong(p0, p1);
	}

	@Override
	public void updateNCharacterStream(String p0, Reader p1, long p2) throws SQLException {
		resultSet.updateNCharacterStream(p0, p1, p2);
	}

	@Override
	public void updateNCharacterStream(String p0, Reader p1) throws SQLException {
		resultSet.updateNCharacterStream(p0, p1);
	}

	@Override
	public void updateNCharacterStream(int p0, Reader p1, long p2) throws SQLException {
		resultSet.updateNCharacterStream(p0, p1, p2);
	}

	@Override
	public void updateNCharacterStream(int p0, Reader p1) throws SQLException {
		resultSet.updateNCharacterStream(p0, p1);
	}

	@Override
	public void updateNClob(String p0, Reader p1, long p2) throws SQLException {
		resultSet.updateNClob(p0, p1, p2);
	}

	@Override
	public void updateNClob(String p0, Reader p1) throws SQLException {
		resultSet.updateNClob(p0, p1);
	}

	@Override
	public void updateNClob(String p0, NClob p1) throws SQLException {
		resultSet.updateNClob(p0, p1);
	}

	@Override
	public void updateNClob(int p0, Reader p1, long p2) throws SQLException {
		resultSet.updateNClob(p0, p1, p2);
	}

	@Override
	public void updateNClob(int p0, Reader p1) throws SQLException {
		resultSet.updateNClob(p0, p1);
	}

	@Override
	public void updateNClob(int p0, NClob p1) throws SQLException {
		resultSet.updateNClob(p0, p1);
	}

	@Override
	public void updateNString(String p0, String p1) throws SQLException {
		resultSet.updateNString(p0, p1);
	}

	@Override
	public void updateNString(int p0, String p1) throws SQLException {
		resultSet.updateNString(p0, p1);
	}

	@Override
	public void updateNull(String p0) throws SQLException {
		resultSet.updateNull(p0);
	}

	@Override
	public void updateNull(int p0) throws SQLException {
		resultSet.updateNull(p0);
	}

	/**
	 * p2 is the scale: the digits after the decimal point for DECIMAL and NUMERIC values, or the
	 * data length for streams and readers; other types ignore it.
	 */
	@Override
	public void updateObject(String p0, Object p1, int p2) throws SQLException {
		resultSet.updateObject(p0, p1, p2);
	}

	/**
	 * Same as the int-scale overload, except that the target SQL type is also given as an SQLType.
	 */
	@Override
	public void updateObject(String p0, Object p1, SQLType p2, int p3) throws SQLException {
		resultSet.updateObject(p0, p1, p2, p3);
	}

	@Override
	public void updateObject(String p0, Object p1, SQLType p2) throws SQLException {
		resultSet.updateObject(p0, p1, p2);
	}

	@Override
	public void updateObject(String p0, Object p1) throws SQLException {
		resultSet.updateObject(p0, p1);
	}

	@Override
	public void updateObject(int p0, Object p1, int p2) throws SQLException {
		resultSet.updateObject(p0, p1, p2);
	}

	@Override
	public void updateObject(int p0, Object p1, SQLType p2, int p3) throws SQLException {
		resultSet.updateObject(p0, p1, p2, p3);
	}

	@Override
	public void updateObject(int p0, Object p1, SQLType p2) throws SQLException {
		resultSet.updateObject(p0, p1, p2);
	}

	@Override
	public void updateObject(int p0, Object p1) throws SQLException {
		resultSet.updateObject(p0, p1);
	}

	@Override
	public void updateRef(String p0, Ref p1) throws SQLException {
		resultSet.updateRef(p0, p1);
	}

	@Override
	public void updateRef(int p0, Ref p1) throws SQLException {
		resultSet.updateRef(p0, p1);
	}

	/**
	 * Writes the updateXxx changes to the current row in the database; it is not allowed while the
	 * cursor is on the insert row.
	 */
	@Override
	public void updateRow() throws SQLException {
		resultSet.updateRow();
	}

	@Override
	public void updateRowId(String p0, RowId p1) throws SQLException {
		resultSet.updateRowId(p0, p1);
	}

	@Override
	public void updateRowId(int p0, RowId p1) throws SQLException {
		resultSet.updateRowId(p0, p1);
	}

	@Override
	public void updateSQLXML(String p0, SQLXML p1) throws SQLException {
		resultSet.updateSQLXML(p0, p1);
	}

	@Override
	public void updateSQLXML(int p0, SQLXML p1) throws SQLException {
		resultSet.updateSQLXML(p0, p1);
	}

	@Override
	public void updateShort(String p0, short p1) throws SQLException {
		resultSet.updateShort(p0, p1);
	}

	@Override
	public void updateShort(int p0, short p1) throws SQLException {
		resultSet.updateShort(p0, p1);
	}

	@Override
	public void updateString(String p0, String p1) throws SQLException {
		resultSet.updateString(p0, p1);
	}

	@Override
	public void updateString(int p0, String p1) throws SQLException {
		resultSet.updateString(p0, p1);
	}

	@Override
	public void updateTime(String p0, Time p1) throws SQLException {
		resultSet.updateTime(p0, p1);
	}

	@Override
	public void updateTime(int p0, Time p1) throws SQLException {
		resultSet.updateTime(p0, p1);
	}

	@Override
	public void updateTimestamp(String p0, Timestamp p1) throws SQLException {
		resultSet.updateTimestamp(p0, p1);
	}

	@Override
	public void updateTimestamp(int p0, Timestamp p1) throws SQLException {
		resultSet.updateTimestamp(p0, p1);
	}

	/**
	 * The flag lives in the driver's result set, so it refers to the last column read through any
	 * holder of that result set; ask it right after the getter it concerns.
	 */
	@Override
	public boolean wasNull() throws SQLException {
		return resultSet.wasNull();
	}

}
