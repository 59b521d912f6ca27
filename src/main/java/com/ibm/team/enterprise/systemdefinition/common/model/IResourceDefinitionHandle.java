package com.ibm.team.enterprise.systemdefinition.common.model;

/**
 * A handle to a resource definition: a resource that builds read or write.
 */
public interface IResourceDefinitionHandle extends ISystemDefinitionHandle {
}
