/*
 * Holds when the context's current value equals the expected value by equals(); an Integer 5 never
 * equals a String "5", and a null current value throws NullPointerException.
 */
package com.ibm.team.server.monitoring.resources.expressions;

public class EqualsExpression extends ComparisonExpression {

	public EqualsExpression(Object expectedValue) {
		super(expectedValue);
	}
	
	@Override
	public IEvaluationResult doEvaluate(IEvaluationContext context) {
		Object valueToTest = context.getValue();
		Object expectedValue = getExpectedValue();
		return valueToTest.equals(expectedValue) ? IEvaluationResult.TRUE : IEvaluationResult.FALSE;
	}

	@Override
	public String toString() {
		return "Equals: " + getExpectedValue().toString();
	}

}
