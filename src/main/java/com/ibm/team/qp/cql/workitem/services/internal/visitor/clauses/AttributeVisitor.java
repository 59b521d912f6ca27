/*
 * Resolves the attribute named in a CQL clause to an IQueryableAttribute through the evaluation
 * context, either by identifier or by name. Repository failures are rethrown as
 * ParseCancellationException, the unchecked exception ANTLR uses to stop a parse, because the
 * visit methods cannot declare checked exceptions.
 */
package com.ibm.team.qp.cql.workitem.services.internal.visitor.clauses;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.services.internal.query.AbstractVisitor;
import com.ibm.team.qp.cql.workitem.services.internal.query.CqlEvaluationContext;
import com.ibm.team.qp.cql.workitem.services.internal.visitor.value.StringValueVisitor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;

import org.antlr.v4.runtime.misc.ParseCancellationException;

public class AttributeVisitor extends AbstractVisitor<IQueryableAttribute> {

    public AttributeVisitor(CqlEvaluationContext context) {
        super(context);
    }

    public IQueryableAttribute visit(CqlParser.AttributeContext attributeContext) {
        try {
            // The identifier form takes precedence; only when it is absent is the attribute read
            // as a string value and looked up by name.
            if (attributeContext.identifier() != null) {
                return visitIdentifier(attributeContext.identifier());
            }
            String attributeName = new StringValueVisitor(fEvaluationContext).visit(attributeContext.stringValue());
            IQueryableAttribute attribute = fEvaluationContext.resolveAttributeFromName(attributeName);
            // An unknown name stops the parse with a localized message naming the attribute.
            if (attribute == null) {
                throw new ParseCancellationException(NLS.bind(Messages.getString("AttributeVisitor.INVALID_ATTRIBUTE"), attributeName)); //$NON-NLS-1$
            }
            return attribute;
        } catch (TeamRepositoryException e) {
            throw new ParseCancellationException(e);
        }
    }

    @Override
    public IQueryableAttribute visitIdentifier(CqlParser.IdentifierContext ctx) {
        // The literal's token text is used as the identifier as is, and whatever the context
        // returns, null included, is passed back.
        String attributeId = ctx.STRING_LITERAL().getText();
        try {
            return fEvaluationContext.resolveAttributeFromId(attributeId);
        } catch (TeamRepositoryException e) {
            throw new ParseCancellationException(e);
        }
    }
}
