/*
 * Test that passes when the resolved value is a collection holding every whitespace-separated
 * token of the test value.
 */
package com.ibm.team.server.monitoring.resources.expressions.rules;

import com.ibm.team.server.monitoring.resources.expressions.IEvaluationContext;
import com.ibm.team.server.monitoring.resources.expressions.Operator;
import com.ibm.team.server.monitoring.resources.expressions.Result;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Issue rule dynamic attribute resolving test that performs set comparisons between
 * the resolved value and the test value.
 *
 */
public class InTest extends ResolveAndTest {

	public InTest(String attributePath, String value) {
		super(attributePath, value);
	}

	protected Result doEvaluate(IEvaluationContext context) {

		Object resolved = context.getValue();

		Result result = Result.FALSE;

		// Splits on spaces, tabs and line breaks; for example "a b" becomes [a, b].
		List<String> expectedValue = stringToList(getValue());
		
		// A resolved value that is not a collection, or a test value with no tokens, gives FALSE.
		if (resolved != null && expectedValue != null && expectedValue.size() > 0 && resolved instanceof Collection) {
			Collection<?> resolvedCollection = (Collection<?>) resolved;
			
			// Elements are compared with equals against strings, so [a, b, c] satisfies "a b" but
			// a collection of non-string values does not.
			if (resolvedCollection.containsAll(expectedValue)) {
				result = Result.TRUE;
			}
		}
		
		// Every evaluation is printed to standard output along with its result.
		System.out.println("Comparing: " + resolved + " with: " + expectedValue + " result: " + result.name());

		return result;
	}
	
	private List<String> stringToList(String value) {
		List<String> valueList = new ArrayList<String>();
		
		StringTokenizer st = new StringTokenizer(value);
		
		while (st.hasMoreTokens()) {
			valueList.add(st.nextToken().trim());
		}

		return valueList;
	}

	public Operator getOperator() {
		return Operator.IN;
	}
}
