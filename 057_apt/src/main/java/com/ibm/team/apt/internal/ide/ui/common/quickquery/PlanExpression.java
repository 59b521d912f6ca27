/*
 * Holds a planning Attribute, an AttributeOperation and a fixed comparison value.
 * ExpressionMatcherHelper evaluates it by applying the operation to the attribute's value on a
 * plan item and to this value. saveState writes it as a "condition" child that carries the
 * operator identifier and has "attribute" and "value" children.
 */
package com.ibm.team.apt.internal.ide.ui.common.quickquery;

import com.ibm.team.apt.internal.client.Attribute;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.SerializationException;
import com.ibm.team.workitem.common.expression.TransientClientExpression;
import com.ibm.team.workitem.common.internal.expression.IPersistableElement;
import com.ibm.team.workitem.common.model.AttributeOperation;

public class PlanExpression extends TransientClientExpression {
	
	/**
	 * The cast selects String.valueOf(Object), which returns the text "null"; without it the call
	 * would pick the char[] overload and throw.
	 */
	private static final String NULL_VALUE = String.valueOf((Object) null);
	private Attribute fAttribute;
	private AttributeOperation fOperator;
	private final Object fValue;

	public PlanExpression(Attribute attribute, AttributeOperation operator) {
		// Leaves the comparison value null, which saveState writes as NULL_VALUE.
		this(attribute, operator, null);
	}

	public PlanExpression(Attribute planAttribute, AttributeOperation operator, Object value) {
		this.fAttribute = planAttribute;
		this.fOperator = operator;
		this.fValue = value;
	}
	
	public String getAttributeIdentifier() {
		return fAttribute.getName();
	}
	
	public Attribute getAttribute() throws TeamRepositoryException {
		return fAttribute;
	}

	public AttributeOperation getOperation() {
		return fOperator;
	}

	public Object getValue() {
		return fValue;
	}

	/**
	 * Saves the state of this expression to the given element under a child element named "condition".
	 */
	@Override
    public void saveState(IPersistableElement element) throws SerializationException {
		IPersistableElement condition = element.createChild("condition"); //$NON-NLS-1$
		AttributeOperation operation = getOperation();
		condition.setAttribute("operator", operation.getIdentifier()); //$NON-NLS-1$
		IPersistableElement attribute = condition.createChild("attribute"); //$NON-NLS-1$
		
		attribute.setAttribute("name", this.fAttribute.getName()); //$NON-NLS-1$
		IPersistableElement attributeValue = condition.createChild("value"); //$NON-NLS-1$
		// A non-null value is stored through its toString, so the original type is not kept in the
		// saved form.
		attributeValue.setAttribute("name", fValue == null ? NULL_VALUE : fValue.toString()); //$NON-NLS-1$
	}
}
