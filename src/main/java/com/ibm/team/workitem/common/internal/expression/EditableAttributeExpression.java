package com.ibm.team.workitem.common.internal.expression;

import java.util.ArrayList;
import java.util.List;

import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.model.AttributeOperation;

/**
 * Compares one attribute with several values under one operation, gathered one value at a time.
 * The expression it makes is a term of one attribute expression per value, joined by OR, or by
 * AND for a negated operation: "owner is A or owner is B", "owner is not A and owner is not B".
 */
public class EditableAttributeExpression {

	private final IQueryableAttribute fAttribute;

	private final AttributeOperation fOperation;

	private final List<Object> fValues = new ArrayList<Object>();

	/**
	 * @param attribute the attribute to compare
	 * @param operation the operation to compare it with each value
	 */
	public EditableAttributeExpression(IQueryableAttribute attribute, AttributeOperation operation) {
		fAttribute = attribute;
		fOperation = operation;
	}

	/**
	 * @param value one more value to compare the attribute with
	 */
	public void addValue(Object value) {
		fValues.add(value);
	}

	/**
	 * @return a term of one attribute expression per value, in the order the values were added,
	 *         joined by OR, or by AND when the operation is a negation
	 */
	public Expression createExpression() {
		Term term = new Term(fOperation.isNegation() ? Term.Operator.AND : Term.Operator.OR);
		for (Object value : fValues)
			term.add(new AttributeExpression(fAttribute, fOperation, value));
		return term;
	}
}
