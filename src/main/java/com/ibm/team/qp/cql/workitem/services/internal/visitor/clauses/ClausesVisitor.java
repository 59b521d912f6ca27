/*
 * Builds one Expression from a chain of clauses joined by AND or OR. Each clauses node holds a
 * shorter clauses node plus one more clause, so visit recurses into the left part first and then
 * joins the right clause onto it. Runs of the same operator are flattened into a single Term.
 */
package com.ibm.team.qp.cql.workitem.services.internal.visitor.clauses;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.services.internal.query.AbstractVisitor;
import com.ibm.team.qp.cql.workitem.services.internal.query.CqlEvaluationContext;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.Term;

public class ClausesVisitor extends AbstractVisitor<Expression> {

    public ClausesVisitor(CqlEvaluationContext context) {
        super(context);
    }

    public Expression visit(CqlParser.ClausesContext context) {
        Expression clauses = visitClauses(context.clauses());
        Expression clause = visitClause(context.clause());

        // With no left part, the single clause is returned as is, without a Term around it.
        return clauses != null ? normalizeAndJoin(getOperator(context), clauses, clause) : clause;
    }

    @Override
    public Expression visitClause(CqlParser.ClauseContext ctx) {
        return new ClauseVisitor(fEvaluationContext).visit(ctx);
    }

    @Override
    public Expression visitClauses(CqlParser.ClausesContext ctx) {
        return ctx!= null ? new ClausesVisitor(fEvaluationContext).visit(ctx) : null;
    }

    private Term.Operator getOperator(CqlParser.ClausesContext context) {
        // token type 4 is the OR keyword
        return context.op.getType() == 4 ? Term.Operator.OR : Term.Operator.AND;
    }

    private Expression normalizeAndJoin(Term.Operator operator, Expression clauses, Expression clause) {
        // Merging mutates the left Term in place; for example a and b and c first yields Term(AND,
        // a, b), then c is added to that Term instead of nesting it, giving Term(AND, a, b, c).
        if (canMerge(operator, clauses, clause)) {
            ((Term) clauses).add(clause);
            return clauses;
        }
        // A different operator, or a left Term that already contains a Term, produces a new
        // two-child Term, so existing groups keep their own structure.
        return new Term(operator, new Expression[] { clauses, clause });
    }

    private boolean canMerge(Term.Operator operator, Expression clauses, Expression clause) {
        if (!(clauses instanceof Term)) {
            return false;
        }
        Term term = (Term) clauses;
        if (!isSameOperator(term, operator)) {
            return false;
        }
        for (Object expression : term.getExpressions()) {
            if (expression instanceof Term) {
                return false;
            }
        }
        return true;
    }

    private boolean isSameOperator(Term term, Term.Operator opeartor) {
        return term.getOperator().equals(opeartor);
    }

}
