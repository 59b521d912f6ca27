package com.ibm.team.qp.cql.workitem.internal.visitors.expression;

import com.ibm.team.qp.cql.workitem.internal.query.builders.WorkItemExpressionCqlQueryBuilder;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.Term;

/**
 * This class configures the query builder to correctly construct queries containing scopes (parenthesis)
 * 
 */
public class ScopedExpressionVisitor extends com.ibm.team.workitem.common.expression.ExpressionVisitor {

    private final WorkItemExpressionCqlQueryBuilder fQueryBuilder;

    /**
     * Constructs an instance with the query builder to configure with the scoped expression
     * 
     * @param queryBuilder
     *            the active query builder
     */
    public ScopedExpressionVisitor(WorkItemExpressionCqlQueryBuilder queryBuilder) {
        super();
        fQueryBuilder = queryBuilder;
    }

    @Override
    public boolean visit(Term expression) {
        // Only the first sub-expression goes between the scope markers, so the term must hold at
        // least one expression or get(0) fails. The TermVisitor may nest further scopes inside.
        fQueryBuilder.addOpeningScope();
        ((Expression) expression.getExpressions().get(0)).accept(new TermVisitor(fQueryBuilder));
        fQueryBuilder.addClosingScope();
        return false;
    }
}
