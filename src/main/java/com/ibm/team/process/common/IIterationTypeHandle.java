package com.ibm.team.process.common;

/**
 * A handle to an iteration type.
 */
public interface IIterationTypeHandle extends IProcessItemHandle {
}
