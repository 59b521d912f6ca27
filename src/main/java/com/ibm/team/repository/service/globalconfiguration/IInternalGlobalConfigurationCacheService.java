/*
 * Declares one operation that creates a global configuration cache entry from a contribution tree,
 * apart from the public cache service interface.
 */
package com.ibm.team.repository.service.globalconfiguration;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.globalconfiguration.model.IContributionTree;

public interface IInternalGlobalConfigurationCacheService {

	void createGlobalConfigurationCacheEntryRepoOnly(IContributionTree tree)
			throws TeamRepositoryException, IllegalArgumentException;
}
