/*
 * Declares eviction of cached item states, either for one handle or for an array of handles in one
 * call.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IRdbRepositoryCacheInvalidatingMediator {
	public abstract void invalidateCachedItem(IItemHandle itemHandle)throws TeamRepositoryException;

	public abstract void invalidateCachedItems(IItemHandle[] itemHandles)throws TeamRepositoryException;
}
