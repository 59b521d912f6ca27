package com.ibm.rdm.fronting.server.services.vvc;

import com.google.common.base.Optional;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.IService;
import com.ibm.rdm.fronting.server.core.vvc.ConfigurationParams;
import com.ibm.rdm.fronting.server.exception.NotFoundException;
import com.ibm.team.repository.service.vvc.IConfigurationDetails;
import com.ibm.team.repository.service.vvc.IVersionHistoryEntry;
import com.ibm.team.repository.service.vvc.IVersionInfo;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Service contract typed on QueryScopeParameters through IService. Several methods below take that
 * same type, while others take bare configuration id strings.
 */
public interface IConfigurationCacheService extends IService<QueryScopeParameters> {

	/**
	 * An interface constant, so it is implicitly static and final. Its value is the same text as
	 * its name.
	 */
	public static final String JfsQueryScopeConfiguration = "JfsQueryScopeConfiguration";
	
	void update(QueryScopeParameters params);

	void updateVersionMappings(QueryScopeParameters queryScope,
			boolean isOutbound);

	String create(ConfigurationParams params);

	String[] getQueryScopesForConfiguration(String configID);

	String getVersion(CoreParams coreParams);

	Map<String, String> getVersions(QueryScopeParameters params, boolean isOutbound);

	boolean versionExistsInChangeSet(QueryScopeParameters coreParams);

	boolean getIsMutable(String configID);

	/**
	 * This is the only method here that declares NotFoundException. A failed lookup is reported by
	 * that exception rather than by a false result.
	 */
	boolean getIsChangeSet(String configurationID) throws NotFoundException;

	List<String> getAllChangeSets(String configurationID, boolean baselinesOnly);

	boolean exists(String configID);

	boolean isConceptInGlobalConfiguration(
			QueryScopeParameters queryScopeParameters);
	
	boolean isConceptInConfiguration(QueryScopeParameters queryScope);

	boolean isConfigurationArchived(String config);

	boolean isLocalConfiguration(String ownerConfig);

	String getParentConfiguration(String owner);

	/**
	 * Returns a unique baseline name within a PA.
	 * 
	 * @param pa
	 * @param label
	 */
	String createUniqueBaselineName(String pa, String label);

	/**
	 * Returns a unique stream name within a PA.
	 * 
	 * @param pa
	 * @param label
	 */
	String createUniqueStreamName(String pa, String label);

	String getConfigurationTitle(String oc);

	/**
	 * 
	 * @param configuration
	 * @return the stream to which a workspace should flow, or the configuration passed in.
	 */
	String getWorkspaceFlowTarget(String configuration);
	
	/**
	 * @param context
	 * @return the project area / singular component [repository-addressed (includes DM)] id
	 */
	String findProjectForConfiguration(String context);



	Collection<String> getAllConfigurations();

	String getFirstComponentForProject_assumesOneToOne(String pa);

	/**
	 * @param pa
	 * @return singular component [repository-addressed (includes DM)] id
	 */
	Collection<String> getComponentsForProject(String pa);

	void registerParticipant();

	/**
	 * The three flags are positional booleans. The compiler will not catch two of them swapped at
	 * a call site, so argument order must match this declaration.
	 */
	Collection<String> findConfigurationsForProject(String pa,
			boolean excludeOriginal, boolean baselinesOnly,
			boolean modifiableOnly);

	String getAssociatedContext(String id);

	Collection<String> getDependencies(String id);

	void archiveConfiguration(String archiveMe);

	Collection<String> getChildren(String id);

	boolean isVersionInConfiguration(QueryScopeParameters p);

	boolean getIsBaseline(String configurationID);
	
	boolean getIsStream(String configurationID);

	Map<String, IConfigurationDetails> getConfigurationDetails(
			Collection<String> associatedConfigurations);

	List<IVersionHistoryEntry> getVersionHistoryInConfiguration(String config, String app);

	/**
	 * @param insideConfig
	 * @return singular component [repository-addressed (includes DM)] id
	 */
	String getComponent(String insideConfig);

	void commitChangeset(String configID);

	/**
	 * The return type is Guava's Optional, not java.util.Optional. A missing result is
	 * Optional.absent(), which callers test with isPresent() before get().
	 */
	Optional<ChangeSetDetails> getChangeSetDetails(String configurationID);
	
	/**
	 * Bulk version of getVersion(CoreParams)
	 * 
	 * @param configurationId
	 * @param resourceIds
	 * @return "uri->version" map entries
	 */
	Map<String, IVersionInfo> getVersionsForConcepts(String configurationId, Collection<String> resourceIds);
}
