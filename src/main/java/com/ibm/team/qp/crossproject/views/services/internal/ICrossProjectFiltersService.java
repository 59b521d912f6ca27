/*
 * Contract for converting between view descriptors and work item expressions. getFilterExpression
 * builds the expression saved with a view, populateView fills a descriptor from a stored
 * expression, and adoptProjectScopedView adapts a project view for cross-project listing.
 */
package com.ibm.team.qp.crossproject.views.services.internal;

import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.views.services.model.ViewDescriptor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.Expression;

public interface ICrossProjectFiltersService {
    Expression getFilterExpression(ViewDescriptor viewDescriptor, ISessionContext sessionContext) throws TeamRepositoryException;

    ViewDescriptor populateView(ViewDescriptor viewDescriptor, Expression expression, ISessionContext sessionContext) throws TeamRepositoryException;

    ViewDescriptor  adoptProjectScopedView(ViewDescriptor viewDescriptor, ISessionContext sessionContext)throws TeamRepositoryException;

}
