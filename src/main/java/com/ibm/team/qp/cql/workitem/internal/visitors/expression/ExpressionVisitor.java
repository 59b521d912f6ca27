package com.ibm.team.qp.cql.workitem.internal.visitors.expression;

import com.ibm.team.qp.cql.workitem.internal.query.builders.WorkItemExpressionCqlQueryBuilder;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Term;

/**
 * This class is used to configure the query builder while visiting the expressions
 * 
 */
public class ExpressionVisitor extends com.ibm.team.workitem.common.expression.ExpressionVisitor {

    private WorkItemExpressionCqlQueryBuilder fBuilder;

    /**
     * Constructs an instance with the query builder used to check the sub-expressions
     * 
     * @param builder
     *            the query builder
     */
    public ExpressionVisitor(WorkItemExpressionCqlQueryBuilder builder) {
        super();
        this.fBuilder = builder;
    }

    /**
     * Each term and attribute expression goes to a dedicated visitor that shares this builder.
     * Returning false keeps the base traversal out of the children, since the delegate already
     * handled them.
     */
    @Override
    public boolean visit(Term expression) {
        expression.accept(new TermVisitor(fBuilder));
        return false;
    }

    @Override
    public boolean visit(AttributeExpression expression) {
        expression.accept(new AttributeExpressionVisitor(fBuilder));
        return false;
    }
}
