package com.ibm.team.enterprise.systemdefinition.common.model;

/**
 * A handle to a function definition: a function that packaging groups files into.
 */
public interface IFunctionDefinitionHandle extends ISystemDefinitionHandle {
}
