package com.ibm.team.workitem.common.expression;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.variables.IEvaluationContext;
import com.ibm.team.workitem.common.model.AttributeOperation;

/**
 * A test on one attribute of a work item: the attribute, the operation that compares it, and the
 * value it is compared with.
 */
public class AttributeExpression extends Expression {

	private final IQueryableAttribute fAttribute;
	private final String fAttributeIdentifier;
	private final AttributeOperation fOperation;
	private final Object fValue;

	/**
	 * @param attribute the attribute to test
	 * @param operation how the attribute's value is compared
	 * @param value the value it is compared with
	 */
	public AttributeExpression(IQueryableAttribute attribute, AttributeOperation operation, Object value) {
		this(attribute, attribute.getIdentifier(), operation, value);
	}

	private AttributeExpression(IQueryableAttribute attribute, String attributeIdentifier, AttributeOperation operation, Object value) {
		fAttribute = attribute;
		fAttributeIdentifier = attributeIdentifier;
		fOperation = operation;
		fValue = value;
	}

	/**
	 * @return the identifier of the attribute tested
	 */
	public String getAttributeIdentifier() {
		return fAttributeIdentifier;
	}

	/**
	 * @param context the context the expression is evaluated in
	 * @return the attribute the expression tests: the one it was made with
	 */
	public IQueryableAttribute getAttribute(IEvaluationContext context, IProgressMonitor monitor) throws TeamRepositoryException {
		return fAttribute;
	}

	/**
	 * @return the operation that compares the attribute's value
	 */
	public AttributeOperation getOperation() {
		return fOperation;
	}

	/**
	 * @return the value that the attribute's value is compared with
	 */
	public Object getValue() {
		return fValue;
	}

	@Override
	public void accept(ExpressionVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public Expression copy() {
		return new AttributeExpression(fAttribute, fAttributeIdentifier, fOperation, fValue);
	}
}
