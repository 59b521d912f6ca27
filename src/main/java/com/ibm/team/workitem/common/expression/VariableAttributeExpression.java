package com.ibm.team.workitem.common.expression;

import com.ibm.team.workitem.common.expression.variables.IAttributeVariable;
import com.ibm.team.workitem.common.model.AttributeOperation;

/**
 * A test on one attribute of a work item whose value is a variable, resolved when the query runs.
 */
public class VariableAttributeExpression extends AttributeExpression {

	private final IQueryableAttribute fAttribute;

	public VariableAttributeExpression(IQueryableAttribute attribute, AttributeOperation operation, IAttributeVariable<?> variable) {
		super(attribute, operation, variable);
		fAttribute = attribute;
	}

	/**
	 * @return the variable that stands for the compared value
	 */
	public IAttributeVariable<?> getVariable() {
		return (IAttributeVariable<?>) getValue();
	}

	@Override
	public Expression copy() {
		return new VariableAttributeExpression(fAttribute, getOperation(), getVariable());
	}
}
