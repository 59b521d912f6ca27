package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IChangeEventHandle;

/**
 * A reference to a change event.
 */
public interface ChangeEventHandle extends UnmanagedItemHandle, IChangeEventHandle {
}
