/*
 * Builds the Expression for one simple clause. visitSimpleClause records whether the clause is
 * negated in fNegate, then the default traversal reaches the attribute, short-form or full-text
 * child, and each of those passes the flag on to ExpressionBuilder. QueryVisitor creates a new
 * instance for each clause, so the flag does not carry over between clauses.
 */
package com.ibm.team.qp.cql.workitem.internal.visitors.query;

import com.ibm.team.qp.cql.CqlVisitor;
import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.internal.query.builders.ExpressionBuilder;
import com.ibm.team.qp.cql.workitem.internal.utils.AttributeOperations;
import com.ibm.team.qp.cql.workitem.internal.visitors.value.ValueVisitor;
import com.ibm.team.qp.cql.workitem.internal.visitors.value.ValuesVisitor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.model.AttributeOperation;

import java.util.List;

import org.antlr.v4.runtime.misc.ParseCancellationException;

public class SimpleClauseVistor extends CqlVisitor<Expression> {

    private ExpressionBuilder fExpressionBuilder;
    
    /**
     * Set only in visitSimpleClause. The other visit methods read it, so they must run inside that
     * call.
     */
    private boolean fNegate;
    
    public SimpleClauseVistor(ExpressionBuilder expressionBuilder) {
        fExpressionBuilder= expressionBuilder;
    }
    
    @Override
    public Expression visitSimpleClause(CqlParser.SimpleClauseContext ctx) {
        fNegate = ctx.NOT() != null;
        return super.visitSimpleClause(ctx);
    }
    
    @Override
    public Expression visitAttributeClause(CqlParser.AttributeClauseContext ctx) {
        // For attribute clauses, negation is folded into the operation chosen by
        // AttributeOperations instead of being passed on separately.
        AttributeOperation attributeOperation = new AttributeOperations().getOperation(ctx.operation().op.getType(), fNegate);
        List<String> valueLabels = new ValuesVisitor().visit(ctx.values());
        String attributeName = new ValueVisitor().visit(ctx.attribute().stringValue());
        
        // With an explicit identifier, its raw STRING_LITERAL text is passed as the id along with
        // the name. Otherwise the builder receives only the name.
        if (ctx.attribute().identifier() != null) {
            String attrId = ctx.attribute().identifier().STRING_LITERAL().getText();
            return fExpressionBuilder.createAttributeExpression(attrId, attributeName, attributeOperation, valueLabels);
        } else {
            return fExpressionBuilder.createAttributeExpression(attributeName, attributeOperation, valueLabels);
        }
    }
    
    @Override
    public Expression visitNumberValue(CqlParser.NumberValueContext ctx) {
        // A full-text number is parsed as an int. Text outside the int range makes
        // Integer.parseInt throw NumberFormatException.
        return fExpressionBuilder.createFullTextExpression(Integer.parseInt(new ValueVisitor().visit(ctx)), fNegate);
    }
    
    @Override
    public Expression visitStringValue(CqlParser.StringValueContext ctx) {
        return fExpressionBuilder.createFullTextExpression(new ValueVisitor().visit(ctx), fNegate);
    }

    @Override
    public Expression visitShortClause(CqlParser.ShortClauseContext context) {
        try {
            // TeamRepositoryException is checked, so it is rethrown wrapped in ANTLR's unchecked
            // ParseCancellationException, which the visitor method signature allows.
            return fExpressionBuilder.createShortFormAttributeExpression(
                                                                       context.shortIdentifier.getType(), 
                                                                       new ValueVisitor().visit(context.value()), 
                                                                       fNegate);
        } catch (TeamRepositoryException e) {
            throw new ParseCancellationException(e);
        }
    }
}
