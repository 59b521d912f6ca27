/*
 * Handles a scoped CQL clause by visiting its inner clause chain and wrapping the result in a new
 * Term, and recognises that wrapped shape later through isScopedExpression.
 */
package com.ibm.team.qp.cql.workitem.services.internal.visitor.clauses;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.services.internal.query.AbstractVisitor;
import com.ibm.team.qp.cql.workitem.services.internal.query.CqlEvaluationContext;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.Term;

public class ScopedClauseVisitor extends AbstractVisitor<Expression> {

    public ScopedClauseVisitor(CqlEvaluationContext context) {
        super(context);
    }

    public Expression visit(CqlParser.ScopedClauseContext context) {
        Term term = new Term();
        Expression expression = new ClausesVisitor(fEvaluationContext).visit(context.clauses());
        term.add(expression);
        return term;
    }

    public static boolean isScopedExpression(Term term) {
        if (!term.getOperator().equals(Term.Operator.AND)) {
            return false;
        }
        // Only a one-child Term counts as scoped; once ClausesVisitor merges a further clause into
        // such a Term, it has two children and no longer passes this check.
        if (term.getExpressions().size() != 1) {
            return false;
        }
        return true;
    }

}
