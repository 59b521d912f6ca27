package com.ibm.team.jrs.internal;

import com.ibm.team.jrs.IIndexerHandle;
import com.ibm.team.repository.common.model.SimpleItemHandle;

/**
 * This is the handle for the second stage of index processing
 *
 * @generate
 */
public interface IndexerHandle extends SimpleItemHandle, IIndexerHandle {
}
