/*
 * Result of evaluating an issue rule: the actions whose conditions held.
 */
package com.ibm.team.server.monitoring.resources.expressions.rules;

import com.ibm.team.server.monitoring.resources.expressions.actions.IAction;

import java.util.List;

public interface IssueEvaluationResult {
	List<IAction> getActions();
}
