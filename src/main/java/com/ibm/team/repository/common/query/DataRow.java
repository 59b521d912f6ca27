/*
 * Reads one row of a data query page from a flat list shared by all rows; the row's values start
 * at offset, one per column. Every getter goes through raw, which bounds-checks the column index
 * and turns the value into a string. Getters that take a name first map it to an index with
 * position. getObject chooses a conversion from the column's type code.
 */
package com.ibm.team.repository.common.query;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.queryast.QueryastFactory;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * A row of a data query page, over the page's raw data: each value is held in its string form
 * (a time as its milliseconds, an item type in the form of {@link QueryastFactory#itemTypeToString})
 * and is turned into the type of its column when it is read.
 */
final class DataRow implements IDataRow {

	private final List dataFields;
	private final Map namesToPositions;
	private final List rawData;
	private final int offset;

	DataRow(List dataFields, Map namesToPositions, List rawData, int offset) {
		this.dataFields = dataFields;
		this.namesToPositions = namesToPositions;
		this.rawData = rawData;
		this.offset = offset;
	}

	private String raw(int index) {
		// The index is checked against the column count, not against rawData's size, so it cannot
		// run into the next row: with offset 6 and 3 columns, index 2 reads element 8 and index 3
		// is refused.
		if (index < 0 || index >= dataFields.size()) {
			throw new IndexOutOfBoundsException("The row has no column " + index); //$NON-NLS-1$
		}
		Object value = rawData.get(offset + index);
		return value == null ? null : value.toString();
	}

	private int position(String name) {
		Object position = namesToPositions.get(name);
		if (position == null) {
			throw new IllegalArgumentException("The row has no column " + name); //$NON-NLS-1$
		}
		// The map must hold Integer values; any other type fails this cast.
		return ((Integer) position).intValue();
	}

	private int typeOf(int index) {
		return ((IDataField) dataFields.get(index)).getFieldType();
	}

	public Object getObject(int index) {
		String value = raw(index);
		if (value == null) {
			return null;
		}
		switch (typeOf(index)) {
		case IDataTypes.INTEGER:
			// Parsing through BigDecimal accepts forms such as 3.0 or 1E2. intValue drops any
			// fraction, and outside the int range it keeps only the low 32 bits, so 3000000000
			// becomes -1294967296.
			return Integer.valueOf(new BigDecimal(value).intValue());
		case IDataTypes.BOOLEAN:
			return Boolean.valueOf(toBoolean(value));
		case IDataTypes.TIMESTAMP:
			return getTimestamp(index);
		case IDataTypes.UUID:
			return UUID.valueOf(value);
		case IDataTypes.BIG_DECIMAL:
			return new BigDecimal(value);
		case IDataTypes.LONG:
			return Long.valueOf(new BigDecimal(value).longValue());
		case IDataTypes.ITEM_TYPE:
			return getItemType(index);
		default:
			return value;
		}
	}

	/**
	 * Treats "1" and true in any letter case as true; every other text, including "0", is false.
	 */
	private static boolean toBoolean(String value) {
		// databases without a boolean type hold 1 and 0
		return "1".equals(value) || Boolean.parseBoolean(value); //$NON-NLS-1$
	}

	public String getString(int index) {
		return raw(index);
	}

	public String getString(String name) {
		return getString(position(name));
	}

	public UUID getUUID(int index) {
		String value = raw(index);
		return value == null ? null : UUID.valueOf(value);
	}

	public UUID getUUID(String name) {
		return getUUID(position(name));
	}

	public int getInt(int index) {
		String value = raw(index);
		// A null value and a stored 0 both give 0, so a caller that must tell them apart has to
		// use getString.
		return value == null ? 0 : new BigDecimal(value).intValue();
	}

	public int getInt(String name) {
		return getInt(position(name));
	}

	public long getLong(int index) {
		String value = raw(index);
		return value == null ? 0L : new BigDecimal(value).longValue();
	}

	public long getLong(String name) {
		return getLong(position(name));
	}

	public boolean getBoolean(int index) {
		String value = raw(index);
		return value != null && toBoolean(value);
	}

	public float getFloat(int index) {
		String value = raw(index);
		return value == null ? 0f : Float.parseFloat(value);
	}

	public double getDouble(int index) {
		String value = raw(index);
		return value == null ? 0d : Double.parseDouble(value);
	}

	public BigDecimal getDecimal(int index) {
		String value = raw(index);
		return value == null ? null : new BigDecimal(value);
	}

	public Timestamp getTimestamp(int index) {
		String value = raw(index);
		if (value == null) {
			return null;
		}
		try {
			// A non-numeric value falls back to the JDBC form yyyy-mm-dd hh:mm:ss[.f...]. Text in
			// neither form makes Timestamp.valueOf throw IllegalArgumentException.
			return new Timestamp(Long.parseLong(value));
		} catch (NumberFormatException e) {
			// a time that was not sent as milliseconds
			return Timestamp.valueOf(value);
		}
	}

	public IItemType getItemType(int index) {
		String value = raw(index);
		return value == null ? null : QueryastFactory.itemTypeFromString(value);
	}
}
