package com.ibm.team.repository.common;

/**
 * A handle to an unmanaged item: one whose states the repository does not keep.
 */
public interface IUnmanagedItemHandle extends IItemHandle {
}
