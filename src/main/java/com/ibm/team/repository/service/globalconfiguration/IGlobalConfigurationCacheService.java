/*
 * Declares a cache of global configurations held as IContributionTree values. It lists, adds,
 * updates and deletes them, and reads a tree or its etag by a uuid string. It also answers whether
 * a configuration URI is mutable and can clear the cache. Lookups that miss are declared to throw
 * ItemNotFoundException.
 */
package com.ibm.team.repository.service.globalconfiguration;

import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.globalconfiguration.model.IContributionTree;

import java.util.List;
import java.util.Set;

public interface IGlobalConfigurationCacheService {

    /**
     * Takes a global configuration URI, a set of component URIs and a removeImmutable flag, and
     * returns a list of strings.
     */
    public List<String> getLocalConfigurations(String globalConfigerationURI, Set<String> componentURIs, boolean removeImmutable) throws TeamRepositoryException, IllegalArgumentException, ItemNotFoundException;
    
    List<String> getGlobalConfigurations() throws TeamRepositoryException;

    void deleteGlobalConfiguration(String uuid) throws TeamRepositoryException, IllegalArgumentException, ItemNotFoundException;

    void addGlobalConfigurations(IContributionTree config) throws TeamRepositoryException, IllegalArgumentException;

    void updateCachedGlobalConfiguration(IContributionTree gc) throws TeamRepositoryException, ItemNotFoundException;
    
    String getGlobalConfigurationEtag(String uuid) throws TeamRepositoryException;

    IContributionTree getContributionTree(String uuid) throws TeamRepositoryException, IllegalArgumentException, ItemNotFoundException;

	boolean isMutable(String globalConfiurationURI) throws TeamRepositoryException, IllegalArgumentException, ItemNotFoundException;
	
	void clear() throws TeamRepositoryException;

}
