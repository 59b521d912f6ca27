/*
 * Handle type for index entries, adding nothing to ISimpleItemHandle.
 */
package com.ibm.team.jfs.resource;

import com.ibm.team.repository.common.ISimpleItemHandle;

public abstract interface IIndexEntryHandle extends ISimpleItemHandle {
}
