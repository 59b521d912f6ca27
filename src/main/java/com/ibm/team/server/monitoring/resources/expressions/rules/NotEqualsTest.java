/*
 * Non-strict not-equals test that compares the string form of the context's value with the
 * configured value, after ResolveAndTest has resolved the attribute when the context had no value.
 */
package com.ibm.team.server.monitoring.resources.expressions.rules;

import com.ibm.team.server.monitoring.resources.expressions.IEvaluationContext;
import com.ibm.team.server.monitoring.resources.expressions.Operator;
import com.ibm.team.server.monitoring.resources.expressions.Result;

/**
 * Evaluates a non-strict not-equals
 *
 */
public class NotEqualsTest extends ResolveAndTest {
    /**
     * Empty constructor for JaxB.
     */
    public NotEqualsTest() {
    	
    }
    
    public NotEqualsTest(String attributePath, String value) {
        super(attributePath, value);
    }

	@Override
	public Operator getOperator() {
		return Operator.NEQ;
	}


    @Override
    protected Result doEvaluate(IEvaluationContext context) {
        Object resolved = context.getValue();
        Result isTrue = Result.FALSE;
        // A missing value on either side gives FALSE rather than TRUE, so an absent attribute
        // never counts as different.
        if(resolved == null || getValue() == null) {
        	//null doesnt equal anything (no attribute to compare)
        } else {
        	String rule = getValue();
        	// The comparison uses toString and is case-sensitive. For example, an Integer 5
        	// against "5" counts as equal, so the result is FALSE.
        	String value = resolved.toString();
        	
        	isTrue = !value.equals(rule) ? Result.TRUE : Result.FALSE;
        }
        return isTrue;
    }
}
