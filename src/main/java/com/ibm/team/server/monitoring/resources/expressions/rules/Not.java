/*
 * Composite expression that passes its evaluation straight to the inherited evaluateNot for the
 * given context.
 */
package com.ibm.team.server.monitoring.resources.expressions.rules;

import com.ibm.team.server.monitoring.resources.expressions.IEvaluationContext;
import com.ibm.team.server.monitoring.resources.expressions.Result;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Evaluates whether or not its contained expression(s) is <b>not</b> <code>true</code>.
 *
 */
@XmlRootElement(name="not")
public class Not extends CompositeExpression {

    /**
     * The negation logic lives in the parent class, so this override adds no behaviour of its own.
     */
    @Override
    public Result evaluate(IEvaluationContext context) {
        return evaluateNot(context);
    }
}
