package com.ibm.team.repository.service.vvc.sdk.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService;
import com.ibm.team.vvc.sdk.IConfigurationCache;

import java.util.Collection;
import java.util.Map;

/**
 * The configuration cache is responsible for maintaining guid->version and guid->storageUUID 
 * mappings for the configuration state of each resource. 
 */
public interface IFoundationConfigurationCache extends IConfigurationCache {
	
	/**
	 * Updates the cached configuration state of guid: map gives the version and storage entries to
	 * record, and toRemove the keys to drop.
	 */
	public void updateConfiguration(String guid, Map<String, IVVCConfigurationCacheService.VersionAndStorage> map, Collection<String> toRemove) throws TeamRepositoryException;
	
}
