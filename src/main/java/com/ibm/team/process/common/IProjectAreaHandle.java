package com.ibm.team.process.common;

/**
 * A handle to a project area.
 */
public interface IProjectAreaHandle extends IProcessAreaHandle {
}
