package com.ibm.team.process.common;

/**
 * A handle to a process container: a process item that holds a process specification and attachments.
 */
public interface IProcessContainerHandle extends IProcessItemHandle {
}
