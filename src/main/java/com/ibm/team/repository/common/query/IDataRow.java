package com.ibm.team.repository.common.query;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * A row of the results of a data query: the values of the selected fields, by index or by name.
 */
public interface IDataRow {

	/**
	 * Makes rows over the raw data of a data query page.
	 */
	interface IFactory {

		/**
		 * @param dataFields the columns of the rows (IDataField)
		 * @param namesToPositions the index of each column by its name
		 * @param rawData the values of the rows one after the other, in their string form
		 * @param offset the index in the raw data of the row's first value
		 * @return the row
		 */
		IDataRow newInstance(List dataFields, Map namesToPositions, List rawData, int offset);
	}

	IFactory FACTORY = new IFactory() {
		public IDataRow newInstance(List dataFields, Map namesToPositions, List rawData, int offset) {
			return new DataRow(dataFields, namesToPositions, rawData, offset);
		}
	};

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
