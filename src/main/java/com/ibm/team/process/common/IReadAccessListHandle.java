package com.ibm.team.process.common;

/**
 * A handle to a read access list.
 */
public interface IReadAccessListHandle extends IProcessItemHandle {
}
