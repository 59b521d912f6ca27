/*
 * Composite that holds only when every child holds, stopping at the first FALSE child.
 */
package com.ibm.team.server.monitoring.resources.expressions;

public class AndExpression extends CompositeExpression {

	@Override
	public IEvaluationResult doEvaluate(IEvaluationContext context) {
		return evaluateAnd(context);
	}

	@Override
	protected String getGroupType() {
		return "And";
	}

}
