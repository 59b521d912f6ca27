package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IQueryResult;

import java.util.List;

/**
 * An item query result is an abstract result of a query on a repository
 * item.  It represents a set of repository data objects that matched
 * the query.
 * 
 * This class is not stable for implementation.
 */
public interface IDataQueryResult extends IQueryResult {
    
    /**
     * Returns the next data row from the query result, or <code>null</code> if there
     * is no such result.  
     * @return the next data row, or <code>null</code> if there is none
     */
    public IDataRow nextDataRow() throws TeamRepositoryException;
    
    /**
     * Returns an array of the data rows remaining in the query result.
     * These data rows are removed from the result.  If there are no data rows 
     * remaining then an empty array is returned.
     *
     * @return an array of the remaining data rows, or empty array if 
     * there are no data rows remaining
     */
    public IDataRow[] toDataRowArray() throws TeamRepositoryException;
    
    /**
     * Return the list of all data fields that make up the rows of this
     * data query result set.
     * @return the list of all data fields that make up the rows of this
     * data query result set.
     */
    public List getDataFields();
  
}
