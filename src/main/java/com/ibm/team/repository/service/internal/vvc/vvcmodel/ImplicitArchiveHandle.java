/*
 * Handle type for ImplicitArchive, adding nothing to SimpleItemHandle.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface ImplicitArchiveHandle extends SimpleItemHandle
{
}
