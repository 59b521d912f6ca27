/*
 * Extends the repository data mediator with a JDBC transaction connection that callers set and
 * read back, and with access to a query rewriter whose lookup can fail with
 * InternalRepositoryException.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;

import java.sql.Connection;

public interface IRdbRepositoryDataMediator extends IRepositoryDataMediator 
{

    void setTxConnection(Connection conn);
    
    Connection getTxConnection();
        
    RepositoryQueryRewriter getQueryRewriter() throws InternalRepositoryException;

}
