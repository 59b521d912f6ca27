/*
 * Base for comparisons that test the context's current value against a fixed expected value.
 */
package com.ibm.team.server.monitoring.resources.expressions;

public abstract class ComparisonExpression extends Expression {

	private Object expectedValue = null;
	
	public ComparisonExpression(Object expectedValue) {
		this.expectedValue = expectedValue;
	}

	protected Object getExpectedValue() {
		return this.expectedValue;
	}

}
