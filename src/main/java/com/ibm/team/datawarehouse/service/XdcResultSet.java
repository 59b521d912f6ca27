package com.ibm.team.datawarehouse.service;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * The rows an ETL step reads from a data mart: a java.sql.ResultSet whose item id columns are read
 * through {@link #getItemId(int)}, or, where the ODS keeps item ids in fixed-width columns (Oracle),
 * through {@link #getItemId(int, int, char)}, padded to that width.
 */
public class XdcResultSet {

	private final ResultSet resultSet;

	public XdcResultSet(ResultSet resultSet) {
		this.resultSet = resultSet;
	}

	public boolean next() throws SQLException {
		return resultSet.next();
	}

	/**
	 * Closes the result set; its statement stays open for the caller to close.
	 */
	public void close() throws SQLException {
		resultSet.close();
	}

	public String getString(int columnIndex) throws SQLException {
		return resultSet.getString(columnIndex);
	}

	public int getInt(int columnIndex) throws SQLException {
		return resultSet.getInt(columnIndex);
	}

	public long getLong(int columnIndex) throws SQLException {
		return resultSet.getLong(columnIndex);
	}

	public double getDouble(int columnIndex) throws SQLException {
		return resultSet.getDouble(columnIndex);
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		return resultSet.getBoolean(columnIndex);
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		return resultSet.getTimestamp(columnIndex);
	}

	public Date getDate(int columnIndex) throws SQLException {
		return resultSet.getDate(columnIndex);
	}

	/**
	 * An item id holds no blanks, so the blanks a fixed-width (CHAR) column pads it with are
	 * dropped. A null column stays null.
	 */
	public String getItemId(int columnIndex) throws SQLException {
		String value = resultSet.getString(columnIndex);
		if (value == null) {
			return null;
		}
		int end = value.length();
		while (end > 0 && value.charAt(end - 1) == ' ') {
			end--;
		}
		return value.substring(0, end);
	}

	/**
	 * The item id padded on the right with padChar to length characters, so that it compares equal
	 * to the value of a fixed-width column of that length. A longer id and a null column are given
	 * as they are.
	 */
	public String getItemId(int columnIndex, int length, char padChar) throws SQLException {
		String value = getItemId(columnIndex);
		if (value == null || value.length() >= length) {
			return value;
		}
		StringBuilder padded = new StringBuilder(length).append(value);
		while (padded.length() < length) {
			padded.append(padChar);
		}
		return padded.toString();
	}
}
