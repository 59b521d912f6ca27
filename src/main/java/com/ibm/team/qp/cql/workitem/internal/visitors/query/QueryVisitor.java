/*
 * Turns a parsed query into a work item Expression. Clauses form a left-recursive chain: the
 * nested clauses are folded first, then joined with the current clause through
 * ExpressionBuilder.normalizeAndJoin, using the operator that ParserUtil reads from the context.
 * Scoped clauses are wrapped in a Term, and simple clauses go to a new SimpleClauseVistor.
 */
package com.ibm.team.qp.cql.workitem.internal.visitors.query;

import com.ibm.team.qp.cql.CqlVisitor;
import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.internal.query.builders.ExpressionBuilder;
import com.ibm.team.qp.cql.workitem.internal.utils.ParserUtil;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.Term;

public class QueryVisitor extends CqlVisitor<Expression> {

    private ExpressionBuilder fExpressionBuilder;

    public QueryVisitor(ExpressionBuilder expressionBuilder) {
        fExpressionBuilder= expressionBuilder;
    }

    @Override
    public Expression visitClauses(CqlParser.ClausesContext context) {
        // Recursion goes down the nested clauses first, so the leftmost clause is built before the
        // others.
        Expression left = context.clauses() != null ?
                 visitClauses(context.clauses()) :
                 null;
        Expression right = visitClause(context.clause());

        // With a single clause, left is null and that clause's expression is returned unchanged.
        // For three clauses a, b, c, the innermost context yields a, the next joins a with b, and
        // the outermost joins that result with c.
        return left != null ? fExpressionBuilder.normalizeAndJoin(ParserUtil.getOperator(context), left, right) : right;
    }

    @Override
    public Expression visitScopedClause(CqlParser.ScopedClauseContext context) {
        Term term = new Term();
        // The inner expression comes from the default traversal of the scoped clause's children
        // and is added to the Term as one unit.
        term.add(super.visitScopedClause(context));
        return term;
    }

    @Override
    public Expression visitSimpleClause(CqlParser.SimpleClauseContext ctx) {
        return new SimpleClauseVistor(fExpressionBuilder).visit(ctx);
    }
}
