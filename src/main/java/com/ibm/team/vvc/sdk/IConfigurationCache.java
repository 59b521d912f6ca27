package com.ibm.team.vvc.sdk;

import com.ibm.team.vvc.sdk.model.IChangeSet;
import com.ibm.team.vvc.sdk.model.IConfiguration;

import java.util.Collection;
import java.util.Map;

/**
 * Represents a local cache of configuration data.
 */
public interface IConfigurationCache
{    
    /**
     * Adds a configuration to the cache.
     * 
     * @param configuration The configuration to add.
     */
    public void add(IConfiguration configuration) throws CacheUpdateException;

    /**
     * Removes a configuration from the cache.
     * 
     * If the configuration does not exist in the cache, this method has no effect.
     * 
     * @param configurationUri The configuration URI.
     */
    public void remove(String configurationUri) throws CacheUpdateException;

    /**
     * Checks if a configuration exists in the cache.
     * 
     * @param configurationUri The configuration URI.
     * @return Returns true if the configuration exists, false otherwise.
     */
    public boolean contains(String configurationUri);

    /**
     * Gets a cached configuration.
     * 
     * @param configurationUri The configuration URI.
     * @return Returns the configuration, or null if it doesn't exist.
     */
    public IConfiguration get(String configurationUri);

    /**
     * Gets versions of components from the specified configuration.
     * 
     * @param configurationUri The configuration URI.
     * @param componentUris The URIs of the components.
     * @return Returns a map containing the specified component URIs (key) and their versions (value).
     */
    public Map<String, String> getVersions(String configurationUri, Collection<String> componentUris);

    /**
     * Creates or updates the components in the specified configuration.
     * 
     * @param configurationUri The configuration URI.
     * @param versions A map containing the component URIs (key) and their versions (value).
     */
    public void update(String configurationUri, Map<String, String> versions) throws CacheUpdateException;

    /**
     * Replaces the components in the specified configuration.
     * 
     * @param configurationUri The configuration URI.
     * @param versions A map containing the component URIs (key) and their versions (value).
     */
    public void replace(String configurationUri, Map<String, String> versions) throws CacheUpdateException;

    /**
     * Changes archive state of the specified configuration in the cache.
     * 
     * If the configuration does not exist in the cache, this method has no effect.
     * 
     * @param configurationUri The configuration URI.
     * @param archived True if the configuration is archived, false if the configuration is unarchived.
     */
    public void setArchived(String configurationUri, boolean archived) throws CacheUpdateException;

    /**
     * Adds dependency to the specified configuration in the cache.
     * 
     * If the configuration does not exist in the cache, this method has no effect.
     * 
     * @param configurationUri The configuration URI.
     * @param dependencyUri The dependency URI.
     */
    public void addDependency(String configurationUri, String dependencyUri) throws CacheUpdateException;

    /**
     * Removes dependency from the specified configuration in the cache.
     * 
     * If the configuration does not exist in the cache, this method has no effect.
     * 
     * @param configurationUri The configuration URI.
     * @param dependencyUri The dependency URI.
     */
    public void removeDependency(String configurationUri, String dependencyUri) throws CacheUpdateException;

    /**
     * Adds contribution to the specified configuration in the cache.
     * 
     * If the configuration does not exist in the cache, this method has no effect.
     * 
     * @param configurationUri The configuration URI.
     * @param contributionUri The contribution URI.
     */
    public void addContribution(String configurationUri, String contributionUri) throws CacheUpdateException;

    /**
     * Removes contribution from the specified configuration in the cache.
     * 
     * If the configuration does not exist in the cache, this method has no effect.
     * 
     * @param configurationUri The configuration URI.
     * @param contributionUri The contribution URI.
     */
    public void removeContribution(String configurationUri, String contributionUri) throws CacheUpdateException;

    /**
     * Changes state of the specified configuration in the cache.
     * 
     * If the configuration does not exist in the cache, this method has no effect.
     * 
     * @param configurationUri The configuration URI.
     * @param state The state.
     */
    public void setState(String configurationUri, IChangeSet.State state) throws CacheUpdateException;
}
