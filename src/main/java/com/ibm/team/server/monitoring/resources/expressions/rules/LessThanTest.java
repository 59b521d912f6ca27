/*
 * Numeric less-than test that converts the configured value and the context's current value to
 * longs, and gives TRUE only when the value is strictly below the configured one.
 */
package com.ibm.team.server.monitoring.resources.expressions.rules;

import com.ibm.team.server.monitoring.resources.expressions.IEvaluationContext;
import com.ibm.team.server.monitoring.resources.expressions.Operator;
import com.ibm.team.server.monitoring.resources.expressions.Result;

/**
 * Evaluates a numerical &lt; comparison.
 *
 */
public class LessThanTest extends NumericalComparisonTest {

    //Added just for JaxB immediate post construction.
    public LessThanTest() {
    	
    }

    public LessThanTest(String attributePath, String value) {
        super(attributePath, value);
    }

	@Override
	public Operator getOperator() {
		return Operator.LT;
	}


    @Override
    protected Result doEvaluate(IEvaluationContext context) {
        Object resolved = context.getValue();
        Result isTrue = Result.FALSE;
        Long rule = getConvertedValue();
        Long value = convertToLong(resolved);
        // If either conversion gives null, the result stays FALSE. For example, a value of 5
        // against a rule of 10 gives TRUE, and 10 against 10 gives FALSE.
        if(rule != null && value != null) {
            isTrue = value < rule ? Result.TRUE : Result.FALSE;
        }
        return isTrue;
    }
}
