/*
 * Turns one AttributeExpression into query builder calls. A full-text attribute gets an optional
 * NOT, an operation check and a full-text append, and any other attribute is handed to the builder
 * as is. A TeamRepositoryException from either path is rethrown as an unchecked
 * ParseCancellationException, because the visit signature cannot declare checked exceptions.
 */
package com.ibm.team.qp.cql.workitem.internal.visitors.expression;

import com.ibm.team.qp.cql.workitem.internal.query.builders.WorkItemExpressionCqlQueryBuilder;
import com.ibm.team.qp.cql.workitem.internal.utils.AttributeHelper;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.expression.AttributeExpression;

import org.antlr.v4.runtime.misc.ParseCancellationException;

/**
 * This class is used to configure the query builder with the attribute expression visited
 * 
 */
public class AttributeExpressionVisitor extends com.ibm.team.workitem.common.expression.ExpressionVisitor {

    /**
     * Passed in by the caller, so every append lands in the same query being built.
     */
    private final WorkItemExpressionCqlQueryBuilder fQueryBuilder;

    /**
     * Constructs an instance with the query builder to configure whith the parsed expression
     * 
     * @param queryBuilder
     *            the active query builder
     */
    public AttributeExpressionVisitor(WorkItemExpressionCqlQueryBuilder queryBuilder) {
        super();
        this.fQueryBuilder = queryBuilder;
    }

    @Override
    public boolean visit(AttributeExpression expression) {
        try {
            if (AttributeHelper.isFullTextAttribute(expression.getAttributeIdentifier())) {
                visitFullTextExpression(expression);
            } else {
                visitAttributeExpression(expression);
            }
            return false;
        } catch (TeamRepositoryException e) {
            throw new ParseCancellationException(e);
        }

    }

    private void visitFullTextExpression(AttributeExpression expression) throws TeamRepositoryException {
        // The NOT goes in ahead of the expression it negates, so the builder receives it first.
        if (expression.getOperation().isNegation()) {
            fQueryBuilder.appendNot();
        }

        // The check uses both the attribute and the operation, and the error text is filled with
        // the operation's identifier from this package's message bundle.
        if (!AttributeHelper.isValidOperation(expression.getAttributeIdentifier(), expression.getOperation())) {
            throw new TeamRepositoryException(NLS.bind(Messages.getString("AttributeExpressionVisitor.INVALID_OPERATION"), //$NON-NLS-1$
                    expression.getOperation().getIdentifier()));
        }

        fQueryBuilder.addFullTextExpression(expression);

    }

    private void visitAttributeExpression(AttributeExpression expression) throws TeamRepositoryException {
        fQueryBuilder.addAttributeExpression(expression);
    }
}
