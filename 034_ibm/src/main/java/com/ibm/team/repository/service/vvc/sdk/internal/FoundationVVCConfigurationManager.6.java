/*
 * Manages versioned configurations (streams, baselines and change sets) through a configuration
 * cache manager, and keeps the repository and that cache consistent. Updates run inside
 * transactions: they check the target configuration, fetch current versions for the affected
 * concepts, and start a change set unless the update is internal-only. They then pass the data to
 * the removal and addition handlers, and queue change-event and dependency tasks to run after the
 * outermost transaction. Lookups go through one of three getters that all finish in
 * checkConfiguration, which enforces the requested archived state and kind. Dependency edits and
 * change-set commit checks follow the same pattern: validate, edit a working copy or query, save,
 * then refresh the cache.
 */
package com.ibm.team.repository.service.vvc.sdk.internal;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.StaleDataException;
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
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IItemCleanupService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.vvc.ChangeSetDependencyTaskInput;
import com.ibm.team.repository.service.internal.vvc.IInternalVVCConfigurationCacheService;
import com.ibm.team.repository.service.internal.vvc.LocalConfigMgmtCacheManager;
import com.ibm.team.repository.service.internal.vvc.UnReferencedVersionsToConsider;
import com.ibm.team.repository.service.internal.vvc.VersionInfoInternal;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationType;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Version;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VersionHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseConfigurationQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseVersionQueryModel;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.vvc.ConceptFilters;
import com.ibm.team.repository.service.vvc.ILocalConfigurationManagementService;
import com.ibm.team.repository.service.vvc.IQueryFilterExecutor;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService;
import com.ibm.team.repository.service.vvc.IVersionInfo;
import com.ibm.team.repository.service.vvc.ImmutableConfigurationException;
import com.ibm.team.repository.service.vvc.InvalidMappingUpdateException;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * Declares the services this class depends on; the transaction, internal transaction, repository
 * item and server query services used below are all in this list.
 */
@Service(requiredServices = { ICounterService.class, IInternalVVCConfigurationCacheService.class, IVVCConfigurationCacheService.class,
		IRepositoryItemService.class, IServerQueryService.class, ITransactionService.class, IInternalTransactionService.class,
		IContributorService.class, IServerDescriptionService.class, IItemCleanupService.class, IJPIMappingService.class })
public class FoundationVVCConfigurationManager extends AbstractService implements IInternalConfigurationManagementService,
		ILocalConfigurationManagementService {

	// EMF class of Version items, resolved once when the class loads and used to build version
	// handles from the bare item ids held in VersionInfoInternal.
	private static final EClass VERSION_ECLASS;

	static {
		VERSION_ECLASS = ItemUtil.getEClass("Version", "com.ibm.team.vvc"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	// Kind of configuration that checkConfiguration requires; a null Type skips the kind check,
	// StreamOrBaseline accepts either of the two, and ChangeSet accepts a change set whether
	// mutable or not.
	private static enum Type {
		Stream, Baseline, ChangeSetMutable, ChangeSetImmutable, StreamOrBaseline, ChangeSet
	}

	// Every configuration read in this class ends in this cache manager, and the methods that save
	// a configuration or versions push their results back into it.
	private LocalConfigMgmtCacheManager cacheManager;

	// Applies added versions and removed concepts to a mutable configuration in one transaction
	// and returns the data handed to the background change-event task, or null when both
	// collections are empty. At least one collection must be non-null; isUpdateDuringDelivery lets
	// a completed change set be changed, and a null changesetCreationTime makes the change set use
	// this update's own timestamp.
	private UnReferencedVersionsToConsider internalUpdateThatReturnsBackgroundJobData(final String configurationId,
			final Map<String, IVersionInfo> addedVersions, final Collection<String> removedConcepts, final ConceptFilters conceptFilter,
			final String title, final boolean isUpdateDuringDelivery, final Timestamp changesetCreationTime,
			final IContributorHandle changesetCreator) throws TeamRepositoryException {
		// The finally block records the elapsed time even when validation or the transaction
		// throws.
		long start = startCounter();
		try {
			if (configurationId == null) {
				throw new TeamRepositoryException("configurationId must not be null"); //$NON-NLS-1$
			}

			if (addedVersions == null && removedConcepts == null) {
				throw new TeamRepositoryException("either addedVersions or removedVersions must not be null"); //$NON-NLS-1$
			}

			// Single-element arrays let the anonymous runnable pass values back out, since
			// captured locals must be final.
			final UnReferencedVersionsToConsider[] result = new UnReferencedVersionsToConsider[1];
			final String[] changeSetId = new String[1];
			getTransactionService().runInTransaction(false, new ITransactionRunnable<Void>() {
	
				@Override
				public Void run() throws TeamRepositoryException {
					// The checks run in this order: missing, archived, baseline, then completed
					// change set, which is rejected unless this update belongs to a delivery.
					Configuration configuration = cacheManager.getConfigurationFromCache(configurationId);
					if (configuration == null) {
						throw new ItemNotFoundException("Configuration not found: " + configurationId); //$NON-NLS-1$
					}
					if (configuration.isArchived()) {
						throw new TeamRepositoryException("Configuration cannot be updated because it is archived: " + configurationId); //$NON-NLS-1$
					}
					if (configuration.isBaseline()) {
						throw new ImmutableConfigurationException("Configuration " + configurationId + " is immutable (baseline)"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					if (isImmutableChangeSet(configuration) && !isUpdateDuringDelivery) {
						throw new ImmutableConfigurationException("Configuration " + configurationId + " is immutable (completed change set)"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					
					// The insertion-ordered set drops duplicates, so a concept that is both added
					// and removed is looked up once; added {a,b} and removed {b,c} give {a,b,c}.
					Set<String> allConcepts = new LinkedHashSet<String>(1);
					if (addedVersions != null && !addedVersions.isEmpty()) {
						allConcepts.addAll(addedVersions.keySet());
					}
					if (removedConcepts != null && !removedConcepts.isEmpty()) {
						allConcepts.addAll(removedConcepts);
					}
					// Non-null but empty inputs end the work here: result[0] stays null, no change
					// set is started and no task is queued.
					if (allConcepts.isEmpty()) return null;
					
					// Current versions for all affected concepts are fetched in one call, so the
					// removal and addition handlers work from the same snapshot.
					Map<String, VersionInfoInternal> currentVersions = cacheManager.getInternalCurrentVersionsForConcepts(configurationId, allConcepts, true, false, true);

					// This one timestamp stamps the whole update and is also the starting value
					// for oldestTime.
					Timestamp creationTime = getNextTimestamp();

					// Only need to start a change set when doing non-internal updates
					boolean needsChangeSet = true;
					// When the filter defines internal concepts, every concept in the update must
					// be internal, otherwise InvalidMappingUpdateException is thrown; an
					// all-internal update runs with a null change set handle. A null filter, or
					// one with no internal concepts, always starts a change set.
					if (conceptFilter != null && conceptFilter.numberOfInternalConcepts() != 0) {
						if (!conceptFilter.areAllConceptsInternal(allConcepts)) {
							throw new InvalidMappingUpdateException("Can not mix and match internal and non-internal artifacts during update"); //$NON-NLS-1$
						}
						needsChangeSet = false;
					}
					IChangeSetHandle changeSetHandle = needsChangeSet 
							? handleChangeSet(configuration, title, (changesetCreationTime==null) ? creationTime : changesetCreationTime, changeSetId, changesetCreator)
							: null;
					// The removal handler and then the addition handler each take oldestTime and
					// may return an earlier value; the final value goes into the change event.
					Timestamp oldestTime = creationTime;

					// Collects the per-concept results of both handlers so the cache is updated
					// once, after all changes are made.
					ConcurrentHashMap<String, VersionInfoInternal> localUpdatesInConfig = new ConcurrentHashMap<String, VersionInfoInternal>();
					oldestTime = handleRemovedConcepts(configuration, creationTime, removedConcepts, conceptFilter, currentVersions, localUpdatesInConfig,
							changeSetHandle, oldestTime);
					oldestTime = handleNewVersions(configuration, creationTime, addedVersions, conceptFilter, currentVersions, localUpdatesInConfig,
							changeSetHandle, oldestTime);

					if (addedVersions != null || removedConcepts != null) {
						if (!localUpdatesInConfig.isEmpty()) {
							// update config cache
							cacheManager.handleCacheUpdates(configuration, localUpdatesInConfig);
						}
						// create internal change event
						UnReferencedVersionsToConsider update = new UnReferencedVersionsToConsider(oldestTime, creationTime, configuration, changeSetHandle, changeSetId[0]);
						result[0] = update;
						getInternalTransactionService().queuePostOutermostTransactionTask(
								"com.ibm.team.repository.vvc", //$NON-NLS-1$
								"CreateChangeEventForConfigUpdatesAsyncTask", //$NON-NLS-1$
								new EObject[]{update});
						
						// changeSetId[0] can only be set when handleChangeSet ran, so
						// internal-only updates never queue the dependency task; baselines and
						// change sets never queue it either.
						if (configuration.isStream() && changeSetId[0] != null) {
							ArrayList<String> changeSetIds = new ArrayList<String>(1);
							changeSetIds.add(changeSetId[0]);
							ChangeSetDependencyTaskInput taskInput = new ChangeSetDependencyTaskInput(changeSetIds);
							getInternalTransactionService().queuePostOutermostTransactionTask(
									"com.ibm.team.repository.vvc", //$NON-NLS-1$
									"ChangeSetDependencyUpdatesAsyncTask", //$NON-NLS-1$
									new EObject[]{taskInput});
						}
					}
					return null;
				}
	
			});
			// Null when the transaction returned early because there was nothing to update.
			return result[0];
		} finally {
			updatePrivateCounter("internalUpdateThatReturnsBackgroundJobData", start); //$NON-NLS-1$
		}
	}
	
	/*
	 * Updates the previous version to no longer be current and assigns its
	 * predecessor pointer to the newVersion's predecessor pointer.  The returned
	 * time will be the earliest time of creation for a non-current true version.
	 */
	private Timestamp handlePreviousVersion(VersionInfoInternal oldVersionInfo, Version newVersion, Configuration newVersionConfiguration, Timestamp oldestTime) throws TeamRepositoryException {
		// With no previous version there is nothing to link, so oldestTime passes through
		// unchanged.
		if (oldVersionInfo == null) return oldestTime;
		
		boolean gotStaleDataException = false;
		VersionHandle oldVersionHandle = (VersionHandle)ItemUtil.createItemHandle(VERSION_ECLASS, oldVersionInfo.itemId, null);
		Version oldVersion = null;
		// Saving is tried at most twice: the first StaleDataException sets the flag and loops back
		// to refetch the version, and a second one propagates to the caller.
		for (;;) {
			oldVersion = (Version) getRepositoryItemService().fetchItem(oldVersionHandle, IRepositoryItemService.COMPLETE);

			// If the previous version is not current, or belongs to another configuration than the newVersion,
			// it becomes the newVersion's predecessor as it is and the oldest time stays unchanged.
			UUID oldVersionConfigItemId = oldVersion.getConfiguration().getItemId();
			if (!oldVersion.isCurrent() || !oldVersionConfigItemId.equals(newVersionConfiguration.getItemId())) {
				newVersion.setPreviousVersion(oldVersion);
				return oldestTime;
			}

			// A current version created earlier lowers the oldest time; with oldestTime at 100 and
			// a creation time of 80, the method returns 80, and a null creation time leaves it
			// unchanged.
			Timestamp oldVersionTimestamp = oldVersion.getCreationTime();
			if (oldVersionTimestamp != null && oldVersionTimestamp.before(oldestTime)) {
				oldestTime = oldVersionTimestamp;
			}
			// The change to the current flag is made on a working copy and saved inside the
			// surrounding transaction.
			oldVersion = (Version) oldVersion.getWorkingCopy();
			try {
				oldVersion.setCurrent(false);
				oldVersionHandle = (VersionHandle) getRepositoryItemService().saveItemInTxn(oldVersion);
				// Open change sets take over the old version's predecessor; otherwise the old version
				// itself becomes the predecessor.
				if (isOpenChangeSet(newVersionConfiguration)) {
					newVersion.setPreviousVersion(oldVersion.getPreviousVersion());
				} else {
					newVersion.setPreviousVersion(oldVersionHandle);
				}
				debug("Saved version state: %s", oldVersion); //$NON-NLS-1$
				// The loop ends only after a successful save has set the new version's
				// predecessor.
				break;
			} catch (StaleDataException e) {
				// The refetch at the top of the loop gives the retry the latest stored state of
				// the old version.
				if (gotStaleDataException) throw e;
				gotStaleDataException = true;
				debug("Save attempt failed for version state: %s", oldVersion); //$NON-NLS-1$
			}
		}
		return oldestTime;
	}

	// Delegates to the cache manager for the given configuration ids, timing the call as an
	// internal operation.
	@Override
	public IQueryFilterExecutor getQueryFilterExecutor(Collection<String> configIds) throws TeamRepositoryException {
		long start = startCounter();
		try {
			return cacheManager.getQueryFilterExecutor(configIds);
		} finally {
			updateInternalCounter("getQueryFilterExecutor", start); //$NON-NLS-1$
		}
	}

	// Appends the dependency to a stream's dependents, saves the change and replaces the cached
	// copy. Both ids must be non-null, which is checked with IllegalArgumentException. Both
	// configurations must exist and must not be archived, and the dependency may be of any kind.
	@Override
	public void addDependency(final String configurationId, final String dependencyId) throws TeamRepositoryException {
		long start = startCounter();
		try {
			if (configurationId == null) throw new IllegalArgumentException("configurationId is null"); //$NON-NLS-1$
			if (dependencyId == null) throw new IllegalArgumentException("dependencyId is null"); //$NON-NLS-1$
			getTransactionService().runInTransaction(false, new ITransactionRunnable<Void>() {
	
				@Override
				public Void run() throws TeamRepositoryException {
					// This must be a stream; during migration a baseline is accepted as well
					Configuration configuration = isMigrationInProgress()
						? getConfigurationFromRepository(configurationId, "configuration", true, false, Type.StreamOrBaseline) //$NON-NLS-1$
						: getConfigurationFromRepository(configurationId, "configuration", true, false, Type.Stream); //$NON-NLS-1$
					Configuration dependency = getConfigurationFromRepository(dependencyId, "dependency", true, false, null); //$NON-NLS-1$
					// The edit is made on a working copy; the saved result replaces the cache
					// entry, so later cache reads see the new dependents.
					configuration = (Configuration)configuration.getWorkingCopy();
					configuration.getDependents().add(dependency);
					configuration = (Configuration)getRepositoryItemService().saveItem(configuration);
					cacheManager.handleReplaceConfiguration(configuration);
					return null;
				}
	
			});
		} finally {
			updateExternalCounter("addDependency", start); //$NON-NLS-1$
		}
	}

	// Removes every dependents entry whose item id matches the dependency, then saves and
	// refreshes the cache. It checks the same things as addDependency, and it saves even when no
	// entry matched.
	@Override
	public void removeDependency(final String configurationId, final String dependencyId) throws TeamRepositoryException {
		long start = startCounter();
		try {
			if (configurationId == null) throw new IllegalArgumentException("configurationId is null"); //$NON-NLS-1$
			if (dependencyId == null) throw new IllegalArgumentException("dependencyId is null"); //$NON-NLS-1$
			getTransactionService().runInTransaction(false, new ITransactionRunnable<Void>() {
															
				@Override
				public Void run() throws TeamRepositoryException {
					// This must be a stream; during migration a baseline is accepted as well
					Configuration configuration = isMigrationInProgress()
						? getConfigurationFromRepository(configurationId, "configuration", true, false, Type.StreamOrBaseline) //$NON-NLS-1$
						: getConfigurationFromRepository(configurationId, "configuration", true, false, Type.Stream); //$NON-NLS-1$
					Configuration dependency = getConfigurationFromRepository(dependencyId, "dependency", true, false, null); //$NON-NLS-1$
					configuration = (Configuration)configuration.getWorkingCopy();
					List<ConfigurationHandle> dependents = configuration.getDependents();
					// Removing through the iterator avoids a ConcurrentModificationException, and
					// the loop goes on past the first match, so duplicate entries are all removed.
					for (Iterator<ConfigurationHandle> it = dependents.iterator(); it.hasNext();) {
						ConfigurationHandle dependent = it.next();
						if (dependent.getItemId().equals(dependency.getItemId())) {
							it.remove();
						}
					}
					Configuration updatedConfig = (Configuration) getRepositoryItemService().saveItem(configuration);
					cacheManager.handleReplaceConfiguration(updatedConfig);
					return null;
				}
	
			});
		} finally {
			updateExternalCounter("removeDependency", start); //$NON-NLS-1$
		}
	}

	// Resolves the id through getConfiguration (query, then cache). A missing configuration either
	// throws ItemNotFoundException or returns null, depending on mustExist. A found one must pass
	// checkConfiguration, where a null archivedState or mutability skips that check.
	private Configuration getConfigurationFromRepository(String configurationId, String name, boolean mustExist, Boolean archivedState, Type mutability) throws TeamRepositoryException {
		Configuration configuration = getConfiguration(configurationId);
		if (configuration == null) {
			if (mustExist) {
				throw new ItemNotFoundException(name + " not found: " + configurationId); //$NON-NLS-1$
			}
			return null;
		}
		checkConfiguration(configuration, name, archivedState, mutability);
		return configuration;
	}

	// Cache-only lookup by id; unlike the repository variant, a null id raises
	// TeamRepositoryException naming the parameter.
	private Configuration getConfigurationFromCache(String configurationId, String name, boolean mustExist, Boolean archivedState, Type mutability) throws TeamRepositoryException {
		if (configurationId == null) {
			throw new TeamRepositoryException(name + " is null"); //$NON-NLS-1$
		}
		Configuration configuration = cacheManager.getConfigurationFromCache(configurationId);
		if (configuration == null) {
			if (mustExist) {
				throw new ItemNotFoundException(name + " not found: " + configurationId); //$NON-NLS-1$
			}
			return null;
		}
		checkConfiguration(configuration, name, archivedState, mutability);
		return configuration;
	}

	// Cache-only lookup by handle, with the same mustExist and check rules as the id variant.
	private Configuration getConfigurationFromCache(IConfigurationHandle configurationHandle, String name, boolean mustExist, Boolean archivedState, Type mutability) throws TeamRepositoryException {
		Configuration configuration = cacheManager.getConfigurationFromCache(configurationHandle);
		if (configuration == null) {
			if (mustExist) {
				throw new ItemNotFoundException(name + " not found: " + configurationHandle); //$NON-NLS-1$
			}
			return null;
		}
		checkConfiguration(configuration, name, archivedState, mutability);
		return configuration;
	}

	// archivedState has three values: null skips the check, true requires an archived
	// configuration and false requires one that is not archived. For example, false with an
	// archived dependency throws "dependency is archived: ...".
	private void checkConfiguration(Configuration configuration, String name, Boolean archivedState, Type mutability) throws TeamRepositoryException {
		if (archivedState != null) {
			if (archivedState) {
				if (!configuration.isArchived()) {
					throw new TeamRepositoryException(name + " is not archived: " + configuration); //$NON-NLS-1$
				}
			} else if (configuration.isArchived()) {
				throw new TeamRepositoryException(name + " is archived: " + configuration); //$NON-NLS-1$
			}
		}
		if (mutability != null) {
			// Each case throws TeamRepositoryException whose message starts with the caller's name
			// for the configuration.
			switch (mutability) {
				case Stream:
					if (!configuration.isStream()) {
						throw new TeamRepositoryException(name + " is not a stream: " + configuration); //$NON-NLS-1$
					}
					break;
				case Baseline:
					if (!configuration.isBaseline()) {
						throw new TeamRepositoryException(name + " is not a baseline: " + configuration); //$NON-NLS-1$
					}
					break;
				case ChangeSetMutable:
					if (!isChangeSet(configuration)) {
						throw new TeamRepositoryException(name + " is not a change set: " + configuration); //$NON-NLS-1$
					}
					if (isImmutable(configuration)) {
						throw new TeamRepositoryException(name + " is immutable: " + configuration); //$NON-NLS-1$
					}
					break;
				case ChangeSetImmutable:
					if (!isChangeSet(configuration)) {
						throw new TeamRepositoryException(name + " is not a change set: " + configuration); //$NON-NLS-1$
					}
					if (!isImmutable(configuration)) {
						throw new TeamRepositoryException(name + " is mutable: " + configuration); //$NON-NLS-1$
					}
					break;
				case StreamOrBaseline:
					if (!configuration.isStream() && !configuration.isBaseline()) {
						throw new TeamRepositoryException(name + " is not a stream or a baseline: " + configuration); //$NON-NLS-1$
					}
					break;
				case ChangeSet:
					if (!isChangeSet(configuration)) {
						throw new TeamRepositoryException(name + " is not a change set: " + configuration); //$NON-NLS-1$
					}
					break;
			}
		}
	}

	// Finds the handle of the configuration whose id equals the string, then loads the
	// configuration itself from the cache. It returns null when no configuration matches and
	// throws when more than one matches; a null id raises IllegalArgumentException.
	@Override
	public Configuration getConfiguration(String configurationId) throws TeamRepositoryException {
		long start = startCounter();
		try {
			if (configurationId == null) throw new IllegalArgumentException("configurationId must not be null"); //$NON-NLS-1$
			
			IConfigurationHandle handle = null;
			BaseConfigurationQueryModel.ConfigurationQueryModel model = BaseConfigurationQueryModel.ConfigurationQueryModel.ROOT;
			IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
			IPredicate filter = model.id()._eq(query.newStringArg());
			query.filter(filter);
			
			IItemQueryResult queryResult = getServerQueryService().queryItems(query, new String[] { configurationId });
			try {
				// There should only be one
				if (queryResult.hasNext()) {
					handle = (IConfigurationHandle) queryResult.nextHandle();
				}

				// A second result after the first means the id is not unique.
				if (queryResult.hasNext()) {
					throw new TeamRepositoryException("Too many configurations found for " + configurationId); //$NON-NLS-1$
				}
			} finally {
				// The query result is closed even when the duplicate check throws.
				queryResult.close();
			}

			Configuration result = null;
			if (handle != null) {
				result = getConfigurationByHandle(handle);
			}
			
			return result;
		} finally {
			updateInternalCounter("getConfiguration", start); //$NON-NLS-1$
		}
	}

	// A null handle returns null without touching the cache.
	@Override
	public Configuration getConfigurationByHandle(IConfigurationHandle configHandle)
			throws TeamRepositoryException {

		long start = startCounter();
		try {
			Configuration config = null;
			if (configHandle != null) {
				config = cacheManager.getConfigurationFromCache(configHandle);
			}
			return config;
		} finally {
			updateInternalCounter("getConfigurationByHandle", start); //$NON-NLS-1$
		}
	}

	// Returns true only when the id names a cached change set, mutable or immutable, that has at
	// least one current, non-internal version. A missing configuration or one of another type
	// returns false, and a null id throws.
	@Override
	public boolean canCommitChangeSet(String changeSetId) throws TeamRepositoryException {
		long start = startCounter();
		try {
			if (changeSetId == null) throw new TeamRepositoryException("changeSetId is null"); //$NON-NLS-1$

			Configuration configuration = cacheManager.getConfigurationFromCache(changeSetId);
			if (configuration == null) {
				return false;
			}
			ConfigurationType type = configuration.getType();
			if (!(ConfigurationType.CHANGE_SET_LITERAL).equals(type) && !(ConfigurationType.CHANGE_SET_IMMUTABLE_LITERAL).equals(type)) {
				return false;
			}

			BaseVersionQueryModel.VersionQueryModel model = BaseVersionQueryModel.VersionQueryModel.ROOT;
			IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
			IPredicate filter = model.configuration()._eq(query.newItemHandleArg());
			filter = filter._and(model.current()._isTrue());
			filter = filter._and(model.internal()._isFalse());
			query.filter(filter);
			query.distinct();
			// Only whether a match exists matters, so one row is enough.
			query.setResultLimit(1);
			IItemQueryResult result = getServerQueryService().queryItems(
				query,
				new Object[] { configuration });

			try {
				// The result is closed in finally, after hasNext has been read for the return
				// value.
				return result.hasNext();
			} finally {
				result.close();
			}
		} finally {
			updateExternalCounter("canCommitChangeSet", start); //$NON-NLS-1$
		}
	}
}
