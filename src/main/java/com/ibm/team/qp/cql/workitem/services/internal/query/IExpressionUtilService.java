package com.ibm.team.qp.cql.workitem.services.internal.query;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.model.AttributeOperation;

import java.util.Collection;

public interface IExpressionUtilService {

    /**
     * Combines every value into one Term that compares attr under op. An empty collection adds no
     * values.
     */
    public Term createMultiValueExpression(IQueryableAttribute attr, AttributeOperation op, Collection<Object> values);

    /**
     * Returns true if {@code exp} is a multi-value expression
     * @see AttributeExpression#getValue()
     */
    public boolean isMultiValueExpression(Expression exp);

    /**
     * Resolves the "multi-value" attribute expression {@code exp} to an {@link AttributeExpression} with all relevant
     * values resolved.
     * If {@code !isMultiValueExpression(exp)}, then null is returned
     */
    public AttributeExpression resolveMultiValueExpression(Expression exp, IProjectAreaHandle project,
            ISessionContext ctx) throws TeamRepositoryException;

}
