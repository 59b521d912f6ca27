/*
 * Expression that groups child expressions, combined by subclasses as AND or OR and printed under
 * the group type from getGroupType.
 */
package com.ibm.team.server.monitoring.resources.expressions;

import java.util.ArrayList;
import java.util.List;

public abstract class CompositeExpression extends Expression {

	private List<IExpression> expressions = new ArrayList<IExpression>();

	public void addExpression(IExpression expression) {
		this.expressions.add(expression);
	}
	
	/**
	 * Returns the last child result evaluated, so its actions survive; an empty list gives FALSE.
	 * Example: children TRUE, FALSE, TRUE stop at the second and return it.
	 */
	protected IEvaluationResult evaluateAnd(IEvaluationContext context) {
		
		IEvaluationResult result = IEvaluationResult.FALSE;
		for (IExpression expression : this.expressions) {
			result = expression.evaluate(context);
			if (result.getResult() == Result.FALSE) {
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the first TRUE child result, else the last result, or FALSE when there are no
	 * children.
	 */
	protected IEvaluationResult evaluateOr(IEvaluationContext context) {
		
		IEvaluationResult result = IEvaluationResult.FALSE;
		for (IExpression expression : this.expressions) {
			result = expression.evaluate(context);
			if (result.getResult() == Result.TRUE) {
				break;
			}
		}
		
		return result;
	}
	
	public List<IExpression> getExpressions() {
		return expressions;
	}
	
	protected abstract String getGroupType();
	
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Type: ");
		buffer.append(getGroupType());
		buffer.append("\n");
		buffer.append("{");
		buffer.append("\n");
		for (IExpression expression : getExpressions()) {
			buffer.append("  ");
			buffer.append(expression.toString());
			buffer.append("\n");
		}
		buffer.append("}");

		return buffer.toString();
	}
}
