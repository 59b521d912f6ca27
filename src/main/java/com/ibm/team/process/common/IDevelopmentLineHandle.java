package com.ibm.team.process.common;

/**
 * A handle to a development line.
 */
public interface IDevelopmentLineHandle extends IProcessItemHandle {
}
