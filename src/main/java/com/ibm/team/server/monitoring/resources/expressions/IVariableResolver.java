/*
 * Turns a variable name into a value for expression evaluation.
 */
package com.ibm.team.server.monitoring.resources.expressions;

public interface IVariableResolver {

    public Object resolveVariable(String name);
}
