package com.ibm.team.repository.common;

/**
 * A handle to an item whose states the repository manages.
 */
public interface IManagedItemHandle extends IItemHandle {
}
