/*
 * Answers read-only questions about configurations, the concept-to-version mappings they hold,
 * version histories and change sets. It draws mostly on the LocalConfigMgmtCacheManager and falls
 * back to repository queries and item fetches for bulk or uncached data. Public methods validate
 * their arguments, delegate to the cache manager or to a few private helpers, and turn model items
 * into ids, strings or info objects. Contributor lookups are batched: handles are gathered first,
 * fetched in one call by buildContributorMap, and the resulting map is shared with
 * getChangeSetInfo. Every public method takes a value from startCounter before its work and
 * reports it under its own name in a finally block, so calls that fail, argument checks included,
 * are reported too, and methods that delegate to another public method report both names.
 */
package com.ibm.team.repository.service.vvc.sdk.internal;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IItemCleanupService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.vvc.ConceptToVersionInfoCache;
import com.ibm.team.repository.service.internal.vvc.IInternalVVCConfigurationCacheService;
import com.ibm.team.repository.service.internal.vvc.ItemHandleSet;
import com.ibm.team.repository.service.internal.vvc.LocalConfigMgmtCacheManager;
import com.ibm.team.repository.service.internal.vvc.LocalConfigMgmtCommonUtil;
import com.ibm.team.repository.service.internal.vvc.VersionInfoInternal;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Component;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Version;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VersionHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseConfigurationQueryModel;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.vvc.ChangeSetInfo;
import com.ibm.team.repository.service.vvc.ILocalConfigurationManagementService;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService;
import com.ibm.team.repository.service.vvc.IVersionHistoryEntry;
import com.ibm.team.repository.service.vvc.IVersionInfo;
import com.ibm.team.repository.service.vvc.IVersionInfo2;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.EClass;

@Service(requiredServices = {ICounterService.class,
        IInternalVVCConfigurationCacheService.class,
        IVVCConfigurationCacheService.class, IRepositoryItemService.class,
        IServerQueryService.class, ITransactionService.class,
        IInternalTransactionService.class, IContributorService.class,
        IServerDescriptionService.class, IItemCleanupService.class,
        IJPIMappingService.class})
public class FoundationVVCConfigurationManager 
	extends AbstractService
	implements IInternalConfigurationManagementService, ILocalConfigurationManagementService {

	// Resolved once by name and namespace, so the history walk can build a Version handle straight
	// from a cached item id without fetching an item first.
	private static final EClass VERSION_ECLASS = ItemUtil.getEClass("Version", "com.ibm.team.vvc");
	
	/**
	 * Cache manager - manages local caches of configurations, components, versions and changeSets.
	 */
	private LocalConfigMgmtCacheManager cacheManager;
	
	// Walks the version chain backwards from the configuration's current version of the concept,
	// fetching one Version per step through getPreviousVersion until a version has none, so the
	// returned list runs from the current version to the oldest. Creator, change set creator and
	// modifier handles are collected along the way so that all contributors are fetched in one
	// batch afterwards. Returns an empty list when the concept has no current version or that
	// version has no item id.
	@Override
	public List<IVersionHistoryEntry> getVersionHistoryInConfiguration(
			String configurationId, String conceptUri)
			throws TeamRepositoryException {
		
		long start = startCounter();
		try {
			
			VersionInfoInternal internalVersion = cacheManager.getCurrentVersionForConcept(configurationId, conceptUri);

			if (internalVersion != null && internalVersion.itemId != null) {
				List<Version> versions = new ArrayList<Version>();
				Map<UUID, ChangeSet> changeSets = new HashMap<UUID, ChangeSet>();
				// A set rather than a list, so a handle seen on many versions is added once, as
				// the set's own equality decides, before the single batch fetch.
				Set<IContributorHandle> contributorHandles = new ItemHandleSet<IContributorHandle>();
				
				// get the current version item handle
				VersionHandle versionHandle = (VersionHandle) ItemUtil.createItemHandle(VERSION_ECLASS, internalVersion.itemId, null);
				// Example: current version v3 points to v2, v2 points to v1, and v1 has no
				// previous version; this makes three fetches, versions ends up as [v3, v2, v1],
				// and the loop stops when v1 yields a null handle.
				do {
					// fetch the next Version item
					Version version = (Version) getRepositoryItemService().fetchItem(versionHandle, IRepositoryItemService.COMPLETE);
					versions.add(version);
					
					if (version.getCreator() != null) {
						contributorHandles.add(version.getCreator());
					}
					
					// Change sets come from the cache, not the repository; a version whose change
					// set is not cached gets no entry in changeSets.
					ChangeSet changeSet = cacheManager.getChangeSetFromCache(version.getChangeSet());						
					if (changeSet != null) {
						// Keyed by version item id, so the second pass can pair each version with
						// its change set without another lookup.
						changeSets.put(version.getItemId(), changeSet);
						
						if (changeSet.getCreator() != null) {
							contributorHandles.add(changeSet.getCreator());
						}
						
						if (changeSet.getModifiedBy() != null) {
							contributorHandles.add(changeSet.getModifiedBy());
						}
					}
					
					versionHandle = version.getPreviousVersion();
				} while (versionHandle != null);
				
				// One batch fetch covers every contributor seen during the walk.
				Map<UUID, IContributor> contributors = buildContributorMap(contributorHandles);
				List<IVersionHistoryEntry> versionHistory = new ArrayList<IVersionHistoryEntry>(versions.size());
				// The second pass keeps the newest-first order of the walk; a creator whose
				// contributor is absent from the map leaves userId null.
				for (Version version : versions) {
					String userId = null;
					if (version.getCreator() != null) {
						IContributor contributor = contributors.get(version.getCreator().getItemId());
						if (contributor != null) {
							userId = contributor.getUserId();
						}
					}
					
					ChangeSetInfo changeSetInfo = null;
					// Versions without a change set handle get a null ChangeSetInfo in their
					// entry.
					if (version.getChangeSet() != null) {
						ChangeSet changeSet = changeSets.get(version.getItemId());
						changeSetInfo = getChangeSetInfo(changeSet, contributors);
					}
					IVersionHistoryEntry versionEntry = new VersionHistoryEntry(version.getVersion(),
							userId, version.getCreationTime(), changeSetInfo);
					versionHistory.add(versionEntry);
				}
					
				return versionHistory;
			}
			return Collections.emptyList();
			
		} finally {
			updateExternalCounter("getVersionHistoryInConfiguration", start);
		}
	}
	
	// Fetches all handles in one call and indexes the contributors by item id, the key that
	// getChangeSetInfo and the history walk use for their lookups.
	private Map<UUID, IContributor> buildContributorMap(Set<IContributorHandle> contributorHandles) throws TeamRepositoryException {
		IItem[] contributorItems = LocalConfigMgmtCommonUtil.fetchItems(getRepositoryItemService(),
				contributorHandles.toArray(new IContributorHandle[contributorHandles.size()]),
				IRepositoryItemService.COMPLETE);
		
		Map<UUID, IContributor> contributors = new HashMap<UUID, IContributor>(contributorItems.length);
		for (IItem contributorItem : contributorItems) {
			IContributor contributor = (IContributor) contributorItem;
			contributors.put(contributor.getItemId(), contributor);
		}
		return contributors;
	}
	
	// Gathers creator and modifier handles of every change set first, fetches them in one batch,
	// then builds one ChangeSetInfo per change set keyed by its id; two change sets with the same
	// id leave only the later one in the map. Reported through the internal counter, unlike the
	// other public methods here.
	@Override
	public Map<String, ChangeSetInfo> getChangeSetInfosFromChangeSets(
			Collection<ChangeSet> changeSets)
			throws TeamRepositoryException {
		
		long start = startCounter();
		try {
			Set<IContributorHandle> contributorHandles = new ItemHandleSet<IContributorHandle>();
			for (ChangeSet changeSet : changeSets) {
				if (changeSet.getCreator() != null) {
					contributorHandles.add(changeSet.getCreator());
				}
				if (changeSet.getModifiedBy() != null) {
					contributorHandles.add(changeSet.getModifiedBy());
				}
			}
			
			Map<UUID, IContributor> contributors = buildContributorMap(contributorHandles);
			
			Map<String, ChangeSetInfo> infos = new HashMap<String, ChangeSetInfo>(changeSets.size());
			for (ChangeSet changeSet : changeSets) {
				infos.put(changeSet.getId(), getChangeSetInfo(changeSet, contributors));
			}
			
			return infos;
		} finally {
			updateInternalCounter("getChangeSetInfosFromChangeSets", start);
		}
	}
	
	// Resolves creator and modifier from the prefetched map, so a contributor absent from it
	// becomes null rather than causing a fetch. The parent stream and its component come from the
	// cache; when the stream is not cached both ids stay null, and the component is looked up only
	// once a stream is found.
	private ChangeSetInfo getChangeSetInfo(ChangeSet changeSet, Map<UUID, IContributor> contributors) throws TeamRepositoryException {
		IContributor creator = null;
		IContributor modifiedBy = null;

		if (changeSet.getCreator() != null) {
			creator = contributors.get(changeSet.getCreator().getItemId());
		}
		
		if (changeSet.getModifiedBy() != null) {
			modifiedBy = contributors.get(changeSet.getModifiedBy().getItemId());
		}
		
		// determine the id of the parent configuration
		String parentStreamId = null;
		String componentId = null;
		Configuration parentStream = cacheManager.getConfigurationFromCache(changeSet.getParentStream());
		if (parentStream != null) {
			parentStreamId = parentStream.getId();
		
			Component component = cacheManager.getComponentFromCache(parentStream.getComponent());
			if (component != null) {
				componentId = component.getId();
			}
		}

		return new ChangeSetInfo(changeSet, creator, modifiedBy, parentStreamId, componentId);
	}
	
	// Resolves the concept through the multi-concept resolver with a one-element list, then
	// compares the resolved version string with versionUri by exact equals; false when the concept
	// resolves to nothing.
	@Override
	public boolean isVersionInConfiguration(String configurationId,
			String conceptUri, String versionUri)
			throws TeamRepositoryException {
		
		long start = startCounter();
		try {
			
			if (configurationId == null) {
				throw new IllegalArgumentException(
						"configurationId must not be null"); //$NON-NLS-1$
			}

			if (versionUri == null) {
				throw new IllegalArgumentException(
						"versionUri must not be null"); //$NON-NLS-1$
			}

			if (conceptUri == null) {
				throw new IllegalArgumentException(
						"conceptUri must not be null"); //$NON-NLS-1$
			}

			// Build the single entry list of concepts to call 
			// the multiple concept resolver

			ArrayList<String> conceptList = new ArrayList<String>(1);
			conceptList.add(conceptUri);

			// Same flag values as isConceptInConfiguration and getVersionsInConfiguration pass, so
			// these methods resolve a concept the same way.
			Map<String, VersionInfoInternal> versions = cacheManager
					.getInternalCurrentVersionsForConcepts(configurationId, conceptList,
							true,
							true,
							false);

			VersionInfoInternal versionStorage = versions.get(conceptUri);

			return (versionStorage != null && versionStorage.version
					.equals(versionUri));
			
		} finally {
			updateExternalCounter("isVersionInConfiguration", start);
		}
	}
	
	// Unlike isVersionInConfiguration, skips the resolver and looks only in the concept-to-version
	// cache built for this configuration, so it answers whether the mapping is recorded on the
	// configuration itself. An unknown configuration raises TeamRepositoryException; a missing
	// cache or an unmapped concept gives false.
	@Override
	public boolean isVersionExplicitInConfiguration(String configurationId,
			String conceptUri, String versionUri)
			throws TeamRepositoryException {
		long start = startCounter();
		try {
			if (configurationId == null) {
				throw new IllegalArgumentException(
						"configurationId must not be null"); //$NON-NLS-1$
			}

			if (versionUri == null) {
				throw new IllegalArgumentException(
						"versionUri must not be null"); //$NON-NLS-1$
			}

			if (conceptUri == null) {
				throw new IllegalArgumentException(
						"conceptUri must not be null"); //$NON-NLS-1$
			}
			
			Configuration configuration = cacheManager.getConfigurationFromCache(configurationId);
			if (configuration == null) {
				throw new TeamRepositoryException(
						"Configuration not found in repository: " + configurationId);
			}
			
			// get the concept mapping info for the current configuration
			ConceptToVersionInfoCache result = cacheManager.getConceptToVersionCache(configuration);
			
			VersionInfoInternal versionStorage = result != null ? result.get(conceptUri) : null;
			boolean status = (versionStorage != null
						&& versionStorage.version
								.equals(versionUri));

			return status;
			
		} finally {
			updateExternalCounter("isVersionExplicitInConfiguration", start);
		}
	}
	

	// True when the resolver returns any entry for the concept, whatever its version.
	@Override
	public boolean isConceptInConfiguration(String configurationId,
			String conceptUri) throws TeamRepositoryException {
		long start = startCounter();
		try {

			if (configurationId == null) {
				throw new IllegalArgumentException(
						"configurationId must not be null"); //$NON-NLS-1$
			}
			
			if (conceptUri == null) {
				throw new IllegalArgumentException(
						"conceptUri must not be null"); //$NON-NLS-1$
			}
	
			// Build the single entry list of concepts to call 
			// the multiple concept resolver
			
			ArrayList<String> conceptList = new ArrayList<String>(1);
			conceptList.add(conceptUri);
	
			Map<String,VersionInfoInternal> result = 
				cacheManager.getInternalCurrentVersionsForConcepts(configurationId, conceptList, 
						true,
						true,
						false);
			
			VersionInfoInternal versionStorage = result.get(conceptUri);
			
			return (versionStorage != null);
		} finally {
			updateExternalCounter("isConceptInConfiguration", start);
		}
	}
	
	// Delegates to getVersionsInConfiguration with a one-element list and returns the version
	// string of that entry, or null when the concept does not resolve. Null arguments are rejected
	// here with IllegalArgumentException before the delegate runs, whose own checks would throw
	// TeamRepositoryException instead.
	@Override 
	public String getVersionInConfiguration(String configurationId,
			String conceptUri) throws TeamRepositoryException { 
		
		long start = startCounter();
		try {
		
			if (configurationId == null) {
				throw new IllegalArgumentException(
						"configurationId must not be null"); //$NON-NLS-1$
			}
			
			if (conceptUri == null) {
				throw new IllegalArgumentException(
						"conceptUri must not be null"); //$NON-NLS-1$
			}
	
			// Build the single entry list of concepts to call 
			// the multiple concept resolver
			
			ArrayList<String> conceptList = new ArrayList<String>(1);
			conceptList.add(conceptUri);
	
			Map<String,IVersionInfo> result = 
				getVersionsInConfiguration(configurationId, conceptList);
			
			String versionURL = null;
			
			IVersionInfo versionStorage = result.get(conceptUri);
			
			if (versionStorage != null)
				versionURL = versionStorage.getVersion();
			
			return versionURL;
		} finally {
			updateExternalCounter("getVersionInConfiguration", start);
		}
	}

	// Thin wrapper over the cache manager's external form of the resolver; a null id or a null or
	// empty concept collection is rejected with TeamRepositoryException rather than the
	// IllegalArgumentException used by the single-concept methods.
	@Override
	public Map<String,IVersionInfo> getVersionsInConfiguration(String configurationId,
				Collection<String> conceptUris) 
	throws TeamRepositoryException {
		long start = startCounter();
		try {
			if (configurationId == null) {
				throw new TeamRepositoryException(
						"Configuration must not be null"); //$NON-NLS-1$
			}
	
			if ((conceptUris == null) || (conceptUris.size() <= 0)) {
				throw new TeamRepositoryException(
						"Concept list must not be null or empty"); //$NON-NLS-1$
			}
	
			return cacheManager.getExternalCurrentVersionsForConcepts(configurationId,
					conceptUris, 
					true,
					true,
					false);
		} finally {
			updateExternalCounter("getVersionsInConfiguration", start);
		}
	}

	// Collects the configuration's dependents from the cache manager, one level or the whole
	// hierarchy depending on recursive, and maps each to its id by a second cache lookup. An
	// unknown configuration raises ItemNotFoundException.
	@Override
	public Collection<String> getConfigurationDependencies(
			String configurationId, boolean recursive)
	throws TeamRepositoryException {
		long start = startCounter();
		try {
			
			if (configurationId == null) {
				throw new IllegalArgumentException(
						"configurationId must not be null"); //$NON-NLS-1$
			}
	
			Configuration configuration = cacheManager.getConfigurationFromCache(configurationId);
			if (configuration == null) {
				throw new ItemNotFoundException("Configuration not found in repository: " + configurationId);
			}
			
			// traverse the configuration hierarchy for dependents
			Collection<Configuration> dependencies = cacheManager.getDependents(configuration, recursive);
			
			// build output collection
			List<String> dependencyIds = new ArrayList<String>(dependencies.size());
			// The Configuration items returned by getDependents serve as handles for the cache
			// lookup that yields each id.
			for (ConfigurationHandle dependencyHandle : dependencies) {
				dependencyIds.add(cacheManager.getConfigurationFromCache(dependencyHandle).getId());
			}
			
			return dependencyIds;
		} finally {
			updateExternalCounter("getConfigurationDependencies", start);
		}
	}
	
	// Always recursive; because it calls another public method, one call reports both counter
	// names.
	@Override
	public Collection<String> getDependencies(String configurationId)
			throws TeamRepositoryException {
		long start = startCounter();
		try {
			return getConfigurationDependencies(configurationId, true);
		} finally {
			updateExternalCounter("getDependencies", start);
		}
	}

	// Reads the archived flag of the cached configuration; an unknown configuration raises
	// ItemNotFoundException rather than returning false.
	@Override
	public boolean isConfigurationArchived(String configurationId) throws TeamRepositoryException {
		long start = startCounter();
		try {
			if (configurationId == null) {
				throw new IllegalArgumentException("configurationId must not be null"); //$NON-NLS-1$
			}
			
			Configuration configuration = cacheManager.getConfigurationFromCache(configurationId);
			if (configuration == null) {
				throw new ItemNotFoundException("Configuration not found in repository: " + configurationId);
			}
			
			return configuration.isArchived();
		} finally {
			updateExternalCounter("isConfigurationArchived", start);
		}
	}
	
	// Returns the literal of the configuration's type value. An unknown configuration raises plain
	// TeamRepositoryException, not the ItemNotFoundException used by isConfigurationArchived.
	@Override
	public String getConfigurationType(String configurationId)
			throws TeamRepositoryException {
		long start = startCounter();
		try {
			
			if (configurationId == null) {
				throw new IllegalArgumentException("configurationId must not be null"); //$NON-NLS-1$
			}
			
			Configuration configuration = cacheManager.getConfigurationFromCache(configurationId);
			if (configuration == null) {
				throw new TeamRepositoryException("Configuration not found in repository: " + configurationId);
			}
			
			String result = configuration.getType().getLiteral();
	
			return result;
			
		} finally {
			updateExternalCounter("getConfigurationType", start);
		}
	}

	// Only for configurations that are neither archived nor baseline; both are rejected. The
	// concepts come from getActiveConceptsAndVersions run against the server query service rather
	// than from the cache manager, and only the map keys are returned, in the map's iteration
	// order.
	@Override
	public Collection<String> getExplicitConceptsInConfiguration(
			String configurationId) throws TeamRepositoryException {
		long start = startCounter();
		try {
			if (configurationId == null) {
				throw new IllegalArgumentException("configurationId must not be null"); //$NON-NLS-1$
			}
	
			Configuration configuration = cacheManager.getConfigurationFromCache(configurationId);
			if (configuration == null) {
				throw new ItemNotFoundException("Configuration not found in repository: " + configurationId);
			}
			
			if (configuration.isArchived() || configuration.isBaseline()) {
				throw new TeamRepositoryException("Invalid Configuration type: Configuration cannot be a baseline or archived");
			}
			
			Map<String,VersionInfoInternal> result =
				ConceptToVersionInfoCache.getActiveConceptsAndVersions(getServerQueryService(),
						configuration);
			
			// A capacity of 1 is only a starting size; the list grows to match the map.
			ArrayList<String> concepts = new ArrayList<String>(1);
			for (Map.Entry<String, VersionInfoInternal> entry : result.entrySet()) {
				concepts.add(entry.getKey());
			}
			
			return concepts;
		} finally {
			updateExternalCounter("getExplicitConceptsInConfiguration", start);
		}
	}

	// Unlike the other lookups, an unknown configuration is not an error: the result stays null,
	// as it does when the parent taken from getFullParent is not in the cache.
	@Override
	public String getParent(String configurationId)
			throws TeamRepositoryException {
		long start = startCounter();
		try {
			String result = null;
			if (configurationId == null) {
				throw new IllegalArgumentException(
						"configurationId must not be null"); //$NON-NLS-1$
			}
						
	        //get the child configuration from its ID
	        Configuration configuration = cacheManager.getConfigurationFromCache(configurationId);	
	        // get the parent configuration from the child configuration
	        if (configuration != null) {
	            Configuration parent = cacheManager.getConfigurationFromCache(configuration.getFullParent());
	            result = parent != null ? parent.getId() : null;
	        }
	   
	        return result;
		} finally {
			updateExternalCounter("getParent", start);
		}
	}

	// Queries configurations of the given component, optionally narrowed by type, then fetches
	// them in batches and returns their ids. When no flag is set, no query runs and an empty set
	// comes back.
	@Override
	public Collection<String> getAllConfigurationsForComponent(String componentId, boolean includeStreams, boolean includeBaselines, boolean includeChangeSets) throws TeamRepositoryException {
		long start = startCounter();
		try {
			if (componentId == null) {
				throw new TeamRepositoryException("ComponentId must not be null");  //$NON-NLS-1$
			}
			// if all are false, then nothing to do
			if (! (includeStreams || includeBaselines || includeChangeSets )) {
				return Collections.emptySet();
			}
			
			Component component = cacheManager.getComponentFromCache(componentId);
			
			// LinkedHashSet keeps ids unique and in the order the query returns them.
			Collection<String> configIds = new LinkedHashSet<String>(100);
			
			BaseConfigurationQueryModel.ConfigurationQueryModel model = BaseConfigurationQueryModel.ConfigurationQueryModel.ROOT;
			IItemQuery query = IItemQuery.FACTORY.newInstance(model);
			// The handle argument is bound to the cached component passed in the argument array
			// when the query runs.
			IPredicate filter = model.component()._eq(query.newItemHandleArg());
			// With all three flags set, the component filter is used alone; otherwise the chosen
			// types are joined with OR and added to it with AND. Example: streams and change sets
			// only gives component = c AND (type = 0 OR (type = 2 OR type = 3)).
			if (! (includeStreams && includeBaselines && includeChangeSets)) {
				// type values: 0 stream, 1 baseline, 2 and 3 change sets
				IPredicate tmp = null;
				if (includeStreams) {
					tmp = model.type()._eq(0);
				}
				if (includeBaselines) {
					IPredicate b = model.type()._eq(1);
					if (tmp == null) {
						tmp = b;
					} else {
						tmp = tmp._or(b);
					}
				}
				if (includeChangeSets) {
					IPredicate cs = model.type()._eq(2)._or(model.type()._eq(3));
					if (tmp == null) {
						tmp = cs;
					} else {
						tmp = tmp._or(cs);
					}
				}
				filter = filter._and(tmp);			
			}
			query.filter(filter);
		
			// Asks the query to return each configuration once.
			query.distinct();
	
			IItemQueryResult queryResult = getServerQueryService().queryItems(query, new Object[] {component});

			try{
				while(queryResult.hasNext()){
					// Reads up to 2048 handles per round and fetches their items in one call, so
					// each round loads at most 2048 configurations.
					IItemHandle[] configurationHandles = queryResult.nextHandles(2048);
					IItem[] allConfigurations = getRepositoryItemService().fetchItems(configurationHandles, IRepositoryItemService.COMPLETE);
					for (IItem configurationItem : allConfigurations) {
						Configuration configuration = (Configuration) configurationItem;
						// Null entries in the fetch result are skipped rather than cast and read.
						if (configuration != null) {
							configIds.add(configuration.getId());
						}
					}
				}
				return configIds;
			} finally{
				// Closed in finally so the query result is released on both return and exception.
				queryResult.close();
			}
			
		} finally {
			updateExternalCounter("getAllConfigurationsForComponent", start);
		}
	}
	
	// Same batched fetch as getAllConfigurationsForComponent, but over an unfiltered query with no
	// arguments, returning the ids of the configurations the query yields, each once.
	@Override
	public Collection<String> getAllConfigurations()
			throws TeamRepositoryException {
		long start = startCounter();
		try {
			Collection<String> configIds = new LinkedHashSet<String>(1000);
			IItemQueryResult queryResult = getServerQueryService().queryItems(getItemQueryAllConfigurations(), new Object[] {});

			try{
				while(queryResult.hasNext()){
					IItemHandle[] configurationHandles = queryResult.nextHandles(2048);
					IItem[] allConfigurations = getRepositoryItemService().fetchItems(configurationHandles, IRepositoryItemService.COMPLETE);
					for (IItem configurationItem : allConfigurations) {
						Configuration configuration = (Configuration) configurationItem;
						if (configuration != null) {
							configIds.add(configuration.getId());
						}
					}
				}
				return configIds;
			} finally{
				queryResult.close();
			}
		} finally {
			updateExternalCounter("getAllConfigurations", start);
		}
	}
	
	// Builds a query on the configuration model root with no filter; it has no parameters, which
	// is why the caller passes an empty argument array.
	private IItemQuery getItemQueryAllConfigurations(){
		BaseConfigurationQueryModel.ConfigurationQueryModel model = BaseConfigurationQueryModel.ConfigurationQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		return query;
		
	}

	// Rejects a null id, an unknown configuration and an immutable one, then hands the rest to
	// queryForRecentVersions with the timestamp unchanged.
	@Override
	public Map<String, IVersionInfo2> getNewMappingsSince(
			String configurationId, long sinceTimestamp)
			throws TeamRepositoryException {
		long start = startCounter();
		try {
			if (configurationId == null)
				throw new TeamRepositoryException("configurationId must not be null");  //$NON-NLS-1$

			// get the configuration
			Configuration configuration = cacheManager.getConfigurationFromCache(configurationId);
			if (configuration == null) {
				throw new TeamRepositoryException("Configuration not found in repository: " + configurationId);
			}
			
			// an immutable configuration has no new mappings
			if (isImmutable(configuration)) {
				throw new TeamRepositoryException("This configuration is immutable and will not have new mappings: " + configurationId);
			}
			
			return queryForRecentVersions(configuration, sinceTimestamp);
		} finally {
			updateExternalCounter("getNewMappingsSince", start);
		}
	}

	// Existence means presence in the cache manager's lookup; configId is passed on without a null
	// check, so a null id gets whatever getConfigurationFromCache does with it.
	@Override
	public boolean doesConfigurationExist(String configId)
			throws TeamRepositoryException {
		long start = startCounter();
		try {
			return (cacheManager.getConfigurationFromCache(configId) != null);
		} finally {
			updateExternalCounter("doesConfigurationExist", start);
		}

	}

}
