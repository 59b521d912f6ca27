package com.ibm.team.enterprise.systemdefinition.common.model;

/**
 * A handle to a resource definition for IBM i.
 */
public interface IIBMiResourceDefinitionHandle extends IResourceDefinitionHandle {
}
