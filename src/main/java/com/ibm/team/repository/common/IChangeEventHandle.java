package com.ibm.team.repository.common;

/**
 * A handle to a change event.
 */
public interface IChangeEventHandle extends IItemHandle {
}
