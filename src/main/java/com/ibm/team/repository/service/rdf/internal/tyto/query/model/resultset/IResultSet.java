package com.ibm.team.repository.service.rdf.internal.tyto.query.model.resultset;

import java.io.Serializable;
import java.util.Iterator;

/**
 * This interface represents the result set that returned for a query. It contains
 * a collection of rows, and a metadata for query (basically indicating the order
 * of the entries). 
 * 
 *
 */
public interface IResultSet extends Serializable {
	/**
	 * returns an iterator for each row in the result set
	 * @return
	 */
	public Iterator<IResultSetRow> getRowAsIterator();
	
	/**
	 * returns an array of rows in the collection
	 * @return
	 */
	public IResultSetRow[] getRowAsArray();
	
	/**
	 * returns the number of rows in the result set
	 * @return
	 */
	public int getRowCount();
	/**
	 * add a row result to the result set
	 * @param row
	 */
	public void addRow(IResultSetRow row);
	/**
	 * return the row at a particular index position
	 * @param index the index of the row. Index starts at 0 and goes to getRowCount() -1
	 * @return
	 */
	public IResultSetRow getRow(int index);
	
	/**
	 * returns the metadata for the query 
	 * @return
	 */
	public IResultSetMetadata getMetadata();
	
	/**
	 * set the metadata for the query
	 * @param metadata
	 */
	public void setMetadata(IResultSetMetadata metadata);

	
	/**
	 * clears the result set
	 */
	public void clear();
}
