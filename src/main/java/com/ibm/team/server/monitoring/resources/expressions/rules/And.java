/*
 * Expression that is TRUE only when every child evaluates TRUE, stopping at the first FALSE; with
 * no children it yields FALSE, as evaluateAnd does.
 */
package com.ibm.team.server.monitoring.resources.expressions.rules;

import com.ibm.team.server.monitoring.resources.expressions.IEvaluationContext;
import com.ibm.team.server.monitoring.resources.expressions.Result;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Represents the logical 'AND' expression for issue rule actions.
 *
 */
@XmlRootElement(name="and")
public class And extends CompositeExpression {

	public Result evaluate(IEvaluationContext context) {
		return evaluateAnd(context);
	}
}
