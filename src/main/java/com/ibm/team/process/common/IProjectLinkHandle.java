package com.ibm.team.process.common;

/**
 * A handle to a project link.
 */
public interface IProjectLinkHandle extends IProcessItemHandle {
}
