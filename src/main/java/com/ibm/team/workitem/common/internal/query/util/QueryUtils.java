package com.ibm.team.workitem.common.internal.query.util;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.ExpressionVisitor;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;

/**
 * Helpers for work item query expressions.
 */
public class QueryUtils {

	private QueryUtils() {
	}

	/**
	 * Finds the project area an expression is scoped to: the value of its first condition that the
	 * project area attribute equals a project area.
	 * 
	 * @param expression an expression, or <code>null</code>
	 * @return the project area, or <code>null</code> when the expression names none
	 */
	public static IProjectAreaHandle getProjectArea(Expression expression) {
		if (expression == null)
			return null;
		final IProjectAreaHandle[] result= new IProjectAreaHandle[1];
		expression.accept(new ExpressionVisitor() {
			@Override
			public boolean visit(AttributeExpression attributeExpression) {
				if (result[0] == null && IWorkItem.PROJECT_AREA_PROPERTY.equals(attributeExpression.getAttributeIdentifier())
						&& AttributeOperation.EQUALS.getIdentifier().equals(attributeExpression.getOperation().getIdentifier())
						&& attributeExpression.getValue() instanceof IProjectAreaHandle) {
					result[0]= (IProjectAreaHandle) attributeExpression.getValue();
				}
				return true;
			}
		});
		return result[0];
	}
}
