package com.ibm.team.enterprise.systemdefinition.common.model;

/**
 * A handle to a version definition: a product version that packaging builds.
 */
public interface IVersionDefinitionHandle extends ISystemDefinitionHandle {
}
