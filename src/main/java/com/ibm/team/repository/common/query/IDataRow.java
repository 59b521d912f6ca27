package com.ibm.team.repository.common.query;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * A row of the results of a data query: the values of the selected fields, by index or by name.
 */
public interface IDataRow {

	Object getObject(int index);

	String getString(int index);

	String getString(String name);

	UUID getUUID(int index);

	UUID getUUID(String name);

	int getInt(int index);

	int getInt(String name);

	long getLong(int index);

	long getLong(String name);

	boolean getBoolean(int index);

	float getFloat(int index);

	double getDouble(int index);

	BigDecimal getDecimal(int index);

	Timestamp getTimestamp(int index);

	IItemType getItemType(int index);
}
