/*
 * Composite expression that passes its evaluation of the given context to the inherited
 * evaluateOr.
 */
package com.ibm.team.server.monitoring.resources.expressions.rules;

import com.ibm.team.server.monitoring.resources.expressions.IEvaluationContext;
import com.ibm.team.server.monitoring.resources.expressions.Result;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Evaluates whether any of its contained <code>Expression</code>s is <code>true</code>.
 *
 */
@XmlRootElement(name="or")
public class Or extends CompositeExpression {

    /**
     * There is no logic of its own here; the result is whatever the parent's evaluateOr returns.
     */
    @Override
    public Result evaluate(IEvaluationContext context) {
        return evaluateOr(context);
    }

}
