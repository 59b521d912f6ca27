/*
 * Contract for turning a query expression into a CQL filter string and a map of additional filters
 * for a project area; the implementation in this package strips restrictions first and keeps only
 * a fixed set of attributes.
 */
package com.ibm.team.qp.views.services.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.Expression;

import java.util.Map;

public interface ILegacyFilterProviderService {

    /**
     * Returns the CQL filter query
     */
    public String getFilterQuery(Expression expression, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException;

    /**
     * Returns a map composed of the additional filters
     */
    public Map<String, Object> getAdditionalFilters(Expression expression, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException;

}
