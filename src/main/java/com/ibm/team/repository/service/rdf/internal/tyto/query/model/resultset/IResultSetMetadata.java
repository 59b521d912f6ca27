package com.ibm.team.repository.service.rdf.internal.tyto.query.model.resultset;

import java.io.Serializable;

/**
 * This represents the column metadata for the search. These names are 
 * really based on the query supplied, but they typically contain a namespace
 * and value. Order is important
 * 
 *
 */
public interface IResultSetMetadata extends Serializable {
	/**
	 * returns an string array of the columns
	 * @return
	 */
	public String[] getColumnAsArray();
	/**
	 * returns the number of columns represented in this metadata
	 * @return
	 */
	public int getColumnCount();
	/**
	 * returns the column name at a particular index position
	 * @param index
	 * @return
	 */
	public String getColumn(int index);
}
