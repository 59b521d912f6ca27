package com.ibm.team.process.common;

/**
 * A handle to an iteration.
 */
public interface IIterationHandle extends IProcessItemHandle {
}
