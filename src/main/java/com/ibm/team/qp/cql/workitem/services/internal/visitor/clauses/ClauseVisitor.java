/*
 * Dispatches one CQL clause to the visitor for its kind, either a scoped clause or a simple
 * clause. Each call builds a fresh child visitor that shares only the evaluation context.
 */
package com.ibm.team.qp.cql.workitem.services.internal.visitor.clauses;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.services.internal.query.AbstractVisitor;
import com.ibm.team.qp.cql.workitem.services.internal.query.CqlEvaluationContext;
import com.ibm.team.workitem.common.expression.Expression;

public class ClauseVisitor extends AbstractVisitor<Expression> {

    public ClauseVisitor(CqlEvaluationContext context) {
        super(context);
    }

    public Expression visit(CqlParser.ClauseContext context) {
        // The scoped form is checked first; any clause without one is treated as simple, so
        // simpleClause is expected to be present then.
        return context.scopedClause() != null ? visitScopedClause(context.scopedClause()) : visitSimpleClause(context.simpleClause());
    }

    @Override
    public Expression visitSimpleClause(CqlParser.SimpleClauseContext ctx) {
        return new SimpleClauseVisitor(fEvaluationContext).visit(ctx);
    }

    @Override
    public Expression visitScopedClause(CqlParser.ScopedClauseContext ctx) {
        return new ScopedClauseVisitor(fEvaluationContext).visit(ctx);
    }

}
