/*
 * Base for all expressions: evaluate runs the subclass test and, only when it holds, evaluates the
 * attached action conditions and gathers their named actions from ActionFactory into the result.
 */
package com.ibm.team.server.monitoring.resources.expressions;

import com.ibm.team.server.monitoring.Activator;
import com.ibm.team.server.monitoring.resources.expressions.actions.ActionFactory;
import com.ibm.team.server.monitoring.resources.expressions.actions.IAction;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;

public abstract class Expression implements IExpression {
	
	private static final Log LOGGER = Activator.getLog(Expression.class);
	
	private List<ActionExpression> actionExpressions = new ArrayList<ActionExpression>();
	
	/**
	 * Uses equals, which is identity unless a subclass overrides it; the factory relies on this to
	 * avoid injecting the same default twice.
	 */
	public boolean isSame(IExpression expression) {
		return equals(expression);
	}

	public void addActionExpression(ActionExpression actionExpression) {
		this.actionExpressions.add(actionExpression);
	}
	
	public final IEvaluationResult evaluate(IEvaluationContext context) {
		IEvaluationResult result = doEvaluate(context);	
		if (result.getResult() == Result.TRUE) {
			List<IAction> actions = new ArrayList<IAction>();
			for (ActionExpression actionExpression : actionExpressions) {
				// Action conditions see the same context as the parent test, and an
				// ActionExpression can carry action conditions of its own.
				IEvaluationResult actionEvaluationResult = actionExpression.evaluate(context);
				if (actionEvaluationResult.getResult() == Result.TRUE) {
					for (String actionName : actionExpression.getActions()) {
						IAction action = ActionFactory.INSTANCE.getAction(actionName);
						if (action != null) {
							actions.add(action);
						} else {
							LOGGER.warn(MessageFormat.format("The action: \"{0}\" was not recognized because it was not registered.", actionName));
						}
					}
				}
			}
			// Only a non-empty action list replaces the result, with these actions first and the
			// child's actions after, leaving the shared TRUE constant untouched.
			if (actions.size() > 0) {
				actions.addAll(result.getActions());
				result = new EvaluationResult(result.getResult(), actions);
			}
			return result;
		}
		return result;
	}
	
	protected abstract IEvaluationResult doEvaluate(IEvaluationContext context);
}
