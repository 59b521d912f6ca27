package com.ibm.team.server.monitoring.resources.expressions.rules;

import com.ibm.team.server.monitoring.resources.expressions.IEvaluationContext;
import com.ibm.team.server.monitoring.resources.expressions.Operator;
import com.ibm.team.server.monitoring.resources.expressions.Result;

/**
 * Issue rule dynamic attribute resolving test that performs a string equals between
 * the resolved value and the test value.
 *
 */
public class EqualsTest extends ResolveAndTest {

	/** 
	 * Default constructor used by JAXB
	 */
	public EqualsTest() {
	}

	public EqualsTest(String attributePath, String value) {
		super(attributePath, value);
	}

	public Operator getOperator() {
		return Operator.EQ;
	}

	/**
	 * Compares the resolved value's string form exactly and case-sensitively, so Boolean.TRUE
	 * matches "true" but not "TRUE". Null on either side gives FALSE.
	 */
	protected Result doEvaluate(IEvaluationContext context) {

		Object resolved = context.getValue();

		Result result = Result.FALSE;

		if (resolved != null && getValue() != null) {
			result = resolved.toString().equals(getValue())?Result.TRUE:Result.FALSE;
		}

		return result;
	}
}
