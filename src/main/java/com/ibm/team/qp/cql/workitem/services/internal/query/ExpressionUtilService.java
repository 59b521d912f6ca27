/*
 * Converts between a Term made of same-attribute clauses and one AttributeExpression that holds
 * several values. createMultiValueExpression expands a collection of values into such a Term
 * through EditableAttributeExpression, and isMultiValueExpression recognises that shape.
 * resolveMultiValueExpression depends on that check and collapses the Term back into one
 * AttributeExpression, looking up the attribute through the queryable-attributes service. No state
 * is kept between calls.
 */
package com.ibm.team.qp.cql.workitem.services.internal.query;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.services.AbstractService;
import com.ibm.team.qp.workitem.services.IQueryableAttributesService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.internal.expression.EditableAttributeExpression;
import com.ibm.team.workitem.common.model.AttributeOperation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ExpressionUtilService extends AbstractService implements IExpressionUtilService {

    public Term createMultiValueExpression(IQueryableAttribute attr, AttributeOperation op,
            Collection<Object> values) {

        // All values are added to one editable expression, and the combined result of
        // createExpression() is cast to Term, so a result of any other type throws
        // ClassCastException; an empty collection reaches createExpression with no values.
        EditableAttributeExpression exp = new EditableAttributeExpression(attr, op);
        for (Object val : values) {

            exp.addValue(val);
        }
        return (Term) exp.createExpression();
    }

    public boolean isMultiValueExpression(Expression exp) {

        if (!(exp instanceof Term)) {
            return false;
        }

        Term term = (Term) exp;
        List<Expression> list = term.getExpressions();
        // An empty Term is not multi-value, and this check also keeps list.get(0) below from
        // failing.
        if (list.isEmpty()) {
            return false;
        }

        if (!allAreAttributeExpressions(list)) {
            return false;
        }

        AttributeExpression first = (AttributeExpression) list.get(0);
        // Copies every clause after the first into an array; a one-clause list gives an empty
        // array, so a single clause still passes when the operator check below matches.
        Expression[] rest = list.size() > 1 ? list.subList(1, list.size()).toArray(new Expression[list.size() - 1])
                : new Expression[] {};

        String attr = first.getAttributeIdentifier();
        AttributeOperation op = first.getOperation();

        for (Expression expression : rest) {
            if (!isAttributeExpressionWithSameAttributeAndOperation((AttributeExpression) expression, attr, op)) {
                return false;
            }
        }

        // Negated operations must be joined with AND and the others with OR, as in "x != 1 AND x
        // != 2" or "x = 1 OR x = 2"; a Term joined the other way is rejected.
        Term.Operator operator = op.isNegation() ? Term.Operator.AND : Term.Operator.OR;

        if (!operator.equals(term.getOperator())) {
            return false;
        }

        return true;
    }

    public AttributeExpression resolveMultiValueExpression(Expression exp, IProjectAreaHandle project,
            ISessionContext ctx) throws TeamRepositoryException {

        // After this check every sub-expression is an AttributeExpression with the same attribute
        // and operation, so the casts below hold and the first clause can stand for all of them.
        if (!isMultiValueExpression(exp)) {
            return null;
        }

        Term term = (Term) exp;
        List<Expression> subExpressions = term.getExpressions();

        AttributeExpression firstSubExpression = (AttributeExpression) subExpressions.get(0);
        
        // The attribute is looked up again by identifier in the given project and session rather
        // than taken from the sub-expression.
        IQueryableAttribute attribute = ((IQueryableAttributesService) getService(IQueryableAttributesService.class))
                .getAttribute(firstSubExpression.getAttributeIdentifier(), project, ctx);
        // Values keep the clause order of the Term, and the list is sized to the clause count,
        // e.g. three clauses give three values.
        List<Object> values = new ArrayList<Object>(subExpressions.size());

        for (Expression subExpression : subExpressions) {
            values.add(((AttributeExpression) subExpression).getValue());
        }

        return new AttributeExpression(attribute, firstSubExpression.getOperation(), values);    
    }

    private boolean allAreAttributeExpressions(List<Expression> list) {

        for (Expression expression : list) {
            if (!isAttributeExpression(expression)) {
                return false;
            }
        }
        return true;
    }

    private boolean isAttributeExpression(Expression expression) {
        return expression instanceof AttributeExpression;
    }

    /**
     * Attributes are compared by their identifier strings and operations by their identifiers, not
     * by object identity.
     */
    private boolean isAttributeExpressionWithSameAttributeAndOperation(AttributeExpression expression, String attr,
            AttributeOperation op) {
        if (expression.getAttributeIdentifier().equals(attr)
                && expression.getOperation().getIdentifier().equals(op.getIdentifier())) {

            return true;
        }
        return false;
    }

}
