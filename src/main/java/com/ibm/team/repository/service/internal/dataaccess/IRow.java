/*
 * Declares the contract for one row of data written through JDBC: the row supplies its SQL, binds
 * its values to a prepared statement, checks the outcome, handles SQL failures and reports
 * batching flags.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Interface used to batch and insert/update/delete row data.
 *
 */
public interface IRow
{
    public String getSQL() throws TeamRepositoryException;
    
    public boolean needsRewrite();
    
    public boolean doNotBatch();
    
    public boolean skipRow();
    
    public void setParameters(PreparedStatement statement) throws TeamRepositoryException;
    
    /**
     * Takes an int result, so that a row can reject an unexpected value by throwing.
     */
    public void validateResult(int setParametersResult) throws TeamRepositoryException;
  
    public void handleExecuteException(SQLException e, IRowReceiver receiver) throws TeamRepositoryException;
    
    public ItemHandle getHandle();
    
    
}
