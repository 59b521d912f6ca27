package com.ibm.team.server.monitoring.resources.expressions.rules;

import com.ibm.team.server.monitoring.resources.expressions.IEvaluationContext;
import com.ibm.team.server.monitoring.resources.expressions.Operator;
import com.ibm.team.server.monitoring.resources.expressions.Result;

/**
 * Issue rule dynamic attribute resolving test that performs a greater-than (>) comparison between the resolved value versus the test value.
 * This test extends the {@link NumericalComparisonTest} class in order to maintain the value conversion needed for the numerical comparison
 * between the test's value and the value contained in the specified resource attribute.
 * 
 * @see NumericalComparisonTest#getValue()
 *
 */
public class GreaterThanTest extends NumericalComparisonTest {

	/**
	 * Creates an instance with no path and value.  This constructor is used typically by JAXB
	 */
	public GreaterThanTest() {
		
	}
	
	public GreaterThanTest(String attributePath, String value) {
		super(attributePath, value);
	}

	public Operator getOperator() {
		return Operator.GT;
	}

	/**
	 * TRUE when the resolved value is strictly greater than the configured one. With value "100",
	 * a resolved 150 is TRUE and 100 is FALSE. If either side converts to null, the result is
	 * FALSE.
	 */
	protected Result doEvaluate(IEvaluationContext context) {
		
		Object resolved = context.getValue();
		
		Result result = Result.FALSE;
	
		Long l1 = getConvertedValue();
		Long l2 = convertToLong(resolved);
		
		if (l1 != null && l2 != null) {
			result = l2 > l1?Result.TRUE:Result.FALSE;
		}
	
		return result;
	}
}
