package com.ibm.team.repository.service.rdf.internal.tyto.query.model.resultset;

import java.io.Serializable;

/**
 * This represents a row in a result set. 
 * 
 *
 */
public interface IResultSetRow extends Serializable {
	/**
	 * returns an array of all entries for this row
	 * @return
	 */
	public IResultSetEntry[] getResultSetEntryAsAArray();
	/**
	 * returns the cell entries
	 * @param index
	 * @return
	 */
	public IResultSetEntry getResultSetEntry(int index);
	/**
	 * returns the number of entries in this row
	 * @return
	 */
	public int getResultSetEntryCount();
	/**
	 * add an entry to the row representing a column
	 * @param entry
	 */
	public void addResultSetEntry(IResultSetEntry entry);
}
