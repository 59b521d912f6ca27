package com.ibm.team.process.common;

/**
 * A handle to a process definition.
 */
public interface IProcessDefinitionHandle extends IProcessContainerHandle {
}
