/*
 * Combines child expressions through evaluateOr, reporting its group type as "Or".
 */
package com.ibm.team.server.monitoring.resources.expressions;

/**
 * Or expression
 */
public class OrExpression extends CompositeExpression {

    @Override
    public IEvaluationResult doEvaluate(IEvaluationContext context) {
        return evaluateOr(context);
    }

	@Override
	protected String getGroupType() {
		return "Or";
	}

}
