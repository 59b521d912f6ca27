/*
 * Internal handle joining SimpleItemHandle with the public index entry handle.
 */
package com.ibm.team.jfs.resource.internal;

import com.ibm.team.jfs.resource.IIndexEntryHandle;
import com.ibm.team.repository.common.model.SimpleItemHandle;

public abstract interface IndexEntryHandle extends SimpleItemHandle, IIndexEntryHandle {
}
