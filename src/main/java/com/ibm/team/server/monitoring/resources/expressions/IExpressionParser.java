/*
 * Parser contract: fragments are added before parse, which reports each built expression to the
 * handler by type and group.
 */
package com.ibm.team.server.monitoring.resources.expressions;

public interface IExpressionParser {

	public interface IExpressionHandler {
		public void newExpression(String type, String group, IExpression expression, String rawForm);
	}
	
	public void parse(IExpressionHandler handler);

	public void addFragment(String string);

	public void validateRule(String rule) throws InvalidRuleException;
}
