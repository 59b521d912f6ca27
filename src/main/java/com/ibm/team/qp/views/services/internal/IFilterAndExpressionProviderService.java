package com.ibm.team.qp.views.services.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.views.services.model.ViewDescriptor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.Expression;

import java.util.Map;

/**
 * Converts a ViewDescriptor's filter settings into one query Expression and back. The two readers
 * accept only the shape that getQueryExpression returns.
 */
public interface IFilterAndExpressionProviderService {

    /**
     * Returns an expression composed of the filter CQL query and the additionalFilters
     */
    public Expression getQueryExpression(ViewDescriptor viewDescriptor, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException;

    /**
     * Returns the CQL filter query
     */
    public String getFilterQuery(Expression expression, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException;

    /**
     * Returns a map composed of the additional filters
     */
    public Map<String, Object> getAdditionalFilters(Expression expression, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException;

}
