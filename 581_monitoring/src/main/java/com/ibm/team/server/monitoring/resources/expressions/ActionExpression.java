/*
 * Holds action names that fire when any child condition holds; with no children it evaluates
 * FALSE, so its actions never fire.
 */
package com.ibm.team.server.monitoring.resources.expressions;

public class ActionExpression extends CompositeExpression {

	private String[] actionNames = null;
	
	public ActionExpression(String... actions) {
		this.actionNames = actions;
	}
	
	public String[] getActions() {
		return actionNames;
	}
	
	@Override
	protected IEvaluationResult doEvaluate(IEvaluationContext context) {
		return evaluateOr(context);
	}

	@Override
	protected String getGroupType() {
		return "Action";
	}

}
