package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.query.IDataField;

/**
 * A column of the results of a data query: its name and type.
 */
public interface DataField extends Virtual, IDataField {
	String getName();

	void setName(String value);

	void unsetName();

	boolean isSetName();

	int getFieldType();

	void setFieldType(int value);

	void unsetFieldType();

	boolean isSetFieldType();

}
