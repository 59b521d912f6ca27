/*
 * Internal handle joining SimpleItemHandle with the public indexer handle.
 */
package com.ibm.team.jfs.resource.internal;

import com.ibm.team.jfs.resource.IIndexerHandle;
import com.ibm.team.repository.common.model.SimpleItemHandle;

public abstract interface IndexerHandle extends SimpleItemHandle, IIndexerHandle {
}
