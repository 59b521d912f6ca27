package com.ibm.team.repository.common.query;

/**
 * The codes of the data types of the values of a data query's rows, and their names.
 */
public interface IDataTypes {

	int INTEGER = 0;

	int BOOLEAN = 1;

	int STRING = 2;

	int TIMESTAMP = 3;

	int UUID = 4;

	int BIG_DECIMAL = 5;

	int LONG = 6;

	int ITEM_TYPE = 7;

	/** the name of each type, at the index of its code */
	String[] TYPE_NAMES = { "Integer", "Boolean", "String", "Timestamp", "UUID", "BigDecimal", "Long", "ItemType" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
}
