package com.ibm.team.repository.service.vvc.sdk.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.vvc.IInternalVVCConfigurationCacheService;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationType;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService.VersionAndStorage;
import com.ibm.team.repository.service.vvc.IVVCURIMapping;
import com.ibm.team.repository.service.vvc.sdk.IVVCSDKHelper;
import com.ibm.team.vvc.sdk.CacheUpdateException;
import com.ibm.team.vvc.sdk.model.Factory;
import com.ibm.team.vvc.sdk.model.IChangeSet;
import com.ibm.team.vvc.sdk.model.IConfiguration;
import com.ibm.team.vvc.sdk.model.ISnapshot;
import com.ibm.team.vvc.sdk.model.IWorkspace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Exposes the repository configuration cache services to the VVC SDK as its configuration cache.
 * Update failures are wrapped in CacheUpdateException. Lookups instead log the error and return
 * false or null.
 */
public class FoundationVVCConfigurationCacheService extends AbstractService implements IFoundationConfigurationCache {
	
	Logger LOGGER = Logger.getLogger(FoundationVVCConfigurationCacheService.class);
	
	public FoundationVVCConfigurationCacheService() {}



	@Override
	public void add(IConfiguration configuration) throws CacheUpdateException {
		try {
			// The parent configuration is fetched so the cache entry is created together with its parent URI.
			IConfiguration configurationParent = configuration.getParentConfiguration(getVVCSDKHelper().getRequestExecutor());
			String configurationType = getConfigurationType(configuration);
			// Precondition: the configuration has a parent. The parent URI is stored together with
			// the configuration's type.
			getConfigurationCache().createConfiguration(
					configuration.getURI(),
					configurationParent.getURI(),
					configurationType);
		} catch (TeamRepositoryException e) {
			throw new CacheUpdateException(e);
		}
	}
	
	/**
	 * A Complete change set maps to the immutable change-set type, and any other state maps to the
	 * mutable one. Any other configuration class gives null. The change-set state must be
	 * non-null.
	 */
	private String getConfigurationType(IConfiguration configuration) {
		if(configuration instanceof IWorkspace) { 
			return IVVCConfigurationCacheService.CONFIG_TYPE_WORKSPACE;
		} else if(configuration instanceof ISnapshot) {
			return IVVCConfigurationCacheService.CONFIG_TYPE_SNAPSHOT;
		} else if(configuration instanceof IChangeSet) {
			if (((IChangeSet)configuration).getState().equals(IChangeSet.State.Complete))
				return IVVCConfigurationCacheService.CONFIG_TYPE_CHANGE_SET_IMMUTABLE;
			else
				return IVVCConfigurationCacheService.CONFIG_TYPE_CHANGE_SET;
		}
		return null;
	}
	
	/**
	 *  Not Supported
	 */
	public void addContribution(String itemUri, String contributionUri){
		throw new UnsupportedOperationException("addContribution is not supported in the VVCConfigurationCacheService.");
	}
	
	/**
	 * Add the URI dependency 
	 * 
	 * @param dependency The URI of the IWorkspace
	 * @param configurationUri The URI of the IConfiguration that is the dependency to add
	 * @throws CacheUpdateException 
	 */
	public void addDependency(String dependency, String configurationUri) throws CacheUpdateException{
		// A one-element list is built because the cache API takes a collection of dependencies.
		List<String> newDependency = new ArrayList<String>(1);
		newDependency.add(configurationUri);
		try {
			getConfigurationCache().addDependencies(dependency, newDependency);
		} catch (TeamRepositoryException e) {
			throw new CacheUpdateException(e);
		}
	}

	/**
	 * check if we know about this configuration
	 * 
	 *  @param configUri The Configuration to check
	 *  @return true if we know about it, false otherwise.
	 */
	public boolean contains(String configUri){
		try {
			// A lookup error is logged and reported as false, so an error looks the same as an
			// unknown configuration.
			return getConfigurationCache().doesConfigurationExist(configUri);
		} catch (TeamRepositoryException e) {
			LOGGER.error(e);
			return false;
		}
	}
	
	/**
	 * get the IConfiguration representing this configuration URI
	 * 
	 * @param configUri The Configuration to check
	 * @return The IConfiguration for this Configuration.  Null if not known.
	 */
	public IConfiguration get(String configUri){
		IConfiguration vvcConfig = null;
		try {
			Configuration tempRepoConfig = getInternalConfigurationCache().getConfigurationFromCache(configUri);
			vvcConfig = createVVCIConfigurationFromRepoConfiguration(tempRepoConfig);
		} catch (TeamRepositoryException e) {
			LOGGER.error(e);
			vvcConfig = null;
		}
		return vvcConfig;
	}
		
	/**
	 * This is the inverse of getConfigurationType: BASELINE becomes a snapshot, STREAM a
	 * workspace, an immutable change set becomes Complete and a mutable one Open. Any other type
	 * gives null.
	 */
	private IConfiguration createVVCIConfigurationFromRepoConfiguration(Configuration repoConfig) {
		ConfigurationType type = repoConfig.getType();
		if (type.equals(ConfigurationType.BASELINE_LITERAL)) {
			return Factory.createSnapshot(repoConfig.getId());			
		} else if (type.equals(ConfigurationType.STREAM_LITERAL)) {
			return Factory.createWorkspace(repoConfig.getId());
		} else if (type.equals(ConfigurationType.CHANGE_SET_IMMUTABLE_LITERAL)) {
			return Factory.createChangeSet(repoConfig.getId(), IChangeSet.State.Complete);
		} else if (type.equals(ConfigurationType.CHANGE_SET_LITERAL)) {
			return Factory.createChangeSet(repoConfig.getId(), IChangeSet.State.Open);
		}
		return null;
	}

	/**
	 * Get the versions for a Configuration
	 *
	 * @param configurationUri The Configuration to get the versions for
	 * @param itemUris The items to get the versions of
	 * @return A map of itemUri, versionUri for the items that it knows about in this Configuration.
	 */
	public Map<String, String> getVersions(String configurationUri, Collection<String> itemUris){
	    // The result is null, not an empty map, when the cache lookup fails, so callers must
	    // handle null.
	    Map<String,String> versionURLMap = null;
	    try {
	        Map<String, VersionAndStorage> versionAndStorageMap = getConfigurationCache().getVersionsInConfiguration(configurationUri, itemUris);
	        versionURLMap = new HashMap<String,String>(versionAndStorageMap.size());
	        Iterator<Map.Entry<String,VersionAndStorage>> vsIterator = versionAndStorageMap.entrySet().iterator();
	        while (vsIterator.hasNext()) {
	            Map.Entry<String, VersionAndStorage> vsEntry = vsIterator.next();
	            // Only the version URI is returned; the storage part is dropped.
	            versionURLMap.put(vsEntry.getKey(), vsEntry.getValue().version);
	        }
	    } catch (TeamRepositoryException e) {
            LOGGER.error(e);
	    }
		return versionURLMap;
	}
	


	/**
	 * remove a Configuration from the cache
	 * 
	 * @param configurationUri
	 * @throws CacheUpdateException 
	 */
	public void remove(String configurationUri) throws CacheUpdateException{	    
		try {
	        // The URI must be in the cache so that a type is returned. Snapshots and workspaces
	        // are never deleted here; every other type is.
	        String configurationType = getConfigurationCache().getConfigurationType(configurationUri);
	        if (configurationType.equals(IVVCConfigurationCacheService.CONFIG_TYPE_SNAPSHOT) ||
	            configurationType.equals(IVVCConfigurationCacheService.CONFIG_TYPE_WORKSPACE))
	            return;
	        
	        getConfigurationCache().deleteConfiguration(configurationUri);
		} catch (TeamRepositoryException e) {
			throw new CacheUpdateException(e);
		}
	}
	
	/**
	 * Not Supported
	 */
	public void removeContribution(String itemUri, String contributionUri){
		throw new UnsupportedOperationException("removeContribution is not supported in the VVCConfigurationCacheService.");
	}
	
	
	/**
	 * Remove the URI dependency from the workspace.
	 * 
	 * @param dependency The URI of the IWorkspace
	 * @param configurationUri The URI of the IConfiguration that is the dependency to remove
	 * @throws CacheUpdateException 
	 */
	public void removeDependency(String dependency, String configurationUri) throws CacheUpdateException{
		List<String> removeDependency = new ArrayList<String>(1);
		removeDependency.add(configurationUri);
		try {
			getConfigurationCache().removeDependencies(dependency, removeDependency);
		} catch (TeamRepositoryException e) {
			throw new CacheUpdateException(e);
		}
	}
	
	/**
	 * Not Supported
	 */
	public void replace(String configUri, Map<String, String> mappings){
		throw new UnsupportedOperationException("replace is not supported in the VVCConfigurationCacheService");
	}
	
	/**
	 * Archive this configuration.
	 * 
	 * @param configUri The URI of the configuration
	 * @param archived if the Configuration is archived or not.
	 * @throws CacheUpdateException 
	 */
	public void setArchived(String configUri, boolean archived) throws CacheUpdateException{
		try {
			// true archives the configuration and false unarchives it.
			if (archived)
				getConfigurationCache().archiveConfiguration(configUri);
			else 
				getConfigurationCache().unArchiveConfiguration(configUri);		
		} catch (TeamRepositoryException e) {
			throw new CacheUpdateException(e);
		}
	}
	
	/**
	 * set the state for this workspace.
	 * 
	 * @param configUri The URI of the Configuration
	 * @param state The State of the Configuration
	 * @throws CacheUpdateException 
	 */
	public void setState(String configUri, IChangeSet.State state) throws CacheUpdateException{
		// Any state other than Complete is ignored. This method never makes a configuration
		// mutable again.
		if (!state.equals(IChangeSet.State.Complete)) {
			// Only completed change sets are made immutable.
			return;
		}
		try {
			getConfigurationCache().makeConfigurationImmutable(configUri);
		} catch (TeamRepositoryException e) {
			throw new CacheUpdateException(e);
		}
	}

	

	/**
	 * update handles adding and removing resources from this Configuration.
	 * 
	 * @param configUri The Configuration to be updated
	 * @param itemMap The URIs for the items to update and the versions associated with them.
	 * @throws CacheUpdateException 
	 */
	@Override
	public void update(String configUri, Map<String, String> itemMap) throws CacheUpdateException{
		try {
			// The mapping service turns the item-to-version map into concept URIs with version and
			// storage. If it is missing, this surfaces to the caller as a CacheUpdateException.
			IVVCURIMapping mapper = getInternalConfigurationCache().getVVCURIMapping();
			if(mapper == null) {
				throw new TeamRepositoryException("Unable to optain IVVCURIMapping to update local cache");
			} else {
				Map<String, VersionAndStorage> versionAndStorageMap = mapper.getConceptAndVersionURIs(configUri, itemMap);
				// A null removal list means this only adds or updates versions and never removes
				// concepts.
				getConfigurationCache().updateConfiguration(configUri, versionAndStorageMap, null);		
			}
		} catch (TeamRepositoryException e) {
			throw new CacheUpdateException(e);
		}
	}

	@Override
	public void updateConfiguration(String workspaceUri, Map<String, VersionAndStorage> addedVersions,
			Collection<String> removedConceptUris) throws TeamRepositoryException {	
		// Unlike the SDK callbacks, this passes a TeamRepositoryException through unwrapped.
		getConfigurationCache().updateConfiguration(workspaceUri, addedVersions, removedConceptUris);
	}
	
	
    private IVVCConfigurationCacheService getConfigurationCache() {
        return getService(IVVCConfigurationCacheService.class);
    }
	
	private IInternalVVCConfigurationCacheService getInternalConfigurationCache() {
		return getService(IInternalVVCConfigurationCacheService.class);		
	}

	private IVVCSDKHelper getVVCSDKHelper() {
		return getService(IVVCSDKHelper.class);
	}
}
