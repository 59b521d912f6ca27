package com.ibm.team.repository.common.model;

import java.util.List;

import com.ibm.team.repository.common.query.IDataField;
import com.ibm.team.repository.common.query.IDataQueryPage;

/**
 * A page of the rows a data query found, kept as the columns and the cells of all rows one
 * after the other.
 */
public interface DataQueryPage extends QueryPage, IDataQueryPage {
	List<IDataField> getDataFields();

	void unsetDataFields();

	boolean isSetDataFields();

	List<String> getRawData();

	void unsetRawData();

	boolean isSetRawData();

}
