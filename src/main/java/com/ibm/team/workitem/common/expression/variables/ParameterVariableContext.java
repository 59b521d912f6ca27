package com.ibm.team.workitem.common.expression.variables;

/**
 * The values bound to the parameter variables of a query when it is run.
 */
public class ParameterVariableContext {
}
