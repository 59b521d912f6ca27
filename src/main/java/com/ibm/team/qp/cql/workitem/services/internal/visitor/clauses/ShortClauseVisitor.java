/*
 * Builds an attribute expression from a short clause, where a keyword token picks the attribute
 * and a single value follows. The token type is mapped to an attribute identifier and the value is
 * read as one label. The expression service then turns attribute, operation and label into the
 * final Expression. The static pair getAttributeId and getShortFormId convert between token types
 * and attribute identifiers in both directions.
 */
package com.ibm.team.qp.cql.workitem.services.internal.visitor.clauses;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.services.internal.query.AbstractVisitor;
import com.ibm.team.qp.cql.workitem.services.internal.query.CqlEvaluationContext;
import com.ibm.team.qp.cql.workitem.services.internal.visitor.value.ValueVisitor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.Arrays;
import java.util.List;

import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.ParseCancellationException;

public class ShortClauseVisitor extends AbstractVisitor<Expression> {

    private final boolean fNegate;

    public ShortClauseVisitor(boolean negate, CqlEvaluationContext context) {
        super(context);
        fNegate = negate;
    }

    public Expression visit(CqlParser.ShortClauseContext context) {
        try {
            IQueryableAttribute attribute = getAttribute(context.shortIdentifier);
            // Short clauses support only equality, negated to NOT_EQUALS when the enclosing clause
            // carries NOT.
            AttributeOperation operation = fNegate ? AttributeOperation.NOT_EQUALS : AttributeOperation.EQUALS;
            // The single value label is wrapped in a one-element list because the expression
            // service takes a list of labels.
            List<String> valueLabels = Arrays.asList(getValueLabel(context.value()));
            return fEvaluationContext.expressionService.createAttributeExpression(attribute, operation, valueLabels, fEvaluationContext.projectArea, fEvaluationContext.context);
        } catch (TeamRepositoryException e) {
            throw new ParseCancellationException(e);
        }
    }

    private IQueryableAttribute getAttribute(Token shortIdentifier) throws TeamRepositoryException {
        String attributeId = getAttributeId(shortIdentifier.getType());
        // A token type with no mapping gives a null attribute, which visit passes on to the
        // expression service as is.
        if (attributeId != null) {
            return fEvaluationContext.resolveAttributeFromId(attributeId);
        }
        return null;
    }

    private String getValueLabel(CqlParser.ValueContext valueContext) throws TeamRepositoryException {
        return new ValueVisitor(fEvaluationContext).visit(valueContext);
    }

    // Token types of the short identifiers (tag, owner, priority, severity, type)
    public static String getAttributeId(int shortIdentifierType) {
        switch (shortIdentifierType) {
        case 8:
            return IWorkItem.TAGS_PROPERTY;
        case 9:
            return IWorkItem.OWNER_PROPERTY;
        case 10:
            return IWorkItem.PRIORITY_PROPERTY;
        case 11:
            return IWorkItem.SEVERITY_PROPERTY;
        case 12:
            return IWorkItem.TYPE_PROPERTY;
        }
        return null;
    }

    /**
     * Inverse of getAttributeId: it returns the same token type numbers for the five attributes,
     * and 0 for any other identifier, which getAttributeId in turn maps to null.
     */
    public static int getShortFormId(String attributeId) {
        if (IWorkItem.TAGS_PROPERTY.equals(attributeId)) {
            return 8;
        }
        if (IWorkItem.OWNER_PROPERTY.equals(attributeId)) {
            return 9;
        }
        if (IWorkItem.PRIORITY_PROPERTY.equals(attributeId)) {
            return 10;
        }
        if (IWorkItem.SEVERITY_PROPERTY.equals(attributeId)) {
            return 11;
        }
        if (IWorkItem.TYPE_PROPERTY.equals(attributeId)) {
            return 12;
        }
        return 0;
    }

}
