package com.ibm.team.repository.common.query;

/**
 * A column of the rows of a data query's results: its name and the code of its data type (see
 * {@link IDataTypes}).
 */
public interface IDataField {

	String getName();

	int getFieldType();
}
