/*
 * Marker handle type naming an indexer without carrying its fields.
 */
package com.ibm.team.jrs;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface IIndexerHandle extends SimpleItemHandle {}
