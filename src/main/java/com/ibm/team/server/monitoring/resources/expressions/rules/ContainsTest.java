/*
 * Test that passes when the resolved attribute value, as a string, contains the test value as a
 * substring.
 */
package com.ibm.team.server.monitoring.resources.expressions.rules;

import com.ibm.team.server.monitoring.resources.expressions.IEvaluationContext;
import com.ibm.team.server.monitoring.resources.expressions.Operator;
import com.ibm.team.server.monitoring.resources.expressions.Result;

/**
 * @see EqualsTest
 */
public class ContainsTest extends ResolveAndTest {
	
	/** 
	 * Default constructor used by JAXB
	 */
	public ContainsTest() {
	}
	
	public ContainsTest(String attributePath, String value) {
		super(attributePath, value);
	}

	public Operator getOperator() {
		return Operator.CONTAINS;
	}

	protected Result doEvaluate(IEvaluationContext context) {
		
		Object resolved = context.getValue();
		
		Result result = Result.FALSE;
	
		if (resolved != null && getValue() != null) {
			// The match is case-sensitive, and a null resolved value or test value gives FALSE;
			// for example, a resolved value "server-01" with test value "01" gives TRUE.
			result = resolved.toString().contains(getValue())?Result.TRUE:Result.FALSE;
		}
	
		return result;
	}

}
