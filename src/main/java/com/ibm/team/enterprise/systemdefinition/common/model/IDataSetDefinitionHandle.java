package com.ibm.team.enterprise.systemdefinition.common.model;

/**
 * A handle to a data set definition: a z/OS data set that builds read or write.
 */
public interface IDataSetDefinitionHandle extends IResourceDefinitionHandle {
}
