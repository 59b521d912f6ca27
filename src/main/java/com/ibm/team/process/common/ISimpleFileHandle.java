package com.ibm.team.process.common;

/**
 * A handle to a simple file.
 */
public interface ISimpleFileHandle extends IProcessItemHandle {
}
