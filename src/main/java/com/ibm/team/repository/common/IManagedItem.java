package com.ibm.team.repository.common;

/**
 * An item whose states the repository manages.
 */
public interface IManagedItem extends IItem, IManagedItemHandle {
}
