package com.ibm.team.server.monitoring.resources.expressions.rules;

import com.ibm.team.server.monitoring.resources.expressions.EvaluationContext;
import com.ibm.team.server.monitoring.resources.expressions.IEvaluationContext;
import com.ibm.team.server.monitoring.resources.expressions.Result;

/**
 * Variant of <code>Test</code> that will attempt to resolve the attribute against the context
 * if the base of the context is null.
 *
 */
public abstract class ResolveAndTest extends Test {

    public ResolveAndTest() {
    };
    
    public ResolveAndTest(String attributePath, String value) {
        super(attributePath, value);
    }

    /**
     * If the context has no value, the attribute path is looked up as a variable and the test runs
     * against a child context holding it. An unresolved path gives FALSE without calling
     * doEvaluate.
     */
    @Override
    public Result evaluate(IEvaluationContext context) {
        Object resolved = context.getValue();
        if(resolved == null) {
            resolved = context.resolveVariable(getAttributePath());
            if(resolved == null) {
                return Result.FALSE;
            } else {
                context = new EvaluationContext(context, resolved);
            }
        }
        return doEvaluate(context);
    }

    /**
     * Subclasses compare the value of the context they are given.
     */
    protected abstract Result doEvaluate(IEvaluationContext context);
}
