package com.ibm.team.process.common;

/**
 * A handle to a process area: a project area or a team area.
 */
public interface IProcessAreaHandle extends IProcessContainerHandle {
}
