package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IUnmanagedItem;

/**
 * An item whose states its owner manages.
 */
public interface UnmanagedItem extends Item, UnmanagedItemHandle, IUnmanagedItem {
}
