package com.ibm.team.process.internal.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of the cached copy of a process provider that stands in another repository.
 */
public interface IProcessProviderCacheItemHandle extends IItemHandle {
}
