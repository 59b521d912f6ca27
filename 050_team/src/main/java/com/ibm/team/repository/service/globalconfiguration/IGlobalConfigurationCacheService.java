/*
 * Declares a cache of global configurations, each held as an IContributionTree and looked up by a
 * string identifier; trees are added or replaced whole, and the stored tree, its etag and its
 * mutability flag are read back.
 */
package com.ibm.team.repository.service.globalconfiguration;

import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.globalconfiguration.model.IContributionTree;

import java.util.List;

public interface IGlobalConfigurationCacheService
{
    List<String> getGlobalConfigurations() throws TeamRepositoryException;

    void deleteGlobalConfiguration(String ggcUri) throws TeamRepositoryException, IllegalArgumentException, ItemNotFoundException;

    void addGlobalConfigurations(IContributionTree tree) throws TeamRepositoryException, IllegalArgumentException;

    /**
     * Unlike add, this declares ItemNotFoundException rather than IllegalArgumentException for the
     * tree it is given.
     */
    void updateCachedGlobalConfiguration(IContributionTree tree) throws TeamRepositoryException, ItemNotFoundException;

    String getGlobalConfigurationEtag(String uuid) throws TeamRepositoryException;

    IContributionTree getContributionTree(String uuid) throws TeamRepositoryException, IllegalArgumentException, ItemNotFoundException;

    /**
     * Return a flag indicating if the GGC is mutable.
     */
    boolean isMutable(String uuid) throws TeamRepositoryException, IllegalArgumentException, ItemNotFoundException;

    void clear() throws TeamRepositoryException;
}
