/*
 * Implements the configuration management delegator by forwarding calls to the
 * IVVCConfigurationCacheService, which getService looks up on every call. The creation methods map
 * streams, baselines and change sets onto the cache's workspace, snapshot and change set
 * configuration types. createConfiguration picks one of those same methods from a type string.
 * Queries on versions, concepts, dependencies, parents and all configurations, and archiving, pass
 * their arguments through unchanged. Component creation and version history throw
 * UnsupportedOperationException, while getVersionsInConfiguration, getNewMappingsSince and
 * updateConfiguration do not touch the cache.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService;
import com.ibm.team.repository.service.vvc.IVersionInfo;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

@ServiceName("CacheManagementServiceDelegatorService")
@ServiceDescription("This service provide APIs to maintain configuration information which delegates all commands to the VVCConfigurationCacheService, where applicable.<br/>")
@ServiceMotivation("Provides APIs to maintain configuration information.")
@Visibility("public")
@Comment("A service which delegates all commands to the VVCConfigurationCacheService, where applicable.")
public class CacheManagementServiceDelegatorService extends AbstractService implements IConfigurationManagementDelegator {

    @Override
    public String createComponent(String title, String description) throws TeamRepositoryException {
        // Thrown before any cache call, so callers get this unchecked exception rather than a
        // TeamRepositoryException.
        throw new UnsupportedOperationException("createComponent not supported by VVCConfigurationCacheService");
    }

    @Override
    public String createBaseline(String parentStreamId, String title, String description) throws TeamRepositoryException {
        // The cache call takes title first and parent second. Description is not passed on, and
        // the caller gets null rather than an id.
        getCacheService().createConfiguration(title, parentStreamId, IVVCConfigurationCacheService.CONFIG_TYPE_SNAPSHOT);
        return null;
    }

    @Override
    public String createRootStream(String parentComponentId, String title, String description) throws TeamRepositoryException {
        // The parent component id is not used: a root stream becomes a workspace configuration
        // with a null parent, created through createStreamFromBaseline.
        createStreamFromBaseline(null, title, description);
        return null;
    }

    @Override
    public String createStreamFromBaseline(String parentBaselineId, String title, String description) throws TeamRepositoryException {
        // A stream built from a baseline becomes a workspace configuration whose parent is the
        // baseline id.
        getCacheService().createConfiguration(title, parentBaselineId, IVVCConfigurationCacheService.CONFIG_TYPE_WORKSPACE);
        return null;
    }

    @Override
    public String createChangeSet(String parentStreamId, String title, String description) throws TeamRepositoryException {
        // A change set gets its own configuration type, with the stream id as its parent.
        getCacheService().createConfiguration(title, parentStreamId, IVVCConfigurationCacheService.CONFIG_TYPE_CHANGE_SET);
        return null;
    }

    @Override
    public void archiveConfiguration(String configurationId) throws TeamRepositoryException {
        // Archiving and unarchiving pass the id straight to the cache with no checks here.
        getCacheService().archiveConfiguration(configurationId);

    }

    @Override
    public void unArchiveConfiguration(String configurationId) throws TeamRepositoryException {
        getCacheService().unArchiveConfiguration(configurationId);
    }

    @Override
    public Set<IVersionInfo> getVersionHistoryInConfiguration(String configurationId, String conceptUri) throws TeamRepositoryException {
        // Thrown before any lookup, whatever the configuration or concept.
        throw new UnsupportedOperationException("Version History unsupported in VVCConfigurationCacheService");
    }

    @Override
    public boolean isVersionInConfiguration(String configurationId, String conceptUri, String versionUri) throws TeamRepositoryException {
        // The explicit variant below goes to a separate cache method, so the two checks can give
        // different answers for the same arguments.
        return getCacheService().isVersionInConfiguration(configurationId, conceptUri, versionUri);
    }

    @Override
    public boolean isVersionExplicitInConfiguration(String configurationId, String conceptUri, String versionUri) throws TeamRepositoryException {
        return getCacheService().isVersionExplicitInConfiguration(configurationId, conceptUri, versionUri);
    }

    @Override
    public boolean isConceptInConfiguration(String configurationId, String conceptUri) throws TeamRepositoryException {
        return getCacheService().isConceptInConfiguration(configurationId, conceptUri);
    }

    @Override
    public String getVersionInConfiguration(String configurationId, String conceptUri) throws TeamRepositoryException {
        // Returns whatever the cache gives for this concept, passed through unchanged.
        return getCacheService().getVersionInConfiguration(configurationId, conceptUri);
    }

    @Override
    public Map<String, IVersionInfo> getVersionsInConfiguration(String configurationId, Collection<String> conceptUris) throws TeamRepositoryException {
        return null;
    }
    
    @Override
    public Collection<String> getDependencies(String configurationId) throws TeamRepositoryException {
        // Dependencies, explicit concepts, parent and the full configuration list all come
        // straight from the cache's own methods.
        return getCacheService().getDependencies(configurationId);
    }
    
    @Override
    public Collection<String> getExplicitConceptsInConfiguration(String configurationId) throws TeamRepositoryException {
        return getCacheService().getExplicitConceptsInConfiguration(configurationId);
    }

    @Override
    public String getParent(String configurationId) throws TeamRepositoryException {
        return getCacheService().getParent(configurationId);
    }

    @Override
    public Collection<String> getAllConfigurations() throws TeamRepositoryException {
        return getCacheService().getAllConfigurations();
    }
    
    @Override
	public Map<String, IVersionInfo> getNewMappingsSince(String configurationId, long sinceTimestamp) throws TeamRepositoryException {
		return null;
	}

    @Override
    public void updateConfiguration(String configurationId, String updateTitle, Map<String, IVersionInfo> addedVersions, Collection<String> removedConcepts)
    throws TeamRepositoryException {
        
    }

    ///////////////////////// HELPER METHODS ////////////////////////////
    private IVVCConfigurationCacheService getCacheService() {
        // Looked up on every call rather than kept in a field.
        return getService(IVVCConfigurationCacheService.class);
    }

	@Override
	public String createConfiguration(String parentId, String title, String description, String type) throws TeamRepositoryException {
		// Checking for null first keeps type.equals from failing, and an unknown type also yields
		// null. Example: type CONFIG_TYPE_SNAPSHOT with parentId p calls createBaseline(p, title,
		// description), which creates a snapshot under p in the cache. Each create method here
		// returns null, so every branch does too.
		if(type == null) {
			return null;
		} else if(type.equals(IVVCConfigurationCacheService.CONFIG_TYPE_WORKSPACE)) {
			return createStreamFromBaseline(parentId, title, description);
		} else if(type.equals(IVVCConfigurationCacheService.CONFIG_TYPE_SNAPSHOT)) {
			return createBaseline(parentId, title, description);
		} else if(type.equals(IVVCConfigurationCacheService.CONFIG_TYPE_CHANGE_SET)) {
			return createChangeSet(parentId, title, description);
		} else {
			return null;
		}
	}


}
