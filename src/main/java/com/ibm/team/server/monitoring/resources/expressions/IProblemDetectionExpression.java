/*
 * Adapter key requested from ExpressionAdapterFactory.getAdapter for a resource's problem
 * expression.
 */
package com.ibm.team.server.monitoring.resources.expressions;

public interface IProblemDetectionExpression extends IExpression {

}
