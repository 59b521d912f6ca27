package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IManagedItemHandle;

/**
 * A reference to an item whose states the repository manages.
 */
public interface ManagedItemHandle extends ItemHandle, IManagedItemHandle {
}
