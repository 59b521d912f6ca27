/*
 * Turns a bare full-text CQL clause into a single AttributeExpression: a number searches the work
 * item ID and a string searches the summary. The negation flag passed in by the enclosing clause
 * selects the negated operation. The static helpers let other code check whether an attribute and
 * operation pair belongs to this full-text form.
 */
package com.ibm.team.qp.cql.workitem.services.internal.visitor.clauses;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.services.internal.query.AbstractVisitor;
import com.ibm.team.qp.cql.workitem.services.internal.query.CqlEvaluationContext;
import com.ibm.team.qp.cql.workitem.services.internal.visitor.value.NumberValueVisitor;
import com.ibm.team.qp.cql.workitem.services.internal.visitor.value.StringValueVisitor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.Arrays;
import java.util.List;

import org.antlr.v4.runtime.misc.ParseCancellationException;

public class FullTextClauseVisitor extends AbstractVisitor<AttributeExpression> {

    /**
     * The two attributes a full-text clause can target, as checked by isFullTextAttribute.
     */
    public static final List<String> FULL_TEXT_PROPERTIES = Arrays.asList(IWorkItem.ID_PROPERTY, IWorkItem.SUMMARY_PROPERTY);

    private final boolean fNegate;

    public FullTextClauseVisitor(boolean negate, CqlEvaluationContext context) {
        super(context);
        fNegate = negate;
    }

    public AttributeExpression visit(CqlParser.FullTextClauseContext context) {
        // A number value is checked before a string value; when neither is present, the generic
        // visit of AbstractVisitor decides the result.
        if (context.numberValue() != null) {
            return visitNumberValue(context.numberValue());
        }
        if (context.stringValue() != null) {
            return visitStringValue(context.stringValue());
        }
        return super.visit(context);
    }

    @Override
    public AttributeExpression visitNumberValue(CqlParser.NumberValueContext ctx) {
        IQueryableAttribute attribute = getAttribute(IWorkItem.ID_PROPERTY);
        // For example, the number 42 gives ID EQUALS 42, and the same clause negated gives ID
        // NOT_EQUALS 42.
        AttributeOperation operation = fNegate ? AttributeOperation.NOT_EQUALS : AttributeOperation.EQUALS;
        Number id = new NumberValueVisitor(fEvaluationContext).visit(ctx);

        return new AttributeExpression(attribute, operation, id);
    }

    @Override
    public AttributeExpression visitStringValue(CqlParser.StringValueContext ctx) {
        IQueryableAttribute attribute = getAttribute(IWorkItem.SUMMARY_PROPERTY);
        // Summary matching uses containment rather than equality, negated to NOT_CONTAINS when
        // required.
        AttributeOperation operation = fNegate ? AttributeOperation.NOT_CONTAINS : AttributeOperation.CONTAINS;
        String summary = new StringValueVisitor(fEvaluationContext).visit(ctx);

        return new AttributeExpression(attribute, operation, summary);
    }

    private IQueryableAttribute getAttribute(String identifier) {
        // Repository errors are wrapped in ParseCancellationException so they abort the parse
        // through the unchecked visit methods.
        try {
            return fEvaluationContext.resolveAttributeFromId(identifier);
        } catch (TeamRepositoryException e) {
            throw new ParseCancellationException(e);
        }
    }

    public static boolean isFullTextAttribute(String attributeIdentifier) {
        return FULL_TEXT_PROPERTIES.contains(attributeIdentifier);
    }

    public static boolean isValidOperation(String attributeId, AttributeOperation operation) {
        // Accepts exactly the operations this class builds: EQUALS or NOT_EQUALS for the ID, and
        // CONTAINS or NOT_CONTAINS for the summary; any other attribute gives false.
        if (IWorkItem.ID_PROPERTY.equals(attributeId)) {
            return AttributeOperation.EQUALS.equals(operation) || AttributeOperation.NOT_EQUALS.equals(operation);
        } else if (IWorkItem.SUMMARY_PROPERTY.equals(attributeId)) {
            return AttributeOperation.CONTAINS.equals(operation) || AttributeOperation.NOT_CONTAINS.equals(operation);
        }
        return false;
    }

}
