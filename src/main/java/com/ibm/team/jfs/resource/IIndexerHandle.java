/*
 * Handle type for indexers, adding nothing to SimpleItemHandle.
 */
package com.ibm.team.jfs.resource;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public abstract interface IIndexerHandle extends SimpleItemHandle {
}
