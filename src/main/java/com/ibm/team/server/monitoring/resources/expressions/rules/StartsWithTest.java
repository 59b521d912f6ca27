/*
 * Prefix test that, once ResolveAndTest has supplied a value, checks whether the string form of
 * the context's value begins with the configured value.
 */
package com.ibm.team.server.monitoring.resources.expressions.rules;

import com.ibm.team.server.monitoring.resources.expressions.IEvaluationContext;
import com.ibm.team.server.monitoring.resources.expressions.Operator;
import com.ibm.team.server.monitoring.resources.expressions.Result;

/**
 * Evaluates a 'begins with' comparison.
 *
 */
public class StartsWithTest extends ResolveAndTest {

    /**
     * Empty constructor for JaxB.
     */
    public StartsWithTest() {
    	
    }
    
    public StartsWithTest(String attributePath, String value) {
        super(attributePath, value);
    }

	@Override
	public Operator getOperator() {
		return Operator.STARTSWITH;
	}


    @Override
    protected Result doEvaluate(IEvaluationContext context) {
        Object resolved = context.getValue();
        Result isTrue = Result.FALSE;
        // A null value on either side gives FALSE.
        if(resolved == null || getValue() == null) {
        	//null doesnt contain anything
        } else {
        	String rule = getValue();
        	String value = resolved.toString();
        	// The prefix match is case-sensitive. For example, "server01" with rule "server" gives
        	// TRUE, but "Server01" with the same rule gives FALSE.
        	isTrue = value.startsWith(rule) ? Result.TRUE : Result.FALSE;
        }
        return isTrue;
    }
}
