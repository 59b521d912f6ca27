package com.ibm.team.repository.common;

/**
 * An unmanaged item: one whose states the repository does not keep.
 */
public interface IUnmanagedItem extends IItem, IUnmanagedItemHandle {
}
