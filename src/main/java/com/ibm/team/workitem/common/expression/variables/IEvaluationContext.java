package com.ibm.team.workitem.common.expression.variables;

/**
 * What the variables of a query (the current user, the current iteration ...) are evaluated in,
 * on the client or on the server.
 */
public interface IEvaluationContext {
}
