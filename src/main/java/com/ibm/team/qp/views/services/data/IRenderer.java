/*
 * Turns a request into a response within a session context; implementations may fail with
 * repository or HTTP errors.
 */
package com.ibm.team.qp.views.services.data;

import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IRenderer {
	   
    /**
     * Parameter name "id", shared by implementers through this constant.
     */
    public static final String ID = "id"; //$NON-NLS-1$

    public IResponse render(IRequest request, ISessionContext sessionContext) throws TeamRepositoryException, HttpException;
    
}
