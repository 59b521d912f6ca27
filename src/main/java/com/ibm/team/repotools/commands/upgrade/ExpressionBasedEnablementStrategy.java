/*
 * Decides whether an upgrade step is enabled by converting an Eclipse configuration element into a
 * core expression and evaluating it against the upgrade execution context.
 */
package com.ibm.team.repotools.commands.upgrade;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class ExpressionBasedEnablementStrategy implements IEnablementStrategy {

	private final Log LOGGER = LogFactory.getLog(ExpressionBasedEnablementStrategy.class);
	private final IConfigurationElement expressionElement;
	/**
	 * @param expression the enablement element
	 */
	public ExpressionBasedEnablementStrategy(IConfigurationElement expression) {
		this.expressionElement = expression;
	}

	/**
	 * {@inheritDoc}
	 * @see com.ibm.team.repotools.commands.upgrade.IEnablementStrategy#evaluate(com.ibm.team.repotools.commands.upgrade.IUpgradeExecutionContext)
	 */
	@Override
	public boolean evaluate(IUpgradeExecutionContext executionContext) {
		try {
			// With no parent context, the execution context is the default variable that
			// expression tests run against.
			EvaluationContext evalContext = new EvaluationContext(null, executionContext);
			// Lets evaluation activate plug-ins, so contributed property testers can load.
			evalContext.setAllowPluginActivation(true);
			// The element is converted again on every call; nothing is cached.
			Expression expression = ExpressionConverter.getDefault().perform(expressionElement);
			EvaluationResult result = expression.evaluate(evalContext);
			// Only TRUE enables the step; FALSE and NOT_LOADED both give false.
			if (result == EvaluationResult.TRUE) {
				return true;
			}
			return false;
		} catch (CoreException e) {
			// A failed conversion or evaluation is logged, and the step counts as disabled.
			LOGGER.error("Error computing enablement for step", e);
		}
		return false;
	}
}
