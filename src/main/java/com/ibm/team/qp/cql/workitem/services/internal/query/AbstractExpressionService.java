/*
 * Base class for expression services. It provides helpers for two directions: building work item
 * query Expressions from an attribute, an operation and values, and rendering a CQL query string
 * from labels. createCqlQuery adds tokens to a CqlQueryBuilder in a fixed order: an optional
 * negation token, the attribute label, the operation token, then the value labels joined by the
 * separator token plus a space. Labels for attributes and values come from IResolverService, and
 * expressions with several values come from IExpressionUtilService.
 */
package com.ibm.team.qp.cql.workitem.services.internal.query;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.internal.query.builders.CqlQueryBuilder;
import com.ibm.team.qp.cql.workitem.internal.utils.AttributeOperations;
import com.ibm.team.qp.cql.workitem.internal.utils.ParserUtil;
import com.ibm.team.qp.cql.workitem.services.IResolverService;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.services.AbstractService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.StringUtils;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.model.AttributeOperation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AbstractExpressionService extends AbstractService {

    protected Expression createExpression(IQueryableAttribute attribute, AttributeOperation operation,
            List<Object> values) {
        // Exactly one value gives a plain AttributeExpression. Any other count, including zero, is
        // passed to the multi-value helper.
        if (values.size() == 1) {
            return new AttributeExpression(attribute, operation, values.get(0));
        }
        return getService(IExpressionUtilService.class)
                .createMultiValueExpression(attribute, operation, values);
    }
    
    protected String createCqlQuery(String attributeLabel, AttributeOperation operation,
            Collection<String> valueLabels, ISessionContext sessionContext) throws TeamRepositoryException {
        CqlQueryBuilder builder = new CqlQueryBuilder();
        // The negation token must be added first, so it comes before the attribute label in the
        // built query.
        if (operation.isNegation()) {
            // token type 5 is the negation token
            builder.add(ParserUtil.getTokenName(5));
        }
        // The call order sets the token order: attribute, then operation, then values.
        addAttributeLabel(builder, attributeLabel);
        addOperationLabel(builder, operation);
        addValueLabels(builder, valueLabels);
        return builder.build();
    }

    /**
     * Insert the expressions into one expression (in-line if there is only a single expression, term of the given
     * operator otherwise).
     */
    protected Expression join(Collection<Expression> expressions, int operator) {
        // A single expression is returned unwrapped. An empty collection gives a Term with no
        // child expressions.
        if (expressions.size() == 1) {
            return expressions.iterator().next();
        }
        return new Term(operator, expressions.toArray(new Expression[expressions.size()]));
    }
    
    protected String getAttributeLabel(IQueryableAttribute attribute, IProjectAreaHandle projectArea,
            ISessionContext sessionContext) throws TeamRepositoryException {
        return getService(IResolverService.class).resolveLabelForAttribute(attribute, projectArea,
                sessionContext);
    }

    protected List<String> getValueLabels(String attributeId, Object value, IProjectAreaHandle projectArea,
            ISessionContext sessionContext) throws TeamRepositoryException {
        List<Object> values = new ArrayList<Object>();
        // A Collection value is flattened into separate values, and any other value is wrapped
        // alone. A null value therefore becomes a one-element list that contains null.
        if (value instanceof Collection) {
            values.addAll((Collection<?>) value);
        } else {
            values.add(value);
        }
        return getService(IResolverService.class).resolveValuesToLabels(attributeId, values, projectArea,
                sessionContext);
    }

    private void addAttributeLabel(CqlQueryBuilder builder, String attributeLabel) {
        builder.add(attributeLabel);
    }

    private void addOperationLabel(CqlQueryBuilder builder, AttributeOperation operation) throws TeamRepositoryException {
        // A token type of 0 means the operation has no CQL token, so the method throws instead of
        // emitting an incomplete query.
        int operationTokenType = new AttributeOperations().getCqlTokenType(operation);
        if (operationTokenType == 0) {
            throw new TeamRepositoryException(NLS.bind(
                    Messages.getString("AbstractExpressionService.INVALID_OPERATION"), operation.getIdentifier())); //$NON-NLS-1$
        }
        builder.add(ParserUtil.getTokenName(operationTokenType));
    }

    private void addValueLabels(CqlQueryBuilder builder, Collection<String> valueLabels) {
        // token type 1 is the value separator token
        String valueSeparator = ParserUtil.getTokenName(1);
        // Labels ["A", "B"] become "A", then the separator, a space and "B"; a single label is
        // added unchanged.
        builder.add(StringUtils.join(valueLabels, valueSeparator + " ")); //$NON-NLS-1$
    }
}
