/*
 * Implements the configuration management delegator interface on top of the configuration cache
 * service, which it looks up on every call through getService. The create methods all funnel into
 * the cache service's createConfiguration, each passing its name, its parent argument and a fixed
 * configuration type. The generic createConfiguration picks one of them by type string. Read
 * methods for membership, dependencies, parents and concept lists forward their arguments
 * unchanged and return the cache service's answer. Component creation and version history throw
 * UnsupportedOperationException, two other lookups return null and updateConfiguration does
 * nothing, none of them touching the cache.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService;
import com.ibm.team.repository.service.vvc.IVersionInfo;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class CacheManagementServiceDelegatorService extends AbstractService implements IConfigurationManagementDelegator {

	public String createComponent(String name, String description) throws TeamRepositoryException {
		throw new UnsupportedOperationException("createComponent not supported by VVCConfigurationCacheService");
	}

	/**
	 * Creates a snapshot-type configuration named name under parentConfiguration; description is
	 * not passed on, and the caller gets null rather than an identifier.
	 */
	public String createBaseline(String parentConfiguration, String name, String description) throws TeamRepositoryException {
		getCacheService().createConfiguration(name, parentConfiguration, IVVCConfigurationCacheService.CONFIG_TYPE_SNAPSHOT);
		return null;
	}

	/**
	 * parentComponent is not used: this delegates to createStreamFromBaseline with a null parent,
	 * so the result is a workspace-type configuration with no parent baseline.
	 */
	public String createRootStream(String parentComponent, String name, String description) throws TeamRepositoryException {
		createStreamFromBaseline(null, name, description);
		return null;
	}

	public String createStreamFromBaseline(String parentBaseline, String name, String description)
			throws TeamRepositoryException {
		getCacheService().createConfiguration(name, parentBaseline, IVVCConfigurationCacheService.CONFIG_TYPE_WORKSPACE);
		return null;
	}

	/**
	 * Same pattern as the other create methods, with parentStream as the parent and the change set
	 * type.
	 */
	public String createChangeSet(String parentStream, String name, String description)
			throws TeamRepositoryException {
		getCacheService().createConfiguration(name, parentStream, IVVCConfigurationCacheService.CONFIG_TYPE_CHANGE_SET);
		return null;
	}

	public void archiveConfiguration(String configuration) throws TeamRepositoryException {
		getCacheService().archiveConfiguration(configuration);
	}

	public void unArchiveConfiguration(String configuration) throws TeamRepositoryException {
		getCacheService().unArchiveConfiguration(configuration);
	}

	public Set<IVersionInfo> getVersionHistoryInConfiguration(String configuration, String conceptURI) throws TeamRepositoryException {
		throw new UnsupportedOperationException("Version History unsupported in VVCConfigurationCacheService");
	}

	public boolean isVersionInConfiguration(String configuration, String conceptURI, String versionID)
			throws TeamRepositoryException {
		return getCacheService().isVersionInConfiguration(configuration, conceptURI, versionID);
	}

	public boolean isVersionExplicitInConfiguration(String configuration, String conceptURI, String versionID)
			throws TeamRepositoryException {
		return getCacheService().isVersionExplicitInConfiguration(configuration, conceptURI, versionID);

	}

	public boolean isConceptInConfiguration(String configuration, String conceptURI) throws TeamRepositoryException {
		return getCacheService().isConceptInConfiguration(configuration, conceptURI);
	}

	public String getVersionInConfiguration(String configuration, String conceptURI) throws TeamRepositoryException {
		return getCacheService().getVersionInConfiguration(configuration, conceptURI);
	}

	/**
	 * Returns null for every input without consulting the cache service.
	 */
	public Map<String, IVersionInfo> getVersionsInConfiguration(String configuration, Collection<String> conceptURIs)
			throws TeamRepositoryException {
		return null;
	}

	public Collection<String> getDependencies(String configuration) throws TeamRepositoryException {
		return getCacheService().getDependencies(configuration);
	}

	public Collection<String> getExplicitConceptsInConfiguration(String configuration) throws TeamRepositoryException {
		return getCacheService().getExplicitConceptsInConfiguration(configuration);
	}

	public String getParent(String configuration) throws TeamRepositoryException {
		return getCacheService().getParent(configuration);
	}

	public Collection<String> getAllConfigurations() throws TeamRepositoryException {
		return getCacheService().getAllConfigurations();
	}

	public Map<String, IVersionInfo> getNewMappingsSince(String configuration, long startposition)
			throws TeamRepositoryException {
		return null;

	}

	public void updateConfiguration(String configuration, String updateName, Map<String, IVersionInfo> newVersions,
			Collection<String> removedConcepts) throws TeamRepositoryException {

	}

	/**
	 * Fetches the cache service through AbstractService.getService on each call instead of holding
	 * it in a field.
	 */
	private IVVCConfigurationCacheService getCacheService() {
		return getService(IVVCConfigurationCacheService.class);
	}

	/**
	 * Dispatches on type, with configurationID becoming the parent of the new configuration and
	 * title its name. For example, type CONFIG_TYPE_SNAPSHOT with id P and title T goes through
	 * createBaseline and ends in createConfiguration(T, P, CONFIG_TYPE_SNAPSHOT) on the cache
	 * service.
	 */
	public String createConfiguration(String configurationID, String title, String description, String type)
			throws TeamRepositoryException {

		// Checked first so the equals calls below cannot throw NullPointerException on a missing
		// type.
		if (type == null)
			return null;

		if (type.equals(IVVCConfigurationCacheService.CONFIG_TYPE_WORKSPACE))
			return createStreamFromBaseline(configurationID, title, description);

		if (type.equals(IVVCConfigurationCacheService.CONFIG_TYPE_SNAPSHOT))
			return createBaseline(configurationID, title, description);

		if (type.equals(IVVCConfigurationCacheService.CONFIG_TYPE_CHANGE_SET))
			return createChangeSet(configurationID, title, description);

		// Any type other than the three known constants creates nothing and returns null.
		return null;
	}

}
