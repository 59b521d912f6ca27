package com.ibm.team.qp.cql.workitem.services.internal.query;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.services.internal.visitor.clauses.ClausesVisitor;
import com.ibm.team.workitem.common.expression.Expression;

/**
 * Visitor to parse a query and create an expression for it.
 *
 */
public class QueryVisitor extends AbstractVisitor<Expression> {

    /**
     * QueryVisitor constructor.
     *
     * @param evaluationContext the CQL evaluation context.
     */
    public QueryVisitor(CqlEvaluationContext evaluationContext) {
        super(evaluationContext);
    }

    /**
     * Creates the expression for the clauses of the given query.
     *
     * @param queryContext the query context.
     * @return the expression.
     */
    public Expression visit(CqlParser.QueryContext queryContext) {
        // This overloads visit rather than overriding visit(ParseTree), so it runs only when the
        // argument's static type is QueryContext. The result is the clauses expression alone.
        return visitClauses(queryContext.clauses());
    }

    /**@{inheritdoc} */
    @Override
    public Expression visitClauses(CqlParser.ClausesContext ctx) {
        // A new ClausesVisitor is created on each call and shares this visitor's evaluation
        // context.
        return new ClausesVisitor(fEvaluationContext).visit(ctx);
    }
}
