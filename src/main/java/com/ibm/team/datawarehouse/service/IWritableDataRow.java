package com.ibm.team.datawarehouse.service;

import com.ibm.team.repository.common.UUID;

/**
 * A record of a warehouse table being filled: its column values, set by column name, before the
 * snapshot service stores it.
 */
public interface IWritableDataRow {

	public void setString(String columnName, String value);

	public void setLong(String columnName, long value);

	public void setInt(String columnName, int value);

	public void setDouble(String columnName, double value);

	public void setBoolean(String columnName, boolean value);

	public void setUUID(String columnName, UUID value);

	/**
	 * Sets a value of whatever kind the column holds.
	 */
	public void setObject(String columnName, Object value);

	/**
	 * The value set for the column, as a string.
	 */
	public String getString(String columnName);
}
