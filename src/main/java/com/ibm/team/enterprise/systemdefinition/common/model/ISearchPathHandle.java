package com.ibm.team.enterprise.systemdefinition.common.model;

/**
 * A handle to a search path: where a build looks for dependencies.
 */
public interface ISearchPathHandle extends ISystemDefinitionHandle {
}
