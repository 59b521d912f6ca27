/*
 * Builds the Expression for one simple CQL clause, which may be prefixed with NOT. It records the
 * negation, then hands the clause to the matching visitor. Attribute clauses are assembled here
 * from attribute, operation and values, while short and full-text clauses go to their own
 * visitors, each given the negation flag.
 */
package com.ibm.team.qp.cql.workitem.services.internal.visitor.clauses;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.services.internal.query.AbstractVisitor;
import com.ibm.team.qp.cql.workitem.services.internal.query.CqlEvaluationContext;
import com.ibm.team.qp.cql.workitem.services.internal.visitor.value.ValuesVisitor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.model.AttributeOperation;

import java.util.List;

import org.antlr.v4.runtime.misc.ParseCancellationException;

public class SimpleClauseVisitor extends AbstractVisitor<Expression> {

    private boolean fNegate = false;

    public SimpleClauseVisitor(CqlEvaluationContext context) {
        super(context);
    }

    public Expression visit(CqlParser.SimpleClauseContext ctx) {
        // The flag must be set before dispatch because every branch reads it; calling the visit
        // methods directly skips this step and leaves the flag at its last value, which is false
        // for a new instance.
        fNegate = ctx.NOT() != null;
        if (ctx.attributeClause() != null) {
            return visitAttributeClause(ctx.attributeClause());
        }
        if (ctx.shortClause() != null) {
            return visitShortClause(ctx.shortClause());
        }
        // The attribute clause is tried first, then the short clause, and any other simple clause
        // is taken as full text.
        return visitFullTextClause(ctx.fullTextClause());
    }

    @Override
    public Expression visitAttributeClause(CqlParser.AttributeClauseContext ctx) {
        IQueryableAttribute attribute = new AttributeVisitor(fEvaluationContext).visit(ctx.attribute());
        // Negation is folded into the operation itself rather than wrapping the finished
        // expression.
        AttributeOperation attributeOperation = new AttributeOperationVisitor(fEvaluationContext, fNegate).visit(ctx.operation());
        List<String> valueLabels = new ValuesVisitor(fEvaluationContext).visit(ctx.values());
        try {
            // The expression service turns the value labels into the attribute's values, and its
            // repository errors stop the parse as ParseCancellationException.
            return fEvaluationContext.expressionService.createAttributeExpression(attribute, attributeOperation, valueLabels, fEvaluationContext.projectArea, fEvaluationContext.context);
        } catch (TeamRepositoryException e) {
            throw new ParseCancellationException(e);
        }
    }

    @Override
    public Expression visitFullTextClause(CqlParser.FullTextClauseContext ctx) {
        return new FullTextClauseVisitor(fNegate, fEvaluationContext).visit(ctx);
    }

    @Override
    public Expression visitShortClause(CqlParser.ShortClauseContext ctx) {
        return new ShortClauseVisitor(fNegate, fEvaluationContext).visit(ctx);
    }

}
