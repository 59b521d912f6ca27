/*
 * Declares one evaluation step that turns an IEvaluationContext into an IssueEvaluationResult.
 */
package com.ibm.team.server.monitoring.resources.expressions.rules;

import com.ibm.team.server.monitoring.resources.expressions.IEvaluationContext;

public interface IssueRuleExpression {
	public abstract IssueEvaluationResult evaluate(
			IEvaluationContext context);

}
