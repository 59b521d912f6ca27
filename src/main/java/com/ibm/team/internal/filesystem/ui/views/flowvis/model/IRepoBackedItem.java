/*
 * Declares the contract for items that check for repository context, load from the repository,
 * optionally refreshing, with a cache of type ParentCacheType, and store back, marked as new or
 * existing.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.model;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IRepoBackedItem<ParentCacheType> {

    boolean hasRepoContext() throws TeamRepositoryException;
    void loadFromRepo(IProgressMonitor monitor, boolean refresh, ParentCacheType parentCache) throws TeamRepositoryException;
    void storeToRepo(IProgressMonitor monit, boolean isNew) throws TeamRepositoryException;
}
