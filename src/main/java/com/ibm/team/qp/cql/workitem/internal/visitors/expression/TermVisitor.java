/*
 * Walks a Term and writes it into the query builder, trying three strategies in order: a scoped
 * term goes to ScopedExpressionVisitor, a term the builder accepts whole through addTermExpression
 * stops there, and otherwise each sub-expression is visited in turn with the term's operator
 * placed between neighbours. Nested terms recurse through this same instance or a scoped visitor,
 * and attribute expressions go to AttributeExpressionVisitor, so all of them append to one
 * builder.
 */
package com.ibm.team.qp.cql.workitem.internal.visitors.expression;

import com.ibm.team.qp.cql.workitem.internal.query.builders.WorkItemExpressionCqlQueryBuilder;
import com.ibm.team.qp.cql.workitem.internal.utils.ParserUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.Term;

import java.util.Iterator;
import java.util.List;

import org.antlr.v4.runtime.misc.ParseCancellationException;

/**
 * This class visits any expression of type Term and configures the query builder accordingly
 * 
 */
public class TermVisitor extends com.ibm.team.workitem.common.expression.ExpressionVisitor {

    private final WorkItemExpressionCqlQueryBuilder fQueryBuilder;

    /**
     * Constructs an instance with the active query builder
     * 
     * @param builder
     *            the query builder
     */
    public TermVisitor(WorkItemExpressionCqlQueryBuilder builder) {
        this.fQueryBuilder = builder;
    }

    @Override
    public boolean visit(Term expression) {
        // The scope check runs first, so a parenthesised term is never offered whole to
        // addTermExpression.
        if (visitScopedExpression(expression)) {
            return false;
        }

        if (visitTermExpression(expression)) {
            return false;
        }

        visitTerm(expression);

        return false;
    }

    @Override
    public boolean visit(AttributeExpression expression) {
        expression.accept(new AttributeExpressionVisitor(fQueryBuilder));
        return false;
    }

    private void visitTerm(Term expression) {
        List<Expression> expressions = expression.getExpressions();
        // Operators go only between items: for sub-expressions a, b and c the builder receives a,
        // operator, b, operator, c, with none after the last.
        for (Iterator<Expression> iterator = expressions.iterator(); iterator.hasNext();) {
            Expression e = iterator.next();
            if (e instanceof Term) {
                Term term = (Term) e;
                com.ibm.team.workitem.common.expression.ExpressionVisitor visitor = null;
                if (ParserUtil.isScopedExpression(term)) {
                    visitor = new ScopedExpressionVisitor(fQueryBuilder);
                } else {
                    // Reusing this visitor recurses with the same builder and the same three-step
                    // order.
                    visitor = this;
                }

                term.accept(visitor);
            } else if (e instanceof AttributeExpression) {
                visit((AttributeExpression) e);
            }

            if (iterator.hasNext()) {
                fQueryBuilder.addOperator(expression.getOperator());
            }
        }
    }

    private boolean visitScopedExpression(Term expression) {
        if (ParserUtil.isScopedExpression(expression)) {
            expression.accept(new ScopedExpressionVisitor(fQueryBuilder));
            return true;
        }

        return false;
    }

    private boolean visitTermExpression(Term term) {
        try {
            return fQueryBuilder.addTermExpression(term);
        } catch (TeamRepositoryException e) {
            // Wrapped unchecked because visit cannot declare the checked exception.
            throw new ParseCancellationException(e);
        }

    }

}
