/*
 * Holds when the context's current value is greater than the expected value, both as Long or both
 * as Integer.
 */
package com.ibm.team.server.monitoring.resources.expressions;

public class GreaterThanExpression extends ComparisonExpression {

	public GreaterThanExpression(long expectedValue) {
		super(expectedValue);
	}
	
	@Override
	public IEvaluationResult doEvaluate(IEvaluationContext context) {
		Object valueToTest = context.getValue();
		Object expectedValue = getExpectedValue();
		IEvaluationResult result = null;
		// The expected value is stored as a boxed Long; mixed types or null fall to FALSE.
		// Example: 6000L against 5000L gives TRUE.
		if (valueToTest instanceof Long && expectedValue instanceof Long) {
			result = ((Long)valueToTest).longValue() > ((Long)expectedValue).longValue() ? IEvaluationResult.TRUE : IEvaluationResult.FALSE;
		} else if (valueToTest instanceof Integer && expectedValue instanceof Integer) {
			result = ((Integer)valueToTest).intValue() > ((Integer)expectedValue).intValue() ? IEvaluationResult.TRUE : IEvaluationResult.FALSE;
		} else {
			result = IEvaluationResult.FALSE;
		}
		return result;
	}

	@Override
	public String toString() {
		return "GT: " + getExpectedValue().toString();
	}

}
